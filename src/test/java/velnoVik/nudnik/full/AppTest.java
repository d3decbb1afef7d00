package velnoVik.nudnik.full;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import velnoVik.nudnik.full.persistence.primitives.DBManager;
import velnoVik.nudnik.full.receivers.ExtendedRepeatingAlarm;
import velnoVik.nudnik.full.receivers.VelnoVikPhoneStateListener;
import velnoVik.nudnik.full.tools.KeyAppChecker;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.stubs.CalendarProviderStub;
import velnoVik.nudnik.stubs.ContactsProviderStub;

/**
 * A fresh phone for each test: the app's statics as at first start (Robolectric keeps them between
 * tests), the calendar and contacts stand-ins, and a mounted SD card.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final long MINUTE = 60_000L;
    protected static final long HOUR = 60 * MINUTE;

    protected Application app;
    protected CalendarProviderStub calendar;
    protected ContactsProviderStub contacts;

    @Before
    public void freshPhone() {
        ReflectionHelpers.setStaticField(DBManager.class, "_context", null);
        ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DBManager.class, "sgMobileDB", null);
        KeyAppChecker.IS_FULL_VERSION = null;
        NudnikTools.ExitApplication = false;
        NudnikTools.RenotifyUpComingEvent = false;
        NudnikTools.RenotifyQuietHours = false;
        NudnikTools.exchangeCounter = 0;
        VelnoVikPhoneStateListener.PHONE_STATE = TelephonyManager.CALL_STATE_IDLE;
        app = RuntimeEnvironment.getApplication();
        calendar = CalendarProviderStub.install();
        contacts = ContactsProviderStub.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The host's clock starts at 1970; a phone's reads the date (the pickers start there).
        SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
    }

    /** The day header over tomorrow's reminders: the app compares days of the year, so on 31 December it is the date. */
    protected static String tomorrowHeader(long time) {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.DAY_OF_YEAR) < today.getActualMaximum(Calendar.DAY_OF_YEAR)
                ? "Tomorrow:" : android.text.format.DateFormat.format("E, dd MMM:", time).toString();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("PrefsFile", 0);
    }

    /** The reminder alarms set in the AlarmManager (the intents ExtendedRepeatingAlarm gets). */
    protected List<Intent> reminderAlarms() {
        List<Intent> reminders = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm :
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(ExtendedRepeatingAlarm.class.getName())) {
                reminders.add(intent);
            }
        }
        return reminders;
    }

    /** Runs a service as the system does for this intent: created, then started. */
    protected <T extends Service> T runService(Class<T> service, Intent intent) {
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    /** A calendar "Work" (id 1) holding this event with a popup reminder; returns the event id. */
    protected int addEvent(String title, long start, int reminderMinutes) {
        if (calendar.query(Uri.parse("content://com.android.calendar/calendars"), null, null, null, null).getCount() == 0) {
            ContentValues work = new ContentValues();
            work.put("calendar_displayName", "Work");
            work.put("calendar_color", 0xFF3366CC);
            calendar.insert(Uri.parse("content://com.android.calendar/calendars"), work);
        }
        ContentValues event = new ContentValues();
        event.put("calendar_id", 1);
        event.put("title", title);
        event.put("dtstart", start);
        event.put("dtend", start + HOUR);
        event.put("hasAlarm", 1);
        int id = (int) Long.parseLong(calendar.insert(Uri.parse("content://com.android.calendar/events"), event)
                .getLastPathSegment());
        ContentValues reminder = new ContentValues();
        reminder.put("event_id", id);
        reminder.put("minutes", reminderMinutes);
        reminder.put("method", 1);
        calendar.insert(Uri.parse("content://com.android.calendar/reminders"), reminder);
        return id;
    }
}
