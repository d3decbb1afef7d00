package velnoVik.nudnik.stubs;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Stand-in for the host's tab hosting: an empty shadow, so that the real ActivityGroup runs. */
@Implements(ActivityGroup.class)
public class ShadowActivityGroup extends ShadowActivity {
}
