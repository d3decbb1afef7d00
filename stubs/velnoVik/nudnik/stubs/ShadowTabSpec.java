package velnoVik.nudnik.stubs;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Stand-in for the host's tab hosting: an empty shadow, so that the real TabHost.TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
