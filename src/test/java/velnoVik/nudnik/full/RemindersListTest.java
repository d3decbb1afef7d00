/*
 * Drives the reminders list screen through Robolectric. Each test stores calendar events, and in
 * one case a task, through helpers of the shared test base, then opens the list activity and reads
 * rows straight from its adapter. The adapter is expected to hold a header row at position 0 and a
 * 'more' row last, with the reminders in between. A day label shows only on the first reminder of
 * each day. The tests cover the displayed times, tapping a row, long-pressing a row and loading a
 * further week, and check that the header checkbox switches both a preference and the shown times.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.AlarmController;
import velnoVik.nudnik.full.gui.ShowEventTabbed;
import velnoVik.nudnik.full.gui.TabHostForShowEventActivityPopup;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

public class RemindersListTest extends AppTest {

    /**
     * Returns the given hour of the day that lies this many days from today, with minutes, seconds
     * and milliseconds zeroed. For example, daysAhead(1, 10) is tomorrow at 10:00:00.000 local
     * time.
     */
    private static long daysAhead(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private AlarmController list;
    private ListView listView;

    /**
     * Builds a new activity through its full lifecycle on each call, so the list reflects whatever
     * was stored before the call, and rebinds listView to it.
     */
    private void open() {
        list = Robolectric.setupActivity(AlarmController.class);
        listView = (ListView) list.findViewById(R.id.listView_list);
    }

    /**
     * Asks the adapter for a fresh row with no recycled view, so the row shows the adapter's
     * current state rather than what is laid out on screen.
     */
    private View row(int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Returns null for a hidden TextView, so a test can assert that a label is absent rather than
     * merely empty.
     */
    private String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void weekOfRemindersUnderDayHeaders() {
        addEvent("Standup", daysAhead(1, 10), 10);
        addEvent("Review", daysAhead(1, 11), 10);
        addEvent("Dentist", daysAhead(2, 10), 10);
        addEvent("Holiday", daysAhead(9, 10), 10);
        open();
        // Holiday, nine days out, falls outside the first week. That leaves header, Standup,
        // Review, Dentist and 'more': 5 rows.
        assertEquals("header, three reminders of the week, 'more'", 5, listView.getAdapter().getCount());
        View first = row(1);
        assertEquals(tomorrowHeader(daysAhead(1, 10)), text(first, R.id.TextView_Date));
        assertEquals("Standup", text(first, R.id.label));
        // The shown time is the alarm time. A 10:00 start with the 10-minute reminder gives
        // 9:50AM.
        assertEquals("9:50AM", text(first, R.id.TextView_Time));
        // Review falls on the same day as Standup, so its date label is hidden.
        assertNull("same day, no header", text(row(2), R.id.TextView_Date));
        assertEquals(android.text.format.DateFormat.format("E, dd MMM:", daysAhead(2, 10)).toString(),
                text(row(3), R.id.TextView_Date));

        // The checkbox is the first child of the header row's layout. Clicking it stores the
        // start-time option, and a rebuilt row then shows the event start, 10:00AM, instead of the
        // alarm time.
        CheckBox startTimes = (CheckBox) ((LinearLayout) listView.getChildAt(0)).getChildAt(0);
        startTimes.performClick();
        assertTrue(PreferencesAccessor.getRemindersListStartTimeOption(app));
        assertEquals("10:00AM", text(listView.getAdapter().getView(1, null, listView), R.id.TextView_Time));
    }

    @Test
    public void tapOpensThePopupWithoutResettingTheAlarm() {
        addEvent("Dentist", daysAhead(1, 10), 10);
        open();
        // Position 1 is the first reminder; position 0 is the header.
        listView.performItemClick(null, 1, 0);
        Intent popup = shadowOf(list).getNextStartedActivity();
        assertEquals(TabHostForShowEventActivityPopup.class.getName(), popup.getComponent().getClassName());
        // The default passed here is true, so the assertion holds only if the popup intent carries
        // the extra explicitly set to false.
        assertFalse(popup.getBooleanExtra(ShowEventTabbed.EXTRA_RESET_ALARM, true));
        assertEquals("Dentist", popup.getStringExtra("CurrentReminderTitle"));
    }

    @Test
    public void longPressTogglesIgnored() {
        addEvent("Dentist", daysAhead(1, 10), 10);
        open();
        // Calls the long-click listener directly. A second long-press on the same row restores the
        // plain title, so the action is a toggle.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 0);
        assertEquals("Dentist (ignored)", text(row(1), R.id.label));
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 0);
        assertEquals("Dentist", text(row(1), R.id.label));
    }

    @Test
    public void lastRowLoadsAnotherWeek() {
        addEvent("Dentist", daysAhead(1, 10), 10);
        addEvent("Holiday", daysAhead(9, 10), 10);
        TasksTest.saveTaskInDays(TasksTest.newTaskEditor(), "Passport", 10, 9, 0);
        open();
        // Only Dentist falls in the first week, giving header, Dentist and 'more': 3 rows.
        assertEquals(3, listView.getAdapter().getCount());
        // Clicking the last ('more') row extends the list by a week instead of opening anything.
        // Holiday and the task are added, making 5 rows, and no activity is started.
        listView.performItemClick(null, 2, 0);
        assertEquals(5, listView.getAdapter().getCount());
        assertEquals("Holiday", text(row(2), R.id.label));
        // Task rows are labelled with the "Don't forget to: " prefix and get their own day header
        // for the day ten days out.
        assertEquals("Don't forget to: Passport", text(row(3), R.id.label));
        assertEquals(android.text.format.DateFormat.format("E, dd MMM:", daysAhead(10, 9)).toString(),
                text(row(3), R.id.TextView_Date));
        assertNull(shadowOf(list).getNextStartedActivity());

        ((CheckBox) ((LinearLayout) listView.getChildAt(0)).getChildAt(0)).performClick();
        // Toggling the header checkbox rebuilds the list, which drops back to the first week only.
        assertEquals("back to one week", 3, listView.getAdapter().getCount());
        listView.performItemClick(null, 2, 0);
        assertEquals("and the second week again", "Holiday", text(row(2), R.id.label));
    }
}
