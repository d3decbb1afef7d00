package velnoVik.nudnik.full;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.NudnikMainTabScreen;
import velnoVik.nudnik.full.gui.NudnikPortalActivity;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    @Test
    public void tasksButtonOpensMainScreenOnTasks() {
        NudnikPortalActivity portal = Robolectric.setupActivity(NudnikPortalActivity.class);
        portal.findViewById(R.id.TasksButton).performClick();
        Intent next = shadowOf(portal).getNextStartedActivity();
        assertEquals(NudnikMainTabScreen.class.getName(), next.getComponent().getClassName());
    }
}
