/*
 * Checks the app's background work. This covers the scan that hands off to
 * UpcomingEventsLookerService and its ongoing notification, and boot through StartupReceiver and
 * StartupService. It also covers upgrades through PackageChangeReceiver and
 * NewVersionNotificationService, and holding back the stock calendar's reminder broadcast. Each
 * test sets up events, stored entities, preferences or a table, runs the receivers and services
 * directly, then reads back notifications, alarms, stored rows and preferences.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import velnoVik.nudnik.full.gui.NudnikHelpTabScreen;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.persistence.primitives.DbConst;
import velnoVik.nudnik.full.receivers.PackageChangeReceiver;
import velnoVik.nudnik.full.receivers.StartupReceiver;
import velnoVik.nudnik.full.receivers.StockCalendarAlarmReceiver;
import velnoVik.nudnik.full.service.CalendarEventDaoService;
import velnoVik.nudnik.full.service.EventsLookerService;
import velnoVik.nudnik.full.service.NewVersionNotificationService;
import velnoVik.nudnik.full.service.StartupService;
import velnoVik.nudnik.full.service.UpcomingEventsLookerService;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

public class BackgroundTest extends AppTest {

    private final long now = Calendar.getInstance().getTimeInMillis();

    /**
     * This is null when nothing is posted under that id, which the quiet-mode and upgrade tests
     * rely on.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private void scanAndShowUpcoming() {
        // Started services are cleared first, so the next one read is the one the scan starts.
        shadowOf(app).clearStartedServices();
        runService(EventsLookerService.class, new Intent(app, EventsLookerService.class));
        Intent upcoming = shadowOf(app).getNextStartedService();
        assertEquals(UpcomingEventsLookerService.class.getName(), upcoming.getComponent().getClassName());
        runService(UpcomingEventsLookerService.class, upcoming);
    }

    @Test
    public void ongoingNotificationShowsTheNextReminderWithItsCount() {
        // Two events have the same start and reminder, so the title counts both and the text names
        // Dentist, the first one added.
        addEvent("Dentist", now + 3 * HOUR, 15);
        addEvent("Call Bob", now + 3 * HOUR, 15);
        scanAndShowUpcoming();
        Notification next = notification(NudnikTools.UPCOMING_EVENT_NOTIF_ID);
        // FLAG_ONGOING_EVENT keeps the user from clearing the notification.
        assertTrue((next.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Next reminder (2 Events)", shadowOf(next).getContentTitle().toString());
        assertEquals("Dentist", shadowOf(next).getContentText().toString());
    }

    @Test
    public void ongoingNotificationTellsOfQuietModeAndClearsWhenOff() {
        addEvent("Dentist", now + 3 * HOUR, 15);
        scanAndShowUpcoming();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Quiet hours from this hour at :00 to the next hour at :00 always include the current
        // time. At 23:xx the end wraps to hour 0.
        PreferencesAccessor.setQuietHours(app, new int[] {hour, 0, (hour + 1) % 24, 0});
        // The static flag is raised before the service runs again; AppTest resets it to false for
        // every test.
        NudnikTools.RenotifyQuietHours = true;
        runService(UpcomingEventsLookerService.class, new Intent(app, UpcomingEventsLookerService.class));
        // In quiet hours the upcoming-event notification is removed and the quiet-mode one is
        // posted instead.
        assertNull(notification(NudnikTools.UPCOMING_EVENT_NOTIF_ID));
        assertEquals("Nudnik is in quiet hours",
                shadowOf(notification(NudnikTools.IN_QUIET_MODE_NOTIF_ID)).getContentTitle().toString());

        PreferencesAccessor.setNudnikOn(app, false);
        runService(UpcomingEventsLookerService.class, new Intent(app, UpcomingEventsLookerService.class));
        assertNull(notification(NudnikTools.IN_QUIET_MODE_NOTIF_ID));
        assertNull(notification(NudnikTools.UPCOMING_EVENT_NOTIF_ID));
    }

    @Test
    public void bootKeepsSnoozesDropsOtherStoredRemindersAndRestartsTheLooker() throws Exception {
        // The EULA is marked accepted in the preference file and key that Eula uses, which the
        // boot path reads.
        app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
        CalendarEventEntity snoozed = new CalendarEventEntity(7, "Snoozed", now + HOUR, now + 2 * HOUR, 10, "", 1, "", app);
        snoozed.snooze = true;
        NudnikTools.scheduelAlarm(snoozed.getAlarmStartTime(), snoozed, app);
        CalendarEventEntity plain = new CalendarEventEntity(8, "Plain", now + HOUR, now + 2 * HOUR, 10, "", 1, "", app);
        NudnikTools.scheduelAlarm(plain.getAlarmStartTime(), plain, app);
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        while (shadowOf(alarms).getNextScheduledAlarm() != null) {
            // the phone restarts: its alarms are gone
        }

        new StartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent startup = shadowOf(app).getNextStartedService();
        assertEquals(StartupService.class.getName(), startup.getComponent().getClassName());
        // Running StartupService drops the plain stored reminder and keeps and reschedules the
        // snoozed one.
        runService(StartupService.class, startup);
        List<CalendarEventEntity> stored = new CalendarEventDaoService(app).getAll();
        assertEquals(1, stored.size());
        assertEquals("Snoozed", stored.get(0).getTitle());
        List<Intent> reminders = reminderAlarms();
        assertEquals(1, reminders.size());
        assertEquals("Snoozed", reminders.get(0).getStringExtra("CurrentReminderTitle"));
        // There are two alarms in all. One is the snoozed reminder; the other goes to a receiver
        // other than ExtendedRepeatingAlarm, so reminderAlarms leaves it out.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void upgradeOfThisPackageNotifiesWhatIsNewOnce() {
        // Another package's replacement starts nothing, while the same broadcast naming this
        // package starts the what's-new service.
        new PackageChangeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")));
        assertNull(shadowOf(app).getNextStartedService());
        new PackageChangeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:velnoVik.nudnik")));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NewVersionNotificationService.class.getName(), service.getComponent().getClassName());
        runService(NewVersionNotificationService.class, service);

        Notification whatsNew = notification(NudnikTools.NEW_VERSION_NOTIF_ID);
        // Tapping the notification opens the help screen, with the what's-new tab chosen by the
        // SELEC_WHATS_NEW extra.
        Intent opens = shadowOf(whatsNew.contentIntent).getSavedIntent();
        assertEquals(NudnikHelpTabScreen.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra(NudnikHelpTabScreen.SELEC_WHATS_NEW, false));
        assertEquals(4200, PreferencesAccessor.getLastKnownVersion(app));
        assertTrue(PreferencesAccessor.isNudnikOn(app));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After the first run has stored 4200, a second run posts nothing, so what's new is shown
        // once.
        runService(NewVersionNotificationService.class, service);
        assertNull(notification(NudnikTools.NEW_VERSION_NOTIF_ID));
    }

    @Test
    public void upgradeFromBefore4060MovesOldTaskRemindersToTheirOwnId() throws Exception {
        PreferencesAccessor.setLastKnownVersion(app, 4000);
        // The entity is stored with event id -1, and the upgrade from 4000 is expected to change
        // it to -1000.
        CalendarEventEntity old = new CalendarEventEntity(12, "Don't forget to...water", now + HOUR, now + HOUR, 0, "", -1, "", app);
        NudnikTools.scheduelAlarm(old.getAlarmStartTime(), old, app);
        runService(NewVersionNotificationService.class, new Intent(app, NewVersionNotificationService.class));
        List<CalendarEventEntity> stored = new CalendarEventDaoService(app).getAll();
        assertEquals(1, stored.size());
        assertEquals(-1000, stored.get(0).getEventID());
    }

    @Test
    public void upgradeFromBefore4200AddsTheNewColumnsAndIsTriedAgainAfterAFailure() {
        // From 4100 the upgrade must add columns. The first run finds no table, so the version
        // stays at 4100 and the next run tries again.
        PreferencesAccessor.setLastKnownVersion(app, 4100);
        Intent upgrade = new Intent(app, NewVersionNotificationService.class);
        runService(NewVersionNotificationService.class, upgrade);
        assertEquals("no table to add them to", 4100, PreferencesAccessor.getLastKnownVersion(app));

        SQLiteDatabase db = app.openOrCreateDatabase(DbConst.DB_NAME, 0, null);
        // This minimal table has only id and title; the second run adds the missing columns and
        // stores 4200.
        db.execSQL("CREATE TABLE CalendarEventEntity (id Integer primary key autoincrement, title String)");
        runService(NewVersionNotificationService.class, upgrade);
        assertEquals(4200, PreferencesAccessor.getLastKnownVersion(app));
        Map<String, String> types = new HashMap<>();
        Cursor columns = db.rawQuery("PRAGMA table_info(CalendarEventEntity)", null);
        while (columns.moveToNext()) {
            types.put(columns.getString(1), columns.getString(2));
        }
        columns.close();
        // The declared types are checked as written: alarmDays as INTEGER and objectID as Long.
        assertEquals("INTEGER", types.get("alarmDays"));
        assertEquals("Long", types.get("objectID"));
    }

    @Test
    public void stockCalendarAlarmIsSuppressedWhileNudnikIsOn() {
        // A one-element array lets the anonymous receiver count calls, because a local it captures
        // must be effectively final.
        final int[] stockAlarms = {0};
        // Robolectric drops the data and priority of manifest filters, so the two receivers are
        // registered as the manifest and the stock calendar app declare them.
        app.registerReceiver(new StockCalendarAlarmReceiver(), calendarReminders(999));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stockAlarms[0]++;
            }
        }, calendarReminders(0));
        // As an ordered broadcast, this reaches the priority-999 receiver first, and while Nudnik
        // is on the receiver at 0 never gets it.
        Intent reminder = new Intent("android.intent.action.EVENT_REMINDER", Uri.parse("content://com.android.calendar/1"));
        app.sendOrderedBroadcast(reminder, null);
        // Ordered broadcasts are delivered on the main looper, so the looper is idled before
        // counting.
        ShadowLooper.idleMainLooper();
        assertEquals(0, stockAlarms[0]);

        // With Nudnik off, the same broadcast reaches the stock receiver and the count rises to 1.
        PreferencesAccessor.setNudnikOn(app, false);
        app.sendOrderedBroadcast(reminder, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, stockAlarms[0]);
    }

    private static IntentFilter calendarReminders(int priority) {
        IntentFilter filter = new IntentFilter("android.intent.action.EVENT_REMINDER");
        filter.addDataScheme("content");
        filter.addDataAuthority("com.android.calendar", null);
        filter.setPriority(priority);
        return filter;
    }
}
