/*
 * Checks the background scan that turns upcoming calendar events and tasks into one scheduled
 * reminder. Each scan goes the way a real alarm would: the EventsLookerAlarm receiver gets an
 * intent, must start EventsLookerService, and that recorded service intent is then run through the
 * shared runService helper. Results are read from the reminder alarms the scan leaves behind and,
 * for the stored alarm time, from CalendarEventDaoService. Events are placed hours ahead so they
 * lie in the future at any time of the run.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.CalendarInfoEntity;
import velnoVik.nudnik.full.receivers.EventsLookerAlarm;
import velnoVik.nudnik.full.service.CalendarEventDaoService;
import velnoVik.nudnik.full.service.CalendarInfoDaoService;
import velnoVik.nudnik.full.service.EventsLookerService;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

public class EventsLookerTest extends AppTest {

    /**
     * Events are offset from this point by minutes or hours, which fixes their order.
     */
    private final long start = Calendar.getInstance().getTimeInMillis() + 3 * HOUR;

    /** The looker alarm fires: its receiver starts the service, which scans. */
    private void scan() {
        // Earlier started services are cleared so getNextStartedService returns the one this
        // receiver starts.
        shadowOf(app).clearStartedServices();
        new EventsLookerAlarm().onReceive(app, new Intent(app, EventsLookerAlarm.class));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(EventsLookerService.class.getName(), service.getComponent().getClassName());
        runService(EventsLookerService.class, service);
    }

    private String nextReminderTitle() {
        List<Intent> alarms = reminderAlarms();
        // Only the first scheduled alarm is read; null means no reminder was scheduled.
        return alarms.isEmpty() ? null : alarms.get(0).getStringExtra("CurrentReminderTitle");
    }

    @Test
    public void theNextReminderIsScheduledAndStored() throws Exception {
        // Two events two hours apart, each with a 15 minute reminder: only the earlier one,
        // Dentist, should be scheduled.
        addEvent("Dentist", start, 15);
        addEvent("Later", start + 2 * HOUR, 15);
        scan();
        List<Intent> alarms = reminderAlarms();
        assertEquals(1, alarms.size());
        assertEquals("Dentist", nextReminderTitle());
        List<CalendarEventEntity> stored = new CalendarEventDaoService(app).getAll();
        assertEquals(1, stored.size());
        // The stored alarm time is the start minus the reminder minutes, for example a start at
        // 15:00 gives 14:45.
        assertEquals(start - 15 * MINUTE, stored.get(0).getAlarmStartTime().longValue());
    }

    @Test
    public void tasksAreScannedToo() throws Exception {
        TasksTest.saveTask(TasksTest.newTaskEditor(), "buy milk", 8, 15);
        // Alarms left by saving the task are cleared so the reminder checked below comes from this
        // scan alone.
        reminderAlarms().clear();
        scan();
        // Task reminders are titled with the localized prefix string followed by the task text.
        assertEquals(app.getString(R.string.dont_forget_to_str) + "buy milk", nextReminderTitle());
    }

    @Test
    public void skipsIgnoredEventsExcludedCalendarsAllDayEventsAndEventsWithoutTheKeyword() throws Exception {
        int ignored = addEvent("Ignored", start, 10);
        // Putting the first event on the ignored list makes the scan pass over it.
        NudnikTools.toggleIgnoreEvent(app, new CalendarEventEntity(ignored, "Ignored", start, start + HOUR, 10, "", 1, "", app));

        // A second calendar named Home is added and its event recorded under calendar 2 in
        // CalendarInfoDaoService with the alert-events preference on, a combination the test
        // expects to keep that event out.
        ContentValues home = new ContentValues();
        home.put("calendar_displayName", "Home");
        calendar.insert(Uri.parse("content://com.android.calendar/calendars"), home);
        ContentValues excluded = new ContentValues();
        excluded.put("calendar_id", 2);
        excluded.put("title", "Excluded");
        excluded.put("dtstart", start + MINUTE);
        excluded.put("dtend", start + HOUR);
        excluded.put("hasAlarm", 0);
        calendar.insert(Uri.parse("content://com.android.calendar/events"), excluded);
        new CalendarInfoDaoService(app).persistEntity(new CalendarInfoEntity(2, "Home"));
        prefs().edit().putBoolean(app.getString(R.string.nudnik_alert_events_key), true).commit();

        // An all-day event in calendar 1 is skipped once the ignore-all-day preference is on.
        ContentValues allDay = new ContentValues();
        allDay.put("calendar_id", 1);
        allDay.put("title", "Allday");
        allDay.put("dtstart", start + 2 * MINUTE);
        allDay.put("dtend", start + 2 * HOUR);
        allDay.put("allDay", 1);
        calendar.insert(Uri.parse("content://com.android.calendar/events"), allDay);
        prefs().edit().putBoolean(app.getString(R.string.nudnik_ignore_allday_events_key), true).commit();

        // With the keyword meeting set, only the title containing it qualifies, so Team meeting
        // wins although Lunch starts a minute earlier and the three earlier events are each
        // skipped.
        addEvent("Lunch", start + 3 * MINUTE, 0);
        addEvent("Team meeting", start + 4 * MINUTE, 0);
        PreferencesAccessor.setNotificationKeyword("meeting", app);
        scan();
        assertEquals("Team meeting", nextReminderTitle());
    }

    @Test
    public void nothingWhileOffOrInQuietHours() {
        addEvent("Dentist", start, 15);
        // With the app switched off, the scan schedules nothing.
        PreferencesAccessor.setNudnikOn(app, false);
        scan();
        assertTrue(reminderAlarms().isEmpty());

        PreferencesAccessor.setNudnikOn(app, true);
        Calendar now = Calendar.getInstance();
        // The window starts at the current hour, minute 0, and ends at the next hour; the modulo
        // turns 23 into 0 for the end, giving 23:00 to 0:00.
        PreferencesAccessor.setQuietHours(app, new int[] {now.get(Calendar.HOUR_OF_DAY), 0, (now.get(Calendar.HOUR_OF_DAY) + 1) % 24, 0});
        scan();
        assertTrue(reminderAlarms().isEmpty());
    }
}
