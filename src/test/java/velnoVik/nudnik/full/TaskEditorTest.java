/*
 * Drives the reminder editor (DontForgetToActivity) the way a user would, then checks what the
 * store holds, which toast appears and whether the screen finishes. Most tests create tasks with
 * the TasksTest save helpers and read them back through a fresh TasksDaoService. They reopen tasks
 * either from the tasks list or through the tab popup, whose editor is the local activity "tab2".
 * The calendar tests cover both ways a date reaches the pickers: a separate CalendarView started
 * for a result, and the calendar tab inside the popup.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import velnoVik.nudnik.R;
import velnoVik.nudnik.android.calendar.CalendarView;
import velnoVik.nudnik.full.gui.DontForgetToActivity;
import velnoVik.nudnik.full.gui.NudnikTasksActivity;
import velnoVik.nudnik.full.gui.TabHostForDontForgetToActivityPopup;
import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.service.EventsLookerService;
import velnoVik.nudnik.full.service.TasksDaoService;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

public class TaskEditorTest extends AppTest {

    /**
     * A new DAO is built on each call, so each assertion reads the stored tasks at that moment;
     * weekdaysAndDailyRepeat expects getAll to list them in the order they were saved.
     */
    private List<TaskEntity> tasks() throws Exception {
        return new TasksDaoService(app).getAll();
    }

    /**
     * Reads only the newest toast, so a test must call it before anything else shows another
     * message.
     */
    private String toast() {
        return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** Picks a day of the shown month in the calendar screen, as a tap does. */
    static void pickDay(CalendarView calendarView, int day) {
        // Scans the adapter for the first item equal to the boxed day number and clicks that
        // position, so a cell is found by its value rather than its place in the grid; if the same
        // number appears twice, the first one wins.
        GridView grid = (GridView) calendarView.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (Integer.valueOf(day).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no cell holds that day, so a missing day fails the test instead of
        // silently clicking nothing.
        fail("no day " + day);
    }

    @Test
    public void newReminderIsStoredAndComesBackWithItsId() throws Exception {
        // Saved for tomorrow at 8:15 with no weekdays ticked, so the stored alarm days are
        // expected to be 0 and the editor to finish after the toast.
        DontForgetToActivity editor = TasksTest.newTaskEditor();
        TasksTest.saveTask(editor, "buy milk", 8, 15);
        assertEquals("Reminder set", toast());
        assertTrue(editor.isFinishing());
        TaskEntity saved = tasks().get(0);
        assertEquals("buy milk", saved.getTitle());
        assertEquals(0, saved.getAlarmDays().intValue());
        assertNotNull(saved.getId());
        // Looks the task up again by its task ID and expects the same database id, so both
        // identifiers lead back to one row.
        assertEquals(saved.getId(), new TasksDaoService(app).getTaskEntity(saved.getTaskID()).getId());
    }

    @Test
    public void aPastTimeIsRefused() throws Exception {
        DontForgetToActivity editor = TasksTest.newTaskEditor();
        // Any time on yesterday's date is in the past, so the refusal does not depend on the hour
        // the test runs or on the untouched time picker.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        ((EditText) editor.findViewById(R.id.editText_DontForgetToDesc)).setText("too late");
        ((DatePicker) editor.findViewById(R.id.DatePicker)).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        editor.findViewById(R.id.button_SetReminder).performClick();
        // The refusal text comes from resources, nothing is stored and the editor stays open.
        assertEquals(app.getString(R.string.reminder_must_be_set_to_future), toast());
        assertEquals(0, tasks().size());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void weekdaysAndDailyRepeat() throws Exception {
        // Monday and Wednesday are clicked after the recurrent box, which saveTask clicks whenever
        // weekday ids are given.
        TasksTest.saveTask(TasksTest.newTaskEditor(), "gym", 7, 0, R.id.CheckBox_mon, R.id.CheckBox_wed);
        TasksTest.saveTask(TasksTest.newTaskEditor(), "pills", 8, 0, R.id.CheckBox_dailyAlarm);
        List<TaskEntity> saved = tasks();
        // The two weekday boxes are expected to combine to 2 | 8 = 10, and the daily box to 0x7F =
        // 127, seven bits set.
        assertEquals(2 | 8, saved.get(0).getAlarmDays().intValue());
        assertEquals(0x7F, saved.get(1).getAlarmDays().intValue());
    }

    @Test
    public void repeatIsOnlyInTheFullVersion() throws Exception {
        TasksTest.saveTask(TasksTest.newTaskEditor(), "pills", 8, 0, R.id.CheckBox_dailyAlarm);
        // Runs the events service so that reminderAlarms() yields an intent for the daily task;
        // its extras are reused below to open the same task for editing.
        runService(EventsLookerService.class, new Intent(app, EventsLookerService.class));
        Intent ringing = reminderAlarms().get(0);
        // Moves the install time back by 40 * 24 HOUR; after that, saving a weekday task shows the
        // full-version message and stores nothing, leaving one task.
        PreferencesAccessor.setInstallDateTime(app, System.currentTimeMillis() - 40L * 24 * HOUR);
        DontForgetToActivity editor = TasksTest.newTaskEditor();
        TasksTest.saveTask(editor, "gym", 7, 0, R.id.CheckBox_mon);
        assertEquals(app.getString(R.string.nudnik_fullversion_avaliable_text), toast());
        assertEquals(1, tasks().size());

        // Editing the daily reminder is refused too, and it keeps its alarm.
        Intent edit = new Intent(app, TabHostForDontForgetToActivityPopup.class).setAction(Intent.ACTION_EDIT)
                .putExtras(ringing.getExtras());
        // The popup hosts the editor as local activity "tab2", so it is fetched from the
        // LocalActivityManager rather than built on its own.
        editor = (DontForgetToActivity) Robolectric.buildActivity(TabHostForDontForgetToActivityPopup.class, edit)
                .setup().get().getLocalActivityManager().getActivity("tab2");
        editor.findViewById(R.id.button_SetReminder).performClick();
        assertEquals(app.getString(R.string.nudnik_fullversion_avaliable_text), toast());
        // After the refused save, the daily task still has exactly one alarm.
        assertEquals(1, reminderAlarms().size());
    }

    @Test
    public void sharedContactBecomesACallReminder() throws Exception {
        // A contact with a phone flag is inserted first, and its phone data row is linked by the
        // id parsed from the returned URI's last segment.
        ContentValues ann = new ContentValues();
        ann.put("display_name", "Ann");
        ann.put("lookup", "ann");
        ann.put("has_phone_number", 1);
        long id = Long.parseLong(contacts.insert(Uri.parse("content://com.android.contacts/contacts"), ann).getLastPathSegment());
        ContentValues phone = new ContentValues();
        phone.put("contact_id", id);
        phone.put("data1", "555-0100");
        contacts.insert(Uri.parse("content://com.android.contacts/data/phones"), phone);

        // The editor is started by sharing the contact as a vCard by lookup key, and it fills its
        // text with the contact's name and number.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/x-vcard")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.android.contacts/contacts/as_vcard/ann"));
        DontForgetToActivity editor = Robolectric.buildActivity(DontForgetToActivity.class, share).setup().get();
        assertEquals("Call: Ann: 555-0100", ((EditText) editor.findViewById(R.id.editText_DontForgetToDesc)).getText().toString());
        TasksTest.saveTask(editor, "Call: Ann: 555-0100", 10, 0);
        TaskEntity saved = tasks().get(0);
        assertEquals(TaskEntity.DONT_FORGET_TO_CALL_ID, saved.getTaskType().intValue());
        // The stored extra info is the contact's lookup URI built from the same key, and the task
        // type is the call-reminder id.
        assertEquals("content://com.android.contacts/contacts/lookup/ann", saved.getExtraInfo());
    }

    /**
     * Clicks the first list row, takes the edit intent that click started and builds the popup
     * from it; this needs at least one stored task.
     */
    private DontForgetToActivity openFromTasksList() {
        NudnikTasksActivity list = Robolectric.setupActivity(NudnikTasksActivity.class);
        ((ListView) list.findViewById(R.id.listView_alarms)).performItemClick(null, 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        TabHostForDontForgetToActivityPopup popup =
                Robolectric.buildActivity(TabHostForDontForgetToActivityPopup.class, edit).setup().get();
        return (DontForgetToActivity) popup.getLocalActivityManager().getActivity("tab2");
    }

    @Test
    public void editAndDeleteAStoredReminder() throws Exception {
        // Saved 27 days ahead at 14:35; the stored start time is turned into a Calendar so that
        // day and month can be compared with the pickers after reopening.
        TasksTest.saveTaskInDays(TasksTest.newTaskEditor(), "Bring the passports", 27, 14, 35);
        TaskEntity stored = tasks().get(0);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(stored.getReminderStartTime());
        DontForgetToActivity editor = openFromTasksList();
        EditText text = (EditText) editor.findViewById(R.id.editText_DontForgetToDesc);
        assertEquals("Bring the passports", text.getText().toString());
        DatePicker picker = (DatePicker) editor.findViewById(R.id.DatePicker);
        assertEquals(date.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
        assertEquals(date.get(Calendar.MONTH), picker.getMonth());
        text.setText("Bring the passports and tickets");
        // Saving again without touching the date must update the same task: the count stays 1, the
        // start time and task ID are unchanged, and only the title differs.
        editor.findViewById(R.id.button_SetReminder).performClick();
        assertEquals(1, tasks().size());
        assertEquals("Bring the passports and tickets", tasks().get(0).getTitle());
        assertEquals(stored.getReminderStartTime(), tasks().get(0).getReminderStartTime());
        assertEquals(stored.getTaskID(), tasks().get(0).getTaskID());

        // Opening the same row a second time and deleting it empties the store and shows the
        // cancel toast.
        openFromTasksList().findViewById(R.id.Button_DeleteReminder).performClick();
        assertEquals(0, tasks().size());
        assertEquals(app.getString(R.string.reminder_canceled), toast());
    }

    @Test
    public void aDatePickedInTheCalendarReachesTheEditor() {
        DontForgetToActivity editor = TasksTest.newTaskEditor();
        // Outside the popup, tapping the date area starts CalendarView for a result; the test
        // builds that activity from the same intent.
        editor.findViewById(R.id.dateViewLayout).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        CalendarView calendarView = Robolectric.buildActivity(CalendarView.class, pick).setup().get();
        // Moves to the next month before choosing the 15th, so the expected month is the current
        // one plus one.
        calendarView.findViewById(R.id.next).performClick();
        pickDay(calendarView, 15);
        assertTrue(calendarView.isFinishing());
        // Hands the calendar's result code and result intent back to the editor, as the system
        // does after a started-for-result activity finishes.
        shadowOf(editor).receiveResult(pick, shadowOf(calendarView).getResultCode(), shadowOf(calendarView).getResultIntent());

        Calendar expected = Calendar.getInstance();
        // Adding one month to now gives the month the picker should show; Calendar rolls December
        // over to January.
        expected.add(Calendar.MONTH, 1);
        DatePicker date = (DatePicker) editor.findViewById(R.id.DatePicker);
        assertEquals(expected.get(Calendar.MONTH), date.getMonth());
        assertEquals(15, date.getDayOfMonth());
        // GetCalendarFromPickers reads the same day back, so the pickers and the date the editor
        // computes agree.
        assertEquals(15, editor.GetCalendarFromPickers().get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void inThePopupTheCalendarTabChoosesTheDate() {
        TabHostForDontForgetToActivityPopup popup = Robolectric.setupActivity(TabHostForDontForgetToActivityPopup.class);
        DontForgetToActivity editor = (DontForgetToActivity) popup.getLocalActivityManager().getActivity("tab2");
        // In the popup the same tap switches to "calendar_tab" instead of starting an activity,
        // which the final null check confirms.
        editor.findViewById(R.id.dateViewLayout).performClick();
        assertEquals("calendar_tab", popup.getTabHost().getCurrentTabTag());
        CalendarView calendarView = (CalendarView) popup.getLocalActivityManager().getActivity("calendar_tab");
        pickDay(calendarView, 20);
        // Picking a day returns to tab 0 and sets the editor's day picker to 20.
        assertEquals(0, popup.getTabHost().getCurrentTab());
        assertEquals(20, ((DatePicker) editor.findViewById(R.id.DatePicker)).getDayOfMonth());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
