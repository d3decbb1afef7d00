/*
 * Drives a calendar reminder through the alarm path. An event is added to the calendar and the
 * background scan schedules its alarm. fire then hands that alarm to the receiver, to
 * RepeatingAlarmService and, if one is started, to StandardNotification. Each test then checks the
 * posted notification, the wake lock and popup, and which reminder alarms remain, under settings
 * such as repeat count, quiet hours, one-shot mode, the on switch and an active call.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.TabHostForShowEventActivityPopup;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.receivers.ExtendedRepeatingAlarm;
import velnoVik.nudnik.full.receivers.VelnoVikPhoneStateListener;
import velnoVik.nudnik.full.service.CalendarEventDaoService;
import velnoVik.nudnik.full.service.EventsLookerService;
import velnoVik.nudnik.full.service.RepeatingAlarmService;
import velnoVik.nudnik.full.service.StandardNotification;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

public class AlarmFiringTest extends AppTest {

    private final long now = Calendar.getInstance().getTimeInMillis();
    /**
     * Set by scheduledReminder and read by posted, because the notification is looked up under the
     * calendar event's id.
     */
    private int eventId;

    /** A calendar event whose reminder is scheduled by the background scan. */
    private Intent scheduledReminder(long start, int minutes) {
        eventId = addEvent("Dentist", start, minutes);
        runService(EventsLookerService.class, new Intent(app, EventsLookerService.class));
        // Clearing the scan's started services makes the next getNextStartedService in fire return
        // the service the receiver starts.
        shadowOf(app).clearStartedServices();
        // Each test that calls this adds a single event, so the first reminder alarm is that
        // event's.
        return reminderAlarms().get(0);
    }

    /** The alarm goes off: receiver, repeating alarm service, then the notification service. */
    private void fire(Intent alarm) {
        new ExtendedRepeatingAlarm().onReceive(app, alarm);
        Intent repeating = shadowOf(app).getNextStartedService();
        assertEquals(RepeatingAlarmService.class.getName(), repeating.getComponent().getClassName());
        // The schedule is drained before the service runs, so whatever reminderAlarms returns
        // afterwards, such as the next repeat, was set by this firing.
        clearAlarms();
        runService(RepeatingAlarmService.class, repeating);
        Intent notification = shadowOf(app).getNextStartedService();
        // When the alarm is cancelled, as in the time-limit and off-switch tests, no notification
        // service is started and this is null.
        if (notification != null) {
            assertEquals(StandardNotification.class.getName(), notification.getComponent().getClassName());
            runService(StandardNotification.class, notification);
        }
    }

    private void clearAlarms() {
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Each getNextScheduledAlarm call removes the alarm it returns, so the empty loop empties
        // the schedule.
        while (shadowOf(alarms).getNextScheduledAlarm() != null) {
            // drained
        }
    }

    private Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(eventId);
    }

    @Test
    public void alarmNotifiesWakesPopsUpAndRepeats() {
        // The popup screen is turned on so the test can expect TabHostForShowEventActivityPopup to
        // start.
        prefs().edit().putBoolean(app.getString(R.string.nudnik_popup_screen_key), true).commit();
        fire(scheduledReminder(now + 3 * HOUR, 15));
        Notification notification = posted();
        assertEquals("Dentist", notification.tickerText.toString());
        assertEquals(Uri.parse("android.resource://velnoVik.nudnik/" + R.raw.bird_notif), notification.sound);
        // In Android's pattern format this waits 0 ms, vibrates 100, pauses 200 and vibrates 300.
        assertTrue(Arrays.equals(new long[] {0, 100, 200, 300}, notification.vibrate));
        assertTrue((notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(TabHostForShowEventActivityPopup.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // After the first alert exactly one repeat is scheduled, and it carries an alert count of
        // 1 for the next firing.
        List<Intent> repeat = reminderAlarms();
        assertEquals(1, repeat.size());
        assertEquals(1, repeat.get(0).getIntExtra("CURRENT_REMINDER_NB_ALERTS", 0));
    }

    @Test
    public void eachNotificationOpensItsOwnEvent() {
        // Event 1 at its eleventh alert and event 11 at its first share the intent's data
        // ("<start>110"); tapping either opens that event.
        CalendarEventEntity one = new CalendarEventEntity(1, "One", now + HOUR, now + 2 * HOUR, 10, "", 1, "", app);
        CalendarEventEntity eleven = new CalendarEventEntity(11, "Eleven", now + HOUR, now + 2 * HOUR, 10, "", 1, "", app);
        one.alarmStartTime = eleven.alarmStartTime = now;
        one.numAlerts = 10;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (CalendarEventEntity event : new CalendarEventEntity[] {one, eleven}) {
            runService(StandardNotification.class, event.sendReminderToIntentNoFlags(app, StandardNotification.class));
        }
        // Each notification is checked through the extras of its content intent, because the two
        // intents' data is the same.
        for (int id : new int[] {1, 11}) {
            Intent opens = shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
            assertEquals(id, opens.getIntExtra("CurrentReminderID", 0));
        }
    }

    @Test
    public void repeatsStopAfterTheSetNumberOfTimes() throws Exception {
        // With two alert times, the first firing schedules one repeat and the second firing is the
        // last.
        PreferencesAccessor.setRepeatingAlertTimes(app, 2);
        fire(scheduledReminder(now + 3 * HOUR, 15));
        fire(reminderAlarms().get(0));
        assertNotNull(posted());
        assertTrue(reminderAlarms().isEmpty());
        // Once the repeats run out, the event's stored row is deleted as well.
        assertEquals(0, new CalendarEventDaoService(app).getAll().size());
    }

    @Test
    public void anAlarmPastItsTimeLimitIsCancelledUnshown() throws Exception {
        Intent alarm = scheduledReminder(now + 3 * HOUR, 15);
        // It has been ringing for 20 minutes: its stored row and its repeat carry that start.
        CalendarEventDaoService stored = new CalendarEventDaoService(app);
        CalendarEventEntity ringing = stored.getAll().get(0);
        ringing.alarmStartTime = now - 20 * MINUTE;
        stored.updateEntity(ringing);
        // The fired intent carries the same start as the stored row, and an alert count of 1, so
        // it reads as a repeat that is already ringing.
        alarm.putExtra("AlarmStartTime", ringing.alarmStartTime).putExtra("CURRENT_REMINDER_NB_ALERTS", 1);
        fire(alarm);
        assertNull(posted());
        assertTrue(reminderAlarms().isEmpty());
    }

    @Test
    public void inQuietHoursTheAlarmWaitsForTheirEnd() {
        Intent alarm = scheduledReminder(now + 3 * HOUR, 15);
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Quiet hours run from this hour at :00 to two hours later at :30. At 23:10 that is 23:00
        // to 01:30, with the end hour wrapped by % 24.
        PreferencesAccessor.setQuietHours(app, new int[] {hour, 0, (hour + 2) % 24, 30});
        fire(alarm);
        Calendar end = Calendar.getInstance();
        // When the end hour wraps past midnight, the expected wake-up moves to the next day.
        end.add(Calendar.DAY_OF_YEAR, hour + 2 >= 24 ? 1 : 0);
        end.set(Calendar.HOUR_OF_DAY, (hour + 2) % 24);
        end.set(Calendar.MINUTE, 30);
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long wake = shadowOf(alarms).getScheduledAlarms().get(0).triggerAtTime;
        // The times are compared in whole minutes, because end keeps the current seconds and
        // milliseconds.
        assertEquals(end.getTimeInMillis() / MINUTE, wake / MINUTE);
        assertNull("silent in quiet hours", posted().sound);
    }

    @Test
    public void whenNudnikIsOffTheAlarmIsCancelled() {
        Intent alarm = scheduledReminder(now + 3 * HOUR, 15);
        PreferencesAccessor.setNudnikOn(app, false);
        fire(alarm);
        assertNull(posted());
        assertTrue(reminderAlarms().isEmpty());
    }

    @Test
    public void aOneShotAlarmDoesNotRepeat() {
        prefs().edit().putString(app.getString(R.string.nudink_alarm_settings), PreferencesAccessor.ONE_SHOT_ALARM).commit();
        fire(scheduledReminder(now + 3 * HOUR, 15));
        assertNotNull(posted());
        assertTrue(reminderAlarms().isEmpty());
    }

    @Test
    public void soundAndVibrationWaitWhileACallIsOn() {
        Intent alarm = scheduledReminder(now + 3 * HOUR, 15);
        // This is the broadcast the system sends when a call goes off hook; it sets the shared
        // static PHONE_STATE.
        new VelnoVikPhoneStateListener().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, VelnoVikPhoneStateListener.PHONE_STATE);
        fire(alarm);
        assertNull(posted().sound);
        // new long[1] is {0}, a pattern with no vibration.
        assertTrue(Arrays.equals(new long[1], posted().vibrate));

        // With notify-during-calls on, the repeat set by the first firing has a sound even though
        // the call is still on.
        prefs().edit().putBoolean(app.getString(R.string.nudnik_notify_during_calls_key), true).commit();
        fire(reminderAlarms().get(0));
        assertNotNull(posted().sound);

        new VelnoVikPhoneStateListener().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(TelephonyManager.CALL_STATE_IDLE, VelnoVikPhoneStateListener.PHONE_STATE);
    }
}
