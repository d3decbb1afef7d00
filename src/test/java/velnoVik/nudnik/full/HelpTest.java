/*
 * Drives the help screens under Robolectric: the tabbed help host with its version label, its two
 * tab activities, the overview button, the help menu and opening straight onto the second tab
 * through an intent extra. It then steps the slide carousel forward and back to its end and checks
 * the standalone help text screen. Started activities and dialogs are read from Robolectric
 * shadows rather than shown.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.HelpActivity;
import velnoVik.nudnik.full.gui.NewVersionActivity;
import velnoVik.nudnik.full.gui.NudnikHelpTabScreen;
import velnoVik.nudnik.full.gui.NudnikMain;
import velnoVik.nudnik.full.gui.OverviewCarouselActivity;

public class HelpTest extends AppTest {

    @Test
    public void helpScreenShowsWhatIsAndWhatIsNewWithTheVersion() {
        NudnikHelpTabScreen help = Robolectric.setupActivity(NudnikHelpTabScreen.class);
        assertEquals("4.2", ((TextView) help.findViewById(R.id.TextView_versionName)).getText().toString());
        // The first tab hosts NudnikMain; setting tab 1 makes the what's new screen the local
        // activity manager's current activity.
        assertTrue(help.getLocalActivityManager().getCurrentActivity() instanceof NudnikMain);
        help.getTabHost().setCurrentTab(1);
        Activity whatsNew = help.getLocalActivityManager().getCurrentActivity();
        assertTrue(whatsNew instanceof NewVersionActivity);
        assertTrue(((TextView) whatsNew.findViewById(R.id.textView_whatsnew)).getText().toString().startsWith("What's new"));
        help.findViewById(R.id.button_overview).performClick();
        assertEquals(OverviewCarouselActivity.class.getName(), shadowOf((Activity) help).getNextStartedActivity().getComponent().getClassName());

        // The help menu item opens an alert dialog whose message starts with the same description
        // text that HelpActivity shows.
        shadowOf((Activity) help).clickMenuItem(R.id.menu_help_item);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Nudnik reads"));

        // The SELEC_WHATS_NEW extra makes the host open on tab 1 instead of the first tab.
        Intent onWhatsNew = new Intent(app, NudnikHelpTabScreen.class).putExtra(NudnikHelpTabScreen.SELEC_WHATS_NEW, true);
        NudnikHelpTabScreen opened = Robolectric.buildActivity(NudnikHelpTabScreen.class, onWhatsNew).setup().get();
        assertEquals(1, opened.getTabHost().getCurrentTab());
    }

    @Test
    public void overviewGoesThroughTheSlidesInOrder() {
        OverviewCarouselActivity overview = Robolectric.setupActivity(OverviewCarouselActivity.class);
        ImageView slide = (ImageView) overview.findViewById(R.id.imageView1);
        assertEquals(R.drawable.slide1, shadowOf(slide.getDrawable()).getCreatedFromResId());
        // Back is disabled while the first slide is shown.
        assertFalse(overview.findViewById(R.id.BackButton).isEnabled());
        overview.findViewById(R.id.NextButton).performClick();
        assertEquals(R.drawable.slide2, shadowOf(slide.getDrawable()).getCreatedFromResId());
        overview.findViewById(R.id.BackButton).performClick();
        assertEquals(R.drawable.slide1, shadowOf(slide.getDrawable()).getCreatedFromResId());
        // Twenty clicks go past the last slide, so the carousel must stop at slide15 and disable
        // Next.
        for (int i = 0; i < 20; i++) {
            overview.findViewById(R.id.NextButton).performClick();
        }
        assertEquals(R.drawable.slide15, shadowOf(slide.getDrawable()).getCreatedFromResId());
        assertFalse(overview.findViewById(R.id.NextButton).isEnabled());
    }

    @Test
    public void helpActivityShowsTheHelpText() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        assertTrue(((TextView) help.findViewById(R.id.TextView_NudnikDescription)).getText().toString().startsWith("Nudnik reads"));
    }
}
