package velnoVik.nudnik.stubs;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the host's tab hosting: the platform starts a tab's activity through
 * ActivityThread, which Robolectric can't serve. This builds the tab's activity with Robolectric,
 * makes the tab screen its parent, brings it to resumed and hands its window to the TabHost.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    @RealObject private LocalActivityManager realManager;

    private final Map<String, Activity> activities = new HashMap<>();
    private String currentId;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        Activity activity = activities.get(id);
        if (activity == null) {
            Class<? extends Activity> activityClass = activityClass(intent);
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(activityClass, intent);
            activity = controller.get();
            Activity parent = ReflectionHelpers.getField(realManager, "mParent");
            ReflectionHelpers.setField(Activity.class, activity, "mParent", parent);
            ((ShadowActivity) Shadow.extract(activity)).setParent(parent);
            controller.create().start().postCreate(null).resume();
            activities.put(id, activity);
        }
        currentId = id;
        return activity.getWindow();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected Activity getActivity(String id) {
        return activities.get(id);
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : activities.get(currentId);
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }
}
