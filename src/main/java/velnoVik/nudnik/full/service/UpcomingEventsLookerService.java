/*
 * Keeps up to two ongoing status-bar notifications in step with the current state, then stops
 * itself: one for the next reminder and one saying quiet hours are on. setNotifications chooses by
 * state. Outside quiet hours with Nudnik on, it clears the quiet-hours entry and shows the
 * earliest reminder with a count of those due at the same time. With Nudnik off it clears both,
 * and in quiet hours it clears the upcoming entry and shows the quiet-hours one. The static
 * Renotify flags in NudnikTools are shared state: a set call posts only while its flag is true and
 * then clears it, and each clear re-arms it.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.NudnikMainTabScreen;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

public class UpcomingEventsLookerService extends Service {

	CalendarEventEntity currentCalendarEvent = null;
	Context context;

	@Override
	public void onCreate() {
		context = this.getApplicationContext();

		setNotifications();
		stopSelf();
	}

	private void setNotifications() {
		if (!NudnikTools.isInQuietHours(context) && PreferencesAccessor.isNudnikOn(context)) {
			clearOngoingQuietHours();
			List<CalendarEventEntity> calendarEventsList = null;
			try {
				CalendarEventDaoService calendarEventDaoService = new CalendarEventDaoService(context);
				// Index 0 is taken as the next reminder, relying on this ordering from the current
				// time.
				calendarEventsList = calendarEventDaoService
						.getOrderedReminders(Calendar.getInstance().getTimeInMillis());
			} catch (DBException e) {
				NudnikTools.logToFile("Error getting events. e=" + e.getMessage(), "UpcomingEventsLookerService",
						Level.INFO, context);
				// On error both notifications are removed, so no stale entry stays in the status
				// bar.
				clearOngoingUpcomingEvent();
				clearOngoingQuietHours();
				return;
			}

			if (calendarEventsList.size() > 0) {
				CalendarEventEntity calendarEventEntity = calendarEventsList.get(0);
				int i = 1;
				CalendarEventEntity nextCalendarEventEntity;
				int size = calendarEventsList.size();
				// i ends at the first reminder whose alarm is after the first one's, which equals
				// how many share the earliest alarm. Example: alarms at 9:00, 9:00 and 10:00 give
				// i = 2; if none is later, i = size.
				for (; i < size;) {
					nextCalendarEventEntity = calendarEventsList.get(i);
					if (nextCalendarEventEntity.isAlarmAfter(calendarEventEntity)) {
						break;
					} else {
						i++;
					}
				}
				setOnGoingToNextReminder(calendarEventEntity, i);
			} else {
				clearOngoingUpcomingEvent();
			}

		} else if (!PreferencesAccessor.isNudnikOn(context)) {
			// With Nudnik off both entries are removed, and their flags re-armed for when it is
			// turned on again.
			clearOngoingUpcomingEvent();
			clearOngoingQuietHours();
			NudnikTools.logToFile("nudnik is not on", "EventLookerService", Level.INFO, context);
		} else {
			clearOngoingUpcomingEvent();
			setOnGoingToQuietMode();
		}

	}

	/**
	 * IN_QUIET_MODE_NOTIF_ID is quiet mode and UPCOMING_EVENT_NOTIF_ID the next event. Clearing
	 * re-arms the Renotify flag so the next set posts again.
	 */
	private void clearOngoingQuietHours() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NudnikTools.IN_QUIET_MODE_NOTIF_ID);
		NudnikTools.RenotifyQuietHours = true;
	}

	private void clearOngoingUpcomingEvent() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NudnikTools.UPCOMING_EVENT_NOTIF_ID);
		NudnikTools.RenotifyUpComingEvent = true;
	}

	private void setOnGoingToNextReminder(CalendarEventEntity currentCalendarEventEntity, int numberOfEvents) {

		if (NudnikTools.RenotifyUpComingEvent) {
			/**
			 * reset RenotifyUpComingEvent so we won't get notified again.
			 */
			NudnikTools.RenotifyUpComingEvent = false;

			NudnikTools.logToFile("Notification for " + currentCalendarEventEntity.getTitle(),
					"StandardNotification - On Going ", Level.INFO, context);
			PendingIntent contentIntent = null;
			String alarmMessage = "";
			String alarmTitle = context.getString(R.string.ongoing_notification_next_event);

			// The title gains a count only when more than one reminder shares the earliest time,
			// e.g. 3 gives " (3 Events)".
			if (numberOfEvents > 1) {
				alarmTitle += " (" + numberOfEvents + " Events)";
			}

			if (currentCalendarEventEntity.getEventID() != -1) {
				alarmMessage += (currentCalendarEventEntity.getTitle());
				Intent intent = new Intent(this, NudnikMainTabScreen.class);
				// Tapping opens the main tab screen; with request code 0 and no flags, a matching
				// existing PendingIntent is reused as is.
				contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
			}

			// The displayed time is the event start, and the icon is the reminder's active 3D
			// icon.
			Long notificationTime = currentCalendarEventEntity.getEventBegin();
			setOnGoingNotification(currentCalendarEventEntity.getActive3DIcon(), contentIntent, alarmMessage,
					alarmTitle, notificationTime, NudnikTools.UPCOMING_EVENT_NOTIF_ID);
		}

	}

	private void setOnGoingToQuietMode() {
		if (NudnikTools.RenotifyQuietHours) {
			/**
			 * reset RenotifyQuietHours so we won't get notified again.
			 */
			NudnikTools.RenotifyQuietHours = false;
			String title = context.getString(R.string.nudnik_is_in_quite_mode);
			String text = context.getString(R.string.nudnik_is_in_quite_mode_text);
			Intent intent = new Intent(this, NudnikMainTabScreen.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
			// The quiet-mode entry is stamped with the current time.
			Long notificationTime = Calendar.getInstance().getTimeInMillis();
			setOnGoingNotification(R.drawable.nudnik_icon_back_gray, contentIntent, text, title, notificationTime,
					NudnikTools.IN_QUIET_MODE_NOTIF_ID);

		}

	}

	@SuppressWarnings("deprecation")
	private void setOnGoingNotification(int icon, PendingIntent contentIntent, String text, String title,
			Long notificationTime, int notificationID) {
		final String TAG = "StandardNotification - On Going";
		// Built to be silent: no defaults, LEDs off, a single-zero vibration pattern and no sound.
		Notification notification = new Notification(icon, text, notificationTime);
		notification.defaults = 0;

		notification.setLatestEventInfo(this, title, text, contentIntent);
		notification.ledOnMS = 0; // leds disable by passing 0 value
		notification.ledOffMS = 0;

		// Assigning rather than OR-ing drops any earlier flags; FLAG_ONGOING_EVENT then keeps the
		// entry from being swiped away until it is cancelled by ID.
		notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		notification.vibrate = new long[1];
		notification.sound = null;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		try {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.notify(notificationID, notification);
		} catch (Exception e) {
			NudnikTools.logToFile(e.getMessage(), TAG, Level.SEVERE, context);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
