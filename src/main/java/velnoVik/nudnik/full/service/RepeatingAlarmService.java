package velnoVik.nudnik.full.service;

import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.providers.NudnikCalendarProvider;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;
import java.util.logging.Level;

/**
 * Service that wakes up because of an alarm and set a new alarm if needed, for
 * repeating reminders.
 */
public class RepeatingAlarmService extends Service {

	Context context;

	CalendarEventEntity currentCalendarEvent = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = getApplicationContext();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		context = getApplicationContext();

		NudnikTools.logToFile("Service started", "RepeatingAlarmService",
				Level.INFO, context);

		// A null intent carries no reminder, so the service just stops.
		if (intent != null) {

			currentCalendarEvent = new CalendarEventEntity();
			currentCalendarEvent.loadReminderFromIntent(intent.getExtras());
			NudnikTools.logToFile("Notification request for event:"
					+ currentCalendarEvent.title,
					"RepeatingAlarmService", Level.FINE, context);

			boolean shouldIgnoreReminder = NudnikTools
					.isCalendarReminderShouldBeIgnored(context,
							currentCalendarEvent);
			if (shouldIgnoreReminder) {
				NudnikTools.toggleIgnoreEvent(context, currentCalendarEvent);
			}

			// The alarm is cancelled when Nudnik is off, when the reminder is no longer in the
			// database, or when it is marked to be ignored.
			if (!PreferencesAccessor.isNudnikOn(context)
					|| !NudnikTools.isAlarmPresentInDB(context,
							currentCalendarEvent) || shouldIgnoreReminder) {
				NudnikTools.logToFile(
						"Alarm has been cancelled or Nudnik is not ON",
						"RepeatingAlarmService", Level.INFO, context);

				NudnikTools.cancelAlarm(context, currentCalendarEvent);
			} else {
				NudnikTools.logToFile("Notifying and resetting alarm",
						"RepeatingAlarmService", Level.FINE, context);

				// Snoozed, special or already notified reminders are not looked up in the calendar
				if (currentCalendarEvent.isSnooze()
						|| currentCalendarEvent.getEventID() == TaskEntity.DONT_FORGET_TO_CALL_ID
						|| currentCalendarEvent.getEventID() == TaskEntity.DONT_FORGET_TO_ID
						|| currentCalendarEvent.numAlerts > 0) {

					continueWithNotification();
				} else {
					CalendarEventEntity calEntity = (new NudnikCalendarProvider())
							.getEventInCalendarDB(context,
									currentCalendarEvent);
					if (null == calEntity) {
						NudnikTools
								.logToFile(
										"Reminder wasn't found in the calendar database - don't notify",
										"RepeatingAlarmService", Level.INFO,
										context);
						NudnikTools.cancelAlarm(context, currentCalendarEvent);
					} else {
						// From here on the calendar's copy of the event is notified and
						// rescheduled.
						currentCalendarEvent = calEntity;
						continueWithNotification();
					}
				}
			}
		}
		stopSelf();
	}

	/**
	 * Evaluate and start the notification, set another alarm if necessary
	 */
	private void continueWithNotification() {
		// Incremented before the checks below, so the limit counts this alert. Quiet hours take
		// precedence over the repeat setting.
		currentCalendarEvent.numAlerts = currentCalendarEvent.numAlerts + 1;
		startNotificationService(currentCalendarEvent);

		if (NudnikTools.isInQuietHours(context)) {
			resetRepeatingAlarmToAfterQuietHours(currentCalendarEvent);
		} else if (PreferencesAccessor.isRepeatingAlarm(context)
				&& !isPassedNumberOfAlertTimes(currentCalendarEvent)
				&& !currentCalendarEvent.isAlarmPassedTimeLimit(context)) {
			resetRepeatingAlarm(currentCalendarEvent);
		} else {
			NudnikTools.cancelAlarm(context, currentCalendarEvent);
		}
	}

	/**
	 * Start the appropriate notification handler
	 * 
	 * @param calendarEvent
	 *            A reminder to notify the user about. Assume not null, Title
	 *            and eventID not null
	 */
	private void startNotificationService(CalendarEventEntity calendarEvent) {
		Intent notificationIntent = calendarEvent
				.sendReminderToIntentNoFlags(context,
						StandardNotification.class);
		context.startService(notificationIntent);
	}

	/**
	 * Check if number of repeating alert for this event reached the limitation
	 * 
	 * @param calendarEvent
	 *            Event to check
	 * @return True if the number of alert times reached the limitation
	 */
	private boolean isPassedNumberOfAlertTimes(
			CalendarEventEntity calendarEvent) {
		int nbTimes = PreferencesAccessor.getRepeatingAlertTimes(context);
		// A limit of 0 or less means no limit. With a limit of 3, the third alert returns true and
		// the alarm is cancelled.
		return nbTimes > 0 && calendarEvent.getNumAlerts() >= nbTimes;
	}

	/**
	 * Create a regular repeating alarm
	 * 
	 * @param calendarEvent
	 *            Alarm is set according to this event
	 */
	private void resetRepeatingAlarm(CalendarEventEntity calendarEvent) {
		// The interval counts from now, not from the previous alarm time.
		Long interval = PreferencesAccessor.getRepeatingAlarmInterval(context);
		long when = Calendar.getInstance().getTimeInMillis() + interval;
		NudnikTools.scheduelAlarm(when, calendarEvent, context, false);
	}

	/**
	 * Create a repeating alarm that will be set after quiet hours
	 * 
	 * @param calendarEvent
	 *            Alarm is set according to this event
	 */
	private void resetRepeatingAlarmToAfterQuietHours(
			CalendarEventEntity calendarEvent) {
		int[] quietHoursTime = PreferencesAccessor.getQuietHours(context);
		Calendar cNow = Calendar.getInstance();
		int nowHH = cNow.get(Calendar.HOUR_OF_DAY);
		int nowMM = cNow.get(Calendar.MINUTE);

		// Indices 2 and 3 give the hour and minute to wake at. At 23:50 with a target of 07:15,
		// hourDiff is -16+24=8. minDiff is 15-50=-35, which becomes 7 hours and 25 minutes.
		// Seconds of now are kept.
		int hourDiff = quietHoursTime[2] - nowHH;
		if (hourDiff < 0) {
			hourDiff += 24;
		}

		int minDiff = quietHoursTime[3] - nowMM;
		if (minDiff < 0) {
			hourDiff--;
			minDiff += 60;
		}

		long when = cNow.getTimeInMillis() + hourDiff * 60 * 60 * 1000L
				+ minDiff * 60 * 1000L;
		NudnikTools.scheduelAlarm(when, calendarEvent, context);
	}
}
