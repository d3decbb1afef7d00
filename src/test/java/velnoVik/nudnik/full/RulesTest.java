/*
 * Checks the rules beneath the screens. Quiet hours are read from a stored four-number setting.
 * Stored reminders and tasks are matched on their keys when saved again. The shared database
 * survives a manager being finalized or the file being deleted. Repeating tasks choose their next
 * weekday, and one-shot tasks are removed after they ring. The tests also cover which calendar
 * reminders are read, how snooze times are computed and 12-hour formatting. Scheduled alarms are
 * inspected through reminderAlarms() from the shared base.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.persistence.TasksDao;
import velnoVik.nudnik.full.persistence.primitives.DBManager;
import velnoVik.nudnik.full.persistence.primitives.DbConst;
import velnoVik.nudnik.full.providers.NudnikCalendarProvider;
import velnoVik.nudnik.full.service.CalendarEventDaoService;
import velnoVik.nudnik.full.service.TasksDaoService;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

/** The rules the features rest on: storage identity, quiet hours, weekdays, reading the calendar. */
public class RulesTest extends AppTest {

    /**
     * Captured once per test instance. The current hour lets each quiet-hours window be placed
     * around the present moment.
     */
    private final Calendar now = Calendar.getInstance();
    private final int hour = now.get(Calendar.HOUR_OF_DAY);

    /**
     * Stores the window as {fromHour, fromMinute, toHour, toMinute}, then asks whether the present
     * moment lies inside it.
     */
    private boolean quietFrom(int fromHour, int fromMinute, int toHour, int toMinute) {
        PreferencesAccessor.setQuietHours(app, new int[] {fromHour, fromMinute, toHour, toMinute});
        return NudnikTools.isInQuietHours(app);
    }

    @Test
    public void quietHours() {
        assertFalse("none stored", NudnikTools.isInQuietHours(app));
        // A window that ends when it starts counts as no quiet period at all.
        assertFalse("starting when they end means none", quietFrom(hour, 10, hour, 10));
        // Previous and next hour, wrapping around the day. At hour 0, before is 23; at hour 23,
        // after is 0.
        int before = (hour + 23) % 24;
        int after = (hour + 1) % 24;
        // Reuses the hour as the minute. At 14:xx the window is 13:13 to 15:15, which contains
        // now.
        assertTrue("minute equal to hour is no special case", quietFrom(before, before, after, after));
        // Runs from the next hour round to the current hour's minute 59, which crosses midnight.
        // At 14:xx that is 15:00 to 14:59, so now is inside.
        assertTrue("across midnight, now inside", quietFrom(after, 0, hour, 59));
        // At 14:xx this is 15:00 to 13:59, which leaves out the whole current hour.
        assertFalse("now outside", quietFrom(after, 0, (hour + 23) % 24, 59));
        // Writes a malformed value directly. Reading it must fall back to four zeros, which per
        // the first line of the test means no quiet hours.
        prefs().edit().putString(PreferencesAccessor.NUDNIK_Quiet_HOURS, "22:x-7:0").commit();
        assertArrayEquals(new int[4], PreferencesAccessor.getQuietHours(app));
    }

    @Test
    public void storedRemindersAreKeyedByEventAndAlarmTimeTasksByTaskId() throws Exception {
        CalendarEventDaoService reminders = new CalendarEventDaoService(app);
        long start = now.getTimeInMillis() + 3 * HOUR;
        // The first two saves share event id, start and reminder minutes, so the second overwrites
        // the title. The third differs only in reminder minutes (30) and is stored separately,
        // which leaves 2 rows.
        reminders.persistEntity(new CalendarEventEntity(5, "Dentist", start, start + HOUR, 10, "", 1, "", app));
        CalendarEventEntity renamed = new CalendarEventEntity(5, "Dentist (moved)", start, start + HOUR, 10, "", 1, "", app);
        reminders.persistEntity(renamed);
        reminders.persistEntity(new CalendarEventEntity(5, "Dentist", start, start + HOUR, 30, "", 1, "", app));
        List<CalendarEventEntity> stored = reminders.getAll();
        assertEquals(2, stored.size());
        assertEquals("Dentist (moved)", reminders.findById(renamed.getId()).getTitle());

        TasksDaoService tasks = new TasksDaoService(app);
        tasks.persistEntity(new TaskEntity(77L, "water", 8, 0, "water", 0, start, app));
        TaskEntity again = new TaskEntity(77L, "water the plants", 9, 0, "", 0, start, app);
        // Tasks are keyed by task id alone. Saving id 77 again replaces its title and time, so one
        // row remains.
        tasks.persistEntity(again);
        assertEquals(1, tasks.getAll().size());
        assertEquals("water the plants", tasks.getTaskEntity(77L).getTitle());
        assertNull(tasks.getTaskEntity(78L));

        // TasksDao.insertInto adds a row without the lookup, creating a second row with id 77. The
        // later save then updates rather than inserts, so the count stays at 2.
        new TasksDao(app).insertInto(new TaskEntity(77L, "water", 8, 0, "", 0, start, app));
        tasks.persistEntity(new TaskEntity(77L, "water the roses", 9, 0, "", 0, start, app));
        assertEquals("two rows share the task id: a save adds none", 2, tasks.getAll().size());
        // Plain digit concatenation would make 1:15 and 11:05 collide, since both give "115". The
        // test requires the two identifiers to differ.
        assertNotEquals(new TaskEntity(7L, "", 1, 15, "", 0, start, app).getReminderUniqueIdentifier(),
                new TaskEntity(7L, "", 11, 5, "", 0, start, app).getReminderUniqueIdentifier());
    }

    @Test
    public void theSharedDatabaseStaysOpenForEveryManager() throws Exception {
        DBManager first = new DBManager(app);
        first.createTable("Notes", new String[] {"id", "note"}, new String[] {"Integer", "String"});
        ContentValues note = new ContentValues();
        note.put("note", "milk");
        // The first insert into the new table returns row id 1.
        assertEquals(1, first.insertInto("Notes", note));
        // Runs finalize reflectively, as the garbage collector would. The instance from
        // getInstance must still be open, and its next insert continues at row id 2.
        ReflectionHelpers.callInstanceMethod(first, "finalize");
        assertEquals(2, DBManager.getInstance(app).insertInto("Notes", note));

        // After the file is deleted, the next save must recreate the database and its tables.
        DBManager.getInstance(app).deleteDB();
        new TasksDaoService(app).persistEntity(new TaskEntity(5L, "after a delete", 8, 0, "", 0, 0L, app));
        assertTrue(app.getDatabasePath(DbConst.DB_NAME).exists());
        assertEquals(1, new TasksDaoService(app).getAll().size());
    }

    @Test
    public void repeatingTasksComeBackOnTheirWeekdaysOneShotTasksAreDeleted() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Maps Calendar weekdays to bits. OR-ing today's and tomorrow's bits makes the task repeat
        // on exactly those two days.
        int tomorrowBit = NudnikTools.getBitwiseDayFromCalendarDay(tomorrow.get(Calendar.DAY_OF_WEEK));
        int todayBit = NudnikTools.getBitwiseDayFromCalendarDay(now.get(Calendar.DAY_OF_WEEK));
        TasksDaoService tasks = new TasksDaoService(app);
        TaskEntity weekly = new TaskEntity(90L, "gym", 7, 30, "", tomorrowBit | todayBit, 0L, app);
        tasks.persistEntity(weekly);
        List<CalendarEventEntity> week = new ArrayList<>();
        // The last two arguments give a window in minutes from now, here one week (7 * 24 * 60 =
        // 10080).
        tasks.addAllTasksReminders(week, 0, 7 * 24 * 60);
        Calendar first = week.get(0).getAbsoluteAlarmStartTime();
        assertEquals(7, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, first.get(Calendar.MINUTE));
        assertTrue(week.size() == 2 || week.size() == 3);

        CalendarEventEntity rang = NudnikTools.getReminderForTask(weekly, app, now.getTimeInMillis());
        // Simulates the task ringing now. The next alarm must land tomorrow at 7:xx, not later
        // today, even if 7:30 today is still ahead.
        NudnikTools.setNextRepeatingTaskReminderOrDeleteTask(rang, app);
        long next = reminderAlarms().get(0).getLongExtra("AlarmStartTime", 0);
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTimeInMillis(next);
        assertEquals("tomorrow, not today", tomorrow.get(Calendar.DAY_OF_YEAR), nextDay.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, nextDay.get(Calendar.HOUR_OF_DAY));

        // A weekday mask of 0 marks a one-shot task. After it rings it is deleted, while the
        // repeating task 90 stays.
        TaskEntity once = new TaskEntity(91L, "once", 7, 30, "", 0, now.getTimeInMillis(), app);
        tasks.persistEntity(once);
        NudnikTools.setNextRepeatingTaskReminderOrDeleteTask(NudnikTools.getReminderForTask(once, app, now.getTimeInMillis()), app);
        assertNull(tasks.getTaskEntity(91L));
        assertNotNull(tasks.getTaskEntity(90L));

        Calendar eightTomorrow = (Calendar) tomorrow.clone();
        eightTomorrow.set(Calendar.HOUR_OF_DAY, 8);
        // Moves the clock to 8 o'clock tomorrow, keeping the current minute. A task at 10:00 whose
        // mask sets the low seven bits then lies outside a 60-minute window.
        SystemClock.setCurrentTimeMillis(eightTomorrow.getTimeInMillis());
        List<CalendarEventEntity> nextHour = new ArrayList<>();
        tasks.persistEntity(new TaskEntity(92L, "at ten", 10, 0, "", 0x7F, 0L, app));
        tasks.addAllTasksReminders(nextHour, 0, 60);
        assertTrue("10:00 is after the hour asked for", nextHour.isEmpty());
    }

    @Test
    public void calendarReadingTakesPopupRemindersWithinTwoWeeks() {
        long start = now.getTimeInMillis() + 3 * HOUR;
        int id = addEvent("Dentist", start, 10);
        ContentValues byMail = new ContentValues();
        byMail.put("event_id", id);
        byMail.put("minutes", 60);
        // Method 2 is the calendar provider's e-mail method, so this reminder must be skipped.
        // Method 1 below is the alert method and is kept, alongside the 10-minute reminder from
        // addEvent.
        byMail.put("method", 2);
        calendar.insert(Uri.parse("content://com.android.calendar/reminders"), byMail);
        ContentValues second = new ContentValues();
        second.put("event_id", id);
        second.put("minutes", 30);
        second.put("method", 1);
        calendar.insert(Uri.parse("content://com.android.calendar/reminders"), second);
        // Fifteen days out is beyond the two-week reading window.
        addEvent("Far away", now.getTimeInMillis() + 15 * 24 * HOUR, 10);

        List<CalendarEventEntity> read = new NudnikCalendarProvider().readCalendar(app);
        assertEquals(2, read.size());
        // The 30-minutes-before alarm rings before the 10-minutes-before one, so it sorts first.
        assertEquals("sorted by alarm time", 30, read.get(0).getEventReminderMinutes());
        assertEquals(10, read.get(1).getEventReminderMinutes());
    }

    @Test
    public void snoozeCountsFromNowOrBeforeTheEventStarts() {
        long start = now.getTimeInMillis() + 3 * HOUR;
        CalendarEventEntity event = new CalendarEventEntity(5, "Dentist", start, start + HOUR, 10, "", 1, "", app);
        // A negative snooze counts back from the event start: -5 gives start minus 5 minutes,
        // flagged as a snooze.
        event.setSnooze(-5, app);
        Intent snooze = reminderAlarms().get(0);
        assertEquals(start - 5 * MINUTE, snooze.getLongExtra("AlarmStartTime", 0));
        assertTrue(snooze.getBooleanExtra("CURRENT_REMINDER_SNOOZE", false));
    }

    @Test
    public void twelveHourTimes() {
        // Output is lowercase with an unpadded hour and a two-digit minute. Hour 12 gives 12pm and
        // hour 0 gives 12am.
        assertEquals("2:05pm", NudnikTools.formatAM_PM(14, 5));
        assertEquals("12:30pm", NudnikTools.formatAM_PM(12, 30));
        assertEquals("12:15am", NudnikTools.formatAM_PM(0, 15));
        assertEquals("9:05am", NudnikTools.formatAM_PM(9, 5));
    }
}
