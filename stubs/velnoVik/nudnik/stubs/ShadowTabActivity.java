package velnoVik.nudnik.stubs;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Stand-in for the host's tab hosting: an empty shadow, so that the real TabActivity runs. */
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivity {
}
