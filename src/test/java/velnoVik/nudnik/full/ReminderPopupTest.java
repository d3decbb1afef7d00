/*
 * Drives the reminder popup from a real scan to each way the user can answer it. ringingReminder
 * runs EventsLookerService and takes the last reminder alarm it scheduled; open copies that
 * alarm's extras into an intent for TabHostForShowEventActivityPopup, builds it, keeps the host in
 * popup for the calendar-tab test and returns the ShowEventTabbed activity of tab2. With the reset
 * flag set, clearing removes the stored alarm; without it, clearing puts the event on the ignored
 * list. Dialog chains are stepped through click, which presses a button and idles the main looper
 * so the next dialog becomes the latest one.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import velnoVik.nudnik.R;
import velnoVik.nudnik.android.calendar.CalendarView;
import velnoVik.nudnik.full.gui.CarouselActivity;
import velnoVik.nudnik.full.gui.ShowEventTabbed;
import velnoVik.nudnik.full.gui.TabHostForDontForgetToActivityPopup;
import velnoVik.nudnik.full.gui.TabHostForShowEventActivityPopup;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.service.CalendarEventDaoService;
import velnoVik.nudnik.full.service.EventsLookerService;
import velnoVik.nudnik.full.service.TasksDaoService;
import velnoVik.nudnik.full.tools.NudnikTools;

public class ReminderPopupTest extends AppTest {

    /**
     * Captured once per test instance; events are placed three hours after it.
     */
    private final long now = Calendar.getInstance().getTimeInMillis();
    private TabHostForShowEventActivityPopup popup;

    /** The reminder of a calendar event (or task) that the background scan scheduled. */
    private Intent ringingReminder() {
        runService(EventsLookerService.class, new Intent(app, EventsLookerService.class));
        List<Intent> alarms = reminderAlarms();
        // The last alarm is taken, so after several scans the newest reminder is the one opened.
        return alarms.get(alarms.size() - 1);
    }

    private ShowEventTabbed open(Intent reminder, boolean mayResetAlarm) {
        Intent intent = new Intent(app, TabHostForShowEventActivityPopup.class).putExtras(reminder.getExtras())
                .putExtra(ShowEventTabbed.EXTRA_RESET_ALARM, mayResetAlarm);
        popup = Robolectric.buildActivity(TabHostForShowEventActivityPopup.class, intent).setup().get();
        // The event details live in the activity under tab2, fetched by tag from the host's local
        // activity manager.
        return (ShowEventTabbed) popup.getLocalActivityManager().getActivity("tab2");
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static AlertDialog click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper lets posted work, such as showing the next dialog, run before the
        // latest dialog is read.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private int storedAlarms() throws Exception {
        // One stored row means a reminder is still pending; zero means it was stopped or cleared.
        return new CalendarEventDaoService(app).getAll().size();
    }

    @Test
    public void showsTheEventInTheChosenLayout() {
        addEvent("Dentist", now + 3 * HOUR, 15);
        // Picking gallery item 4 chooses the layout and finishes the chooser; the popup later
        // shows the cahier background.
        CarouselActivity chooser = Robolectric.setupActivity(CarouselActivity.class);
        ((Gallery) chooser.findViewById(R.id.gallery1)).performItemClick(null, 4, 4);
        assertTrue(chooser.isFinishing());

        ShowEventTabbed screen = open(ringingReminder(), false);
        assertEquals("Dentist", text(screen, R.id.TextView_EventTitle));
        // The details show the reminder minutes and the calendar name Work.
        assertEquals("Reminder: 15min", text(screen, R.id.TextView_EventReminder));
        assertEquals("Calendar: Work", text(screen, R.id.TextView_EventCalendar));
        assertTrue(text(screen, R.id.TextView_EventTime).startsWith("When: "));
        // The first child of the content frame is the inflated layout, whose background shows
        // which layout was applied.
        View layout = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.cahier, shadowOf(layout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void clearStopsTheAlarmOrFromTheListIgnoresTheEvent() throws Exception {
        prefs().edit().putBoolean(app.getString(R.string.nudnik_popup_screen_key), true).commit();
        addEvent("Dentist", now + 3 * HOUR, 15);
        // Opened with the reset flag, clear deletes the stored alarm, cancels the scheduled ones
        // and finishes.
        ShowEventTabbed ringing = open(ringingReminder(), true);
        assertEquals(1, storedAlarms());
        ringing.findViewById(R.id.Button_ClearNotif).performClick();
        assertEquals(0, storedAlarms());
        assertTrue(reminderAlarms().isEmpty());
        assertTrue(ringing.isFinishing());

        // A fresh scan schedules the reminder again; opened without the flag, clear ignores the
        // event, checked by rebuilding the entity from the same extras.
        Intent reminder = ringingReminder();
        ShowEventTabbed fromList = open(reminder, false);
        fromList.findViewById(R.id.Button_ClearNotif).performClick();
        CalendarEventEntity event = new CalendarEventEntity();
        event.loadReminderFromIntent(reminder.getExtras());
        assertNotNull(NudnikTools.getEventInIgnoredList(app, event));
        assertTrue(fromList.isFinishing());
    }

    @Test
    public void clearingATaskReminderOffersToDeleteTheTask() throws Exception {
        prefs().edit().putBoolean(app.getString(R.string.nudnik_popup_screen_key), true).commit();
        TasksTest.saveTask(TasksTest.newTaskEditor(), "buy milk", 8, 15);
        ShowEventTabbed screen = open(ringingReminder(), true);
        screen.findViewById(R.id.Button_ClearNotif).performClick();
        // Clearing a task reminder shows a popup window instead of finishing at once; its delete
        // button removes the task from TasksDaoService.
        View choice = shadowOf(app).getLatestPopupWindow().getContentView();
        choice.findViewById(R.id.DeleteButton).performClick();
        assertEquals(0, new TasksDaoService(app).getAll().size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stopButtonSlideAndVolumeKeysStopTheAlarm() throws Exception {
        prefs().edit().putBoolean(app.getString(R.string.nudnik_popup_screen_key), true)
                .putBoolean(app.getString(R.string.nudnik_unlockscreen_key), true).commit();
        addEvent("Dentist", now + 3 * HOUR, 15);
        Intent reminder = ringingReminder();
        open(reminder, true).findViewById(R.id.Button_StopAlarm).performClick();
        assertEquals(0, storedAlarms());

        // Each stop empties the store, so a rescan is needed before the next way of stopping can
        // be tried.
        runService(EventsLookerService.class, new Intent(app, EventsLookerService.class));
        // Volume down is consumed by the screen and also stops the alarm.
        assertTrue(open(reminder, true).onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(0, storedAlarms());

        runService(EventsLookerService.class, new Intent(app, EventsLookerService.class));
        // In restricted input mode the button row is hidden and the slide bar must be used.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        ShowEventTabbed locked = open(reminder, true);
        SeekBar slide = (SeekBar) locked.findViewById(R.id.SlideBar);
        View buttons = (View) locked.findViewById(R.id.Button_Snooze).getParent().getParent();
        assertEquals(View.GONE, buttons.getVisibility());
        // Jumping straight to 95 does not stop the alarm; one alarm stays stored.
        slide.setProgress(95);
        assertEquals(1, storedAlarms());
        // Moving from 5 through 15 to 85 counts as a slide, stops the alarm and shows the button
        // row again.
        slide.setProgress(5);
        slide.setProgress(15);
        slide.setProgress(85);
        assertEquals(0, storedAlarms());
        assertEquals(View.VISIBLE, buttons.getVisibility());
    }

    @Test
    public void snoozeByPresetMinutes() throws Exception {
        addEvent("Dentist", now + 3 * HOUR, 15);
        ShowEventTabbed screen = open(ringingReminder(), true);
        screen.findViewById(R.id.Button_Snooze).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Picking item 1 and confirming schedules an alarm flagged CURRENT_REMINDER_SNOOZE,
        // expected five minutes ahead.
        choice.getListView().performItemClick(null, 1, 1);
        click(DialogInterface.BUTTON_POSITIVE);
        List<Intent> alarms = reminderAlarms();
        assertEquals(1, alarms.size());
        assertTrue(alarms.get(0).getBooleanExtra("CURRENT_REMINDER_SNOOZE", false));
        long snoozeTo = alarms.get(0).getLongExtra("AlarmStartTime", 0);
        // A five-second tolerance absorbs the time between the click and this read.
        assertEquals(Calendar.getInstance().getTimeInMillis() + 5 * MINUTE, snoozeTo, 5000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void customSnoozesAreAddedUsedAndRemoved() throws Exception {
        addEvent("Dentist", now + 3 * HOUR, 15);
        ShowEventTabbed screen = open(ringingReminder(), true);
        screen.findViewById(R.id.Button_Snooze).performClick();
        // This chain of buttons reaches the dialog for adding a custom value, read back as add.
        click(DialogInterface.BUTTON_NEUTRAL);
        click(DialogInterface.BUTTON_POSITIVE);
        AlertDialog add = click(DialogInterface.BUTTON_POSITIVE);
        EditText minutes = (EditText) add.findViewById(R.id.EditText_CustomPicker);
        // An emptied field must stay empty when plus and minus are pressed, and confirming it adds
        // no entry, as the zero count shows.
        minutes.setText("");
        add.findViewById(R.id.ButtonPlus).performClick();
        add.findViewById(R.id.ButtonMinus).performClick();
        assertEquals("an emptied field stays so", 0, minutes.length());
        assertEquals("and adds nothing", 0, click(DialogInterface.BUTTON_POSITIVE).getListView().getAdapter().getCount());
        // The add dialog is reopened with 42; the negative button then returns to the custom list,
        // whose first item reads 42 min.
        add = click(DialogInterface.BUTTON_POSITIVE);
        ((EditText) add.findViewById(R.id.EditText_CustomPicker)).setText("42");
        click(DialogInterface.BUTTON_POSITIVE);
        AlertDialog custom = click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("42 min", custom.getListView().getAdapter().getItem(0));
        // Confirming that entry snoozes for 42 minutes.
        click(DialogInterface.BUTTON_POSITIVE);
        long snoozeTo = reminderAlarms().get(0).getLongExtra("AlarmStartTime", 0);
        assertEquals(Calendar.getInstance().getTimeInMillis() + 42 * MINUTE, snoozeTo, 5000);

        // The snoozed alarm is opened again; selecting item 1 and confirming lists the one custom
        // entry, and the neutral button removes it, taking the count from 1 to 0.
        ShowEventTabbed again = open(reminderAlarms().get(0), true);
        again.findViewById(R.id.Button_Snooze).performClick();
        click(DialogInterface.BUTTON_NEUTRAL);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        list.getListView().performItemClick(null, 1, 1);
        AlertDialog addRemove = click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, addRemove.getListView().getAdapter().getCount());
        addRemove = click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, addRemove.getListView().getAdapter().getCount());
    }

    @Test
    public void remindMeAtADateChosenInTheCalendarTab() {
        addEvent("Dentist", now + 3 * HOUR, 15);
        ShowEventTabbed screen = open(ringingReminder(), true);
        screen.findViewById(R.id.Button_Snooze).performClick();
        // Two neutral presses lead to the dialog for a chosen date and time.
        click(DialogInterface.BUTTON_NEUTRAL);
        click(DialogInterface.BUTTON_NEUTRAL);
        AlertDialog at = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the date switches the host to calendar_tab, where the test moves one month ahead
        // and picks day 3.
        at.findViewById(R.id.dateViewLayout).performClick();
        assertEquals("calendar_tab", popup.getTabHost().getCurrentTabTag());
        CalendarView calendarView = (CalendarView) popup.getLocalActivityManager().getActivity("calendar_tab");
        calendarView.findViewById(R.id.next).performClick();
        TaskEditorTest.pickDay(calendarView, 3);
        // Picking the day shows the date dialog again, where 9:30 is set.
        AlertDialog reopened = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker time = (TimePicker) reopened.findViewById(R.id.TimePicker);
        time.setCurrentHour(9);
        time.setCurrentMinute(30);
        click(DialogInterface.BUTTON_POSITIVE);

        // The expected time is one month ahead, day 3, 9:30:00; comparing whole seconds drops the
        // milliseconds.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MONTH, 1);
        expected.set(Calendar.DAY_OF_MONTH, 3);
        expected.set(Calendar.HOUR_OF_DAY, 9);
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);
        assertEquals(expected.getTimeInMillis() / 1000, reminderAlarms().get(0).getLongExtra("AlarmStartTime", 0) / 1000);
    }

    @Test
    public void editOpensTheCalendarsEditorOrTheTaskEditor() throws Exception {
        int id = addEvent("Dentist", now + 3 * HOUR, 15);
        ShowEventTabbed screen = open(ringingReminder(), false);
        // For a calendar event the button starts ACTION_EDIT on the event's content URI ending
        // with its id.
        screen.findViewById(R.id.Button_ShowCalendar).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("content://com.android.calendar/events/" + id, edit.getData().toString());

        TasksTest.saveTask(TasksTest.newTaskEditor(), "buy milk", 8, 15);
        // Stored alarms and all calendar events are removed so the next scan can only find the
        // task.
        new CalendarEventDaoService(app).reset();
        calendar.delete(android.net.Uri.parse("content://com.android.calendar/events"), null, null);
        ShowEventTabbed task = open(ringingReminder(), false);
        // Drains activities started earlier so the next read is the one the menu item starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens
        }
        // For a task the edit menu item opens the task editor popup with ACTION_EDIT.
        shadowOf(task).clickMenuItem(R.id.menu_edit_event_item);
        Intent editTask = shadowOf(task).getNextStartedActivity();
        assertEquals(TabHostForDontForgetToActivityPopup.class.getName(), editTask.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, editTask.getAction());
    }
}
