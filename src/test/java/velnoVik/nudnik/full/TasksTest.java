/*
 * Tests the tasks list: what it shows, and how it leads to the editor. Also holds the save helpers
 * that TaskEditorTest calls. The helpers fill DontForgetToActivity's text, date and time pickers
 * and optional weekday boxes, then click Save. The tests then read the store through
 * TasksDaoService or inspect the list adapter's rows. One test reaches the list as the current
 * local activity of NudnikMainTabScreen and follows the add popup either to the editor or to a
 * contact pick.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.DontForgetToActivity;
import velnoVik.nudnik.full.gui.NudnikMainTabScreen;
import velnoVik.nudnik.full.gui.NudnikTasksActivity;
import velnoVik.nudnik.full.gui.TabHostForDontForgetToActivityPopup;
import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.service.TasksDaoService;

public class TasksTest extends AppTest {

    /** Saves a task the way the user does: the editor, a text, tomorrow at a time (or weekdays), Save. */
    static void saveTask(Activity editor, String text, int hour, int minute, int... days) {
        // One day ahead keeps the reminder in the future whatever hour is passed.
        saveTaskInDays(editor, text, 1, hour, minute, days);
    }

    /** The same, on the day that many days ahead. */
    static void saveTaskInDays(Activity editor, String text, int daysAhead, int hour, int minute, int... days) {
        ((EditText) editor.findViewById(R.id.editText_DontForgetToDesc)).setText(text);
        // The date is the current clock plus daysAhead, so Calendar carries month and year
        // rollovers into the picker values.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, daysAhead);
        ((DatePicker) editor.findViewById(R.id.DatePicker)).updateDate(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) editor.findViewById(R.id.TimePicker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        // With weekday ids given, the recurrent box is clicked before them, then each listed box
        // is clicked once; passing the same id twice would toggle it back off.
        if (days.length > 0) {
            ((CheckBox) editor.findViewById(R.id.CheckBox_Recurrent)).performClick();
            for (int day : days) {
                ((CheckBox) editor.findViewById(day)).performClick();
            }
        }
        // Save is clicked last; the editor decides whether to store the task and which toast to
        // show.
        editor.findViewById(R.id.button_SetReminder).performClick();
    }

    static DontForgetToActivity newTaskEditor() {
        return Robolectric.setupActivity(DontForgetToActivity.class);
    }

    private List<TaskEntity> tasks() throws Exception {
        return new TasksDaoService(app).getAll();
    }

    @Test
    public void storedTasksAreListedAndEnabledIsSavedAtOnce() throws Exception {
        saveTask(newTaskEditor(), "water the plants", 9, 30, R.id.CheckBox_mon, R.id.CheckBox_wed);
        NudnikTasksActivity list = Robolectric.setupActivity(NudnikTasksActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.listView_alarms);
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("water the plants", ((TextView) row.findViewById(R.id.TextView_Title)).getText().toString());
        // 9:30 with Monday and Wednesday is expected to read "Every Mon, Wed at 9:30AM" in the
        // row's time view.
        assertEquals("Every Mon, Wed at 9:30AM", ((TextView) row.findViewById(R.id.TextView_Time)).getText().toString());

        ((CheckBox) row.findViewById(R.id.CheckBox_AlarmEnabled)).performClick();
        assertFalse(tasks().get(0).getEnabled());
    }

    @Test
    public void tapEditsTheTask() throws Exception {
        saveTask(newTaskEditor(), "call mum", 8, 15);
        NudnikTasksActivity list = Robolectric.setupActivity(NudnikTasksActivity.class);
        ((ListView) list.findViewById(R.id.listView_alarms)).performItemClick(null, 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(TabHostForDontForgetToActivityPopup.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The edit intent carries the task ID under "CURRENT_REMINDER_OBJECT_ID"; 0 is returned if
        // the extra is missing.
        assertEquals(tasks().get(0).getTaskID(), edit.getLongExtra("CURRENT_REMINDER_OBJECT_ID", 0));
    }

    @Test
    public void addPopupOpensTheEditorOrTheContactPicker() {
        ActivityController<NudnikMainTabScreen> main = Robolectric.buildActivity(NudnikMainTabScreen.class,
                new Intent(app, NudnikMainTabScreen.class).putExtra(NudnikMainTabScreen.SELECT_TASKS, true)).setup();
        // With SELECT_TASKS set, the main tab screen's current local activity is the tasks list.
        NudnikTasksActivity list = (NudnikTasksActivity) main.get().getLocalActivityManager().getCurrentActivity();
        list.findViewById(R.id.AddNewAlarmButton).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.newDontForgetToButton).performClick();
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(DontForgetToActivity.class.getName(), editor.getComponent().getClassName());
        assertFalse(popup.isShowing());
        // The main screen is paused around the save and resumed after it, and the list is then
        // expected to show the new task.
        main.pause();
        saveTask(Robolectric.buildActivity(DontForgetToActivity.class, editor).setup().get(), "water the plants", 9, 30);
        main.resume();
        assertEquals(1, ((ListView) list.findViewById(R.id.listView_alarms)).getAdapter().getCount());

        list.findViewById(R.id.AddNewAlarmButton).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.newDontForgetToCallButton).performClick();
        // The call button starts a contact pick for a result; the picked contact URI is fed back
        // with RESULT_OK.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri contact = Uri.parse("content://com.android.contacts/contacts/lookup/abc/1");
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, call.getAction());
        // The list then starts a share with the contact URI as EXTRA_STREAM, the same form
        // TaskEditorTest uses to open the editor.
        assertEquals(contact, call.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void menuDeletesAllTasks() throws Exception {
        saveTask(newTaskEditor(), "one", 8, 0);
        saveTask(newTaskEditor(), "two", 9, 0);
        NudnikTasksActivity list = Robolectric.setupActivity(NudnikTasksActivity.class);
        // After the delete-all menu item, both the store and the list adapter are empty.
        shadowOf(list).clickMenuItem(R.id.menu_delete_all_item);
        assertEquals(0, tasks().size());
        assertEquals(0, ((ListView) list.findViewById(R.id.listView_alarms)).getAdapter().getCount());
    }
}
