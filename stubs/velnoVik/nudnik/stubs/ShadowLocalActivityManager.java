package velnoVik.nudnik.stubs;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the host's tab hosting: the platform starts a tab's activity through
 * ActivityThread, which Robolectric can't serve. This builds the tab's activity with Robolectric,
 * makes the tab screen its parent and hands its window to the TabHost. As on a phone, a tab's
 * activity goes only as far as its tab screen has come: created and started, resumed while the tab
 * screen is resumed and the tab is current, paused when another tab becomes current or the tab
 * screen pauses.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    @RealObject private LocalActivityManager realManager;

    private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<>();
    private String currentId;
    private boolean resumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        boolean switching = !id.equals(currentId);
        if (resumed && switching && currentId != null) {
            activities.get(currentId).pause();
        }
        ActivityController<? extends Activity> controller = activities.get(id);
        if (controller == null) {
            controller = Robolectric.buildActivity(activityClass(intent), intent);
            Activity parent = ReflectionHelpers.getField(realManager, "mParent");
            ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
            ((ShadowActivity) Shadow.extract(controller.get())).setParent(parent);
            controller.create().start().postCreate(null);
            activities.put(id, controller);
        }
        currentId = id;
        if (resumed && switching) {
            controller.resume();
        }
        return controller.get().getWindow();
    }

    @Implementation
    protected void dispatchResume() {
        if (!resumed && currentId != null) {
            activities.get(currentId).resume();
        }
        resumed = true;
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (resumed && currentId != null) {
            activities.get(currentId).pause();
        }
        resumed = false;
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
        return activities.containsKey(id) ? activities.get(id).get() : null;
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : activities.get(currentId).get();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }
}
