/*
 * Covers the entry screens. It checks the portal buttons and the intents they start, the main
 * screen's licence dialog and how its answer gates the boot receiver, the on/off toggle and its
 * feedback, and the reminders and tasks tabs. Activities are built through Robolectric, and the
 * intents they start are read from their shadows without launching the targets.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.AlarmController;
import velnoVik.nudnik.full.gui.NudnikHelpTabScreen;
import velnoVik.nudnik.full.gui.NudnikMainTabScreen;
import velnoVik.nudnik.full.gui.NudnikPortalActivity;
import velnoVik.nudnik.full.gui.NudnikTasksActivity;
import velnoVik.nudnik.full.gui.PreferencesMainTabScreen;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.receivers.StartupReceiver;
import velnoVik.nudnik.full.service.StartupService;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

public class StartAndMainScreenTest extends AppTest {

    /**
     * Returns the next intent the activity started after the click, or null if it started none.
     */
    private Intent clickAndGetStarted(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void portalButtonsOpenTheirScreens() {
        NudnikPortalActivity portal = Robolectric.setupActivity(NudnikPortalActivity.class);
        Intent reminders = clickAndGetStarted(portal, R.id.RemindersButton);
        assertEquals(NudnikMainTabScreen.class.getName(), reminders.getComponent().getClassName());
        // The reminders and tasks buttons open the same screen. Only the tasks intent carries
        // SELECT_TASKS, set to true.
        assertFalse(reminders.hasExtra(NudnikMainTabScreen.SELECT_TASKS));
        Intent tasks = clickAndGetStarted(portal, R.id.TasksButton);
        assertEquals(NudnikMainTabScreen.class.getName(), tasks.getComponent().getClassName());
        assertTrue(tasks.getBooleanExtra(NudnikMainTabScreen.SELECT_TASKS, false));
        assertEquals(PreferencesMainTabScreen.class.getName(),
                clickAndGetStarted(portal, R.id.SettingsButton).getComponent().getClassName());
        assertEquals(NudnikHelpTabScreen.class.getName(),
                clickAndGetStarted(portal, R.id.HelpButton).getComponent().getClassName());
    }

    @Test
    public void eulaAcceptedOnTheMainScreenIsWhatBootAccepts() {
        NudnikMainTabScreen main = Robolectric.setupActivity(NudnikMainTabScreen.class);
        // Setting up the main screen shows the licence dialog.
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());

        // Until the licence is accepted, a boot broadcast starts no service.
        new StartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        // Accepting keeps the screen open. Afterwards a boot broadcast starts StartupService.
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        new StartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(StartupService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refusingTheEulaClosesTheApp() {
        NudnikMainTabScreen main = Robolectric.setupActivity(NudnikMainTabScreen.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        // Refusing finishes the screen and leaves "eula.accepted" false in the "eula" preferences.
        assertFalse(app.getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
    }

    @Test
    public void toggleTurnsNudnikOffAndOnAndButtonsOpenSettingsAndHelp() {
        NudnikMainTabScreen main = Robolectric.setupActivity(NudnikMainTabScreen.class);
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.toggleButton_nudnik_on);
        // Nudnik starts switched on.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(PreferencesAccessor.isNudnikOn(app));
        // The toast uses a custom view whose text sits in R.id.text.
        assertEquals(app.getString(R.string.nudnik_is_off),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // Index 2 of the compound drawables is the right-hand one, which switches to off_image.
        assertEquals(R.drawable.off_image,
                shadowOf(toggle.getCompoundDrawables()[2]).getCreatedFromResId());
        toggle.performClick();
        assertTrue(PreferencesAccessor.isNudnikOn(app));

        assertEquals(PreferencesMainTabScreen.class.getName(),
                clickAndGetStarted(main, R.id.settings_button).getComponent().getClassName());
        assertEquals(NudnikHelpTabScreen.class.getName(),
                clickAndGetStarted(main, R.id.help_button).getComponent().getClassName());
    }

    @Test
    public void remindersTabShowsACalendarEventAndTasksTabCanBeChosen() {
        addEvent("Dentist", System.currentTimeMillis() + 3 * HOUR, 15);
        NudnikMainTabScreen main = Robolectric.setupActivity(NudnikMainTabScreen.class);
        // The reminders list is the AlarmController hosted in tab "tab2". It shows header, event
        // and 'more' rows.
        AlarmController list = (AlarmController) main.getLocalActivityManager().getActivity("tab2");
        ListView listView = (ListView) list.findViewById(R.id.listView_list);
        assertEquals("header, the event and the 'more' row", 3, listView.getAdapter().getCount());
        assertEquals("Dentist", ((CalendarEventEntity) listView.getAdapter().getItem(1)).getTitle());

        Intent tasks = new Intent(app, NudnikMainTabScreen.class).putExtra(NudnikMainTabScreen.SELECT_TASKS, true);
        // Starting with SELECT_TASKS set to true makes the tasks activity current. The reminders
        // image button then switches back to tab 0.
        NudnikMainTabScreen onTasks = Robolectric.buildActivity(NudnikMainTabScreen.class, tasks).setup().get();
        assertTrue(onTasks.getLocalActivityManager().getCurrentActivity() instanceof NudnikTasksActivity);
        onTasks.findViewById(R.id.imageView_RemindersButton).performClick();
        assertEquals(0, onTasks.getTabHost().getCurrentTab());
    }
}
