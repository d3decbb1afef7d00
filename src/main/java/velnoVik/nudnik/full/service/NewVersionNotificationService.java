/*
 * Runs once per start to detect an app upgrade and bring stored reminders forward. onCreate turns
 * the app's on flag off and compares the installed version code with the last known one saved in
 * preferences. On a mismatch it runs one migration step, chosen by that saved version, and then
 * posts a status bar note about the new version, which also saves the new version code. The on
 * flag is turned back on and the service stops itself in the same call, whether or not any step
 * failed.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.NudnikHelpTabScreen;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.OLDCalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.persistence.OLDCalendarEventDao;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.persistence.primitives.DBManager;
import velnoVik.nudnik.full.tools.KeyAppChecker;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;
import velnoVik.nudnik.full.tools.PreferencesManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.logging.Level;

public class NewVersionNotificationService extends Service {

	Context context;
	/**
	 * Package info read in onCreate; setVersionNotification fetches the package info again into
	 * its own local variable instead of reading this field.
	 */
	PackageInfo pi;

	CalendarEventEntity currentCalendarEvent = null;

	@Override
	public void onCreate() {
		boolean isNewVersion = false;
		context = getApplicationContext();
		NudnikTools.logToFile("Service started", "NewVersionService",
				Level.INFO, context);
		PreferencesManager.LoadPreferencesIfNeeded(context, "PrefsFile");
		NudnikTools.RenotifyUpComingEvent = true;
		// Held off while migration runs and set back on at the end of onCreate, even after a
		// caught exception; RepeatingAlarmService cancels any alarm that fires while this flag is
		// off.
		PreferencesAccessor.setNudnikOn(context, false);
		try {
			// Cleared on every start, whether or not the version changed.
			PreferencesAccessor.setNotifiedTrialVersionEnded(context, false);

			PackageManager pm = getPackageManager();
			pi = pm.getPackageInfo(getPackageName(), 0);
			NudnikTools.logToFile("Current version is: " + pi.versionCode,
					"NewVersionService", Level.INFO, context);
			NudnikTools.logToFile(
					"Last installed version is: "
							+ PreferencesAccessor.getLastKnownVersion(context),
					"NewVersionService - Migration", Level.INFO, context);
			// Any difference counts as new, so an installed version code lower than the saved one
			// also triggers migration and the notification.
			if (pi.versionCode != PreferencesAccessor
					.getLastKnownVersion(context)) {
				isNewVersion = true;
			}

			// The last known version is stored only at the end of setVersionNotification, so if
			// the migration or that step fails, this block runs again on the next start.
			if (isNewVersion) {
				migrateIfNecessary();
				setVersionNotification();
			}
			// Skipped when any earlier step in this try block throws, since control jumps straight
			// to the catch.
			KeyAppChecker.IsKeyAppInstalled(context);

		} catch (Exception e) {
			// Exceptions are only logged; the flag is still turned back on and the service still
			// stops.
			NudnikTools.logToFile(e.getMessage(), "NewVersionService",
					Level.SEVERE, context);
		}

		PreferencesAccessor.setNudnikOn(context, true);
		stopSelf();
	}

	/**
	 * Returning null means the service can be started but not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Only one branch runs, picked from the saved version: 300 runs only migrateFrom364, 4060 runs
	 * migrateFrom4060, 4100 runs migrateFrom4200, and 4200 or higher runs nothing. Only the 4200
	 * step rethrows a DBException to onCreate; the 4060 step catches every exception and the 364
	 * step catches DBException.
	 */
	private void migrateIfNecessary() throws DBException {
		if (PreferencesAccessor.getLastKnownVersion(context) < 364) {
			migrateFrom364();
		} else if (PreferencesAccessor.getLastKnownVersion(context) <= 4060) {
			migrateFrom4060();
		} else if (PreferencesAccessor.getLastKnownVersion(context) < 4200) {
			migrateFrom4200();
		}

	}

	/**
	 * Adds two columns to CalendarEventEntity through DBManager.alterTable: alarmDays, which
	 * defaults to 0, and objectID, which defaults to -1.
	 */
	private void migrateFrom4200() throws DBException {

		NudnikTools.logToFile("Migration is needed - 4200",
				"NewVersionService - Migration", Level.INFO, context);

		// If the first alterTable throws, the objectID column is not added either, and the
		// failure goes on to onCreate, so the version is not recorded.
		try {
			String TableName = "CalendarEventEntity";
			String ColumnName = "alarmDays";
			String ColumnType = "INTEGER";
			String Default = "0";

			DBManager.getInstance(context).alterTable(TableName, ColumnName,
					ColumnType, Default);

			ColumnName = "objectID";
			ColumnType = "Long";
			Default = "-1";

			DBManager.getInstance(context).alterTable(TableName, ColumnName,
					ColumnType, Default);

			NudnikTools.logToFile("Done", "NewVersionService - Migration",
					Level.FINE, context);

		} catch (DBException e) {
			NudnikTools.logToFile(e.getMessage(),
					"NewVersionService - Migration", Level.SEVERE, context);
			throw e;
		}

	}

	/**
	 * Events titled "Don't forget to..." get their alarm cancelled and their row deleted, then are
	 * rescheduled under eventID TaskEntity.DONT_FORGET_TO_ID.
	 */
	private void migrateFrom4060() {

		NudnikTools.logToFile("Migration is needed - 4060",
				"NewVersionService - Migration", Level.INFO, context);

		try {
			CalendarEventDaoService calendarEventDao = new CalendarEventDaoService(
					context);
			ArrayList<CalendarEventEntity> calendarEventEntities = calendarEventDao
					.getAll();
			if (calendarEventEntities != null
					&& calendarEventEntities.size() != 0) {
				int eventsSize = calendarEventEntities.size();
				NudnikTools.logToFile("found " + eventsSize
						+ " events in database",
						"NewVersionService - Migration", Level.INFO, context);
				for (int j = 0; j < eventsSize; j++) {
					// The title must start with exactly this text, including the three dots.
					if (calendarEventEntities.get(j).getTitle()
							.startsWith("Don't forget to...")) {
						NudnikTools.logToFile("cancel reminder and reset ID: "
								+ calendarEventEntities.get(j).getTitle(),
								"StartupService", Level.INFO, context);

						// The alarm is cancelled and the row deleted while the entity still has
						// its old eventID. The same object is then given the new ID and
						// rescheduled at its stored alarmStartTime.
						NudnikTools.cancelAlarm(context,
								calendarEventEntities.get(j));
						calendarEventDao.deleteEntity(calendarEventEntities
								.get(j));
						// RepeatingAlarmService notifies events with eventID DONT_FORGET_TO_ID
						// without looking them up in the calendar.
						calendarEventEntities.get(j).setEventID(TaskEntity.DONT_FORGET_TO_ID);
						NudnikTools.scheduelAlarm(calendarEventEntities.get(j)
								.alarmStartTime,
								calendarEventEntities.get(j),
								getApplicationContext());
					}
				}
			} else {
				NudnikTools.logToFile("no events found in database",
						"NewVersionService - Migration", Level.INFO, context);
			}
		} catch (Exception e) {
			// Every failure, even one partway through the list, is only logged, so onCreate still
			// shows the notification and saves the new version; events after the failing one stay
			// as they were.
			NudnikTools.logToFile(e.getMessage(),
					"NewVersionService - Migration", Level.SEVERE, context);
		}

	}

	/**
	 * Migrate reminders to new version
	 */
	private void migrateFrom364() {

		NudnikTools.logToFile("Migration is needed - 364",
				"NewVersionService - Migration", Level.INFO, context);

		try {
			// Get all old Nudnik Calendar Events and reschedule them:
			OLDCalendarEventDao calendarEventDao = new OLDCalendarEventDao(
					context);
			// All rows are read into this list before the table is dropped, and the list held in
			// memory is what gets rescheduled below.
			ArrayList<OLDCalendarEventEntity> oldCalendarEvents = calendarEventDao
					.getAll();

			NudnikTools.logToFile("Retrieved " + oldCalendarEvents.size()
					+ " reminders from Nudnik DB",
					"NewVersionService - Migration", Level.FINE,context);

			calendarEventDao.dropTable();
			NudnikTools.logToFile("Old Table Dropped",
					"NewVersionService - Migration", Level.FINE,context);

			NudnikTools.logToFile("New Table created",
					"NewVersionService - Migration", Level.FINE,context);

			for (OLDCalendarEventEntity calEntity : oldCalendarEvents) {

				NudnikTools.logToFile("Presisting " + calEntity.title,
						"NewVersionService - Migration", Level.FINE,context);

				CalendarEventEntity newCalEntity = new CalendarEventEntity();

				newCalEntity.eventBegin = calEntity.eventBegin;
				newCalEntity.title = calEntity.title;
				newCalEntity.eventCalendarId = calEntity.eventCalendarId;
				newCalEntity.eventDesc = calEntity.eventDesc;
				newCalEntity.eventID = calEntity.eventID;
				newCalEntity.eventEnd = calEntity.eventEnd;
				newCalEntity.eventLocation = calEntity.eventLocation;
				newCalEntity.eventReminderMinutes = calEntity.eventReminderMinutes;

				newCalEntity.alarmStartTime = calEntity.alarmStartTime;
				newCalEntity.snooze = calEntity.snooze;
				// Starting at 0 means that, when the alarm fires, RepeatingAlarmService looks the
				// event up in the calendar again unless it is snoozed or has a special eventID.
				newCalEntity.numAlerts = 0;

				NudnikTools.scheduelAlarm(newCalEntity.alarmStartTime,
						newCalEntity, getApplicationContext());

			}
			NudnikTools.logToFile("Done", "NewVersionService - Migration",
					Level.FINE,context);

		} catch (DBException e) {
			NudnikTools.logToFile(e.getMessage(),
					"NewVersionService - Migration", Level.SEVERE, context);
		}

	}

	/**
	 * Show the new version note as a status bar notification
	 */
	private void setVersionNotification() {
		NudnikTools.logToFile("Notifying about new version",
				"NewVersionService - Notification", Level.INFO, context);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNM = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.nudnik_icon_back;
		CharSequence tickerText = getString(R.string.new_version_notif_text);
		// A when of 0 gives the notification a timestamp of zero instead of the current time.
		long when = 0;

		CharSequence contentTitle = getString(R.string.new_version_notif_title);
		CharSequence contentText = tickerText;

		Intent notificationIntent = new Intent(context,
				NudnikHelpTabScreen.class);
		notificationIntent.putExtra("SelectWhatsNew", true);
		// Request code 0 with flags 0 means a repeat call gets back a matching existing
		// PendingIntent instead of a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		Notification notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);

		// Zero LED timings, a one-element vibrate pattern holding 0 and no sound keep the
		// notification quiet.
		notification.ledOnMS = 0;
		notification.ledOffMS = 0;
		notification.vibrate = new long[1];
		notification.sound = null;

		// Failures in this block are logged and swallowed here, so onCreate never sees them.
		try {

			mNM.notify(NudnikTools.NEW_VERSION_NOTIF_ID, notification);

			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			int version = pi.versionCode;
			PreferencesAccessor.setLastKnownVersion(context, version);
		} catch (Exception e) {
			NudnikTools.logToFile(e.getMessage(),
					"NewVersionService - Notification", Level.SEVERE, context);

		}
	}
}
