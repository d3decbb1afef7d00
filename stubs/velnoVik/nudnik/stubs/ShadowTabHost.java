package velnoVik.nudnik.stubs;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the host's tab hosting (Robolectric's own TabHost shadow only records tabs): an
 * empty shadow, so that the real TabHost code runs.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
