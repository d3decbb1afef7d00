/*
 * Posts the alarm notification for one calendar reminder that arrives as intent extras, then stops
 * itself. onStartCommand rebuilds the reminder from the extras. If the reminder has passed its
 * time limit, its alarm is cancelled. Otherwise the notification is shown and the same reminder
 * may be handed to ShakeIt_service. launchNotification sets LED, vibration, sound and stream
 * volume from preferences, the call state and quiet hours, posts under the event ID, and may wake
 * the screen and open the popup activity. Both launch methods read the reminder field, so it must
 * be loaded first.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.TabHostForShowEventActivityPopup;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.receivers.VelnoVikPhoneStateListener;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.TelephonyManager;

import java.util.logging.Level;

public class StandardNotification extends Service {

	/**
	 * Milliseconds each wake lock below is held before it releases itself, so
	 * acquire(SCREEN_TIMEOUT) needs no matching release call.
	 */
	private static final long SCREEN_TIMEOUT = 5000;

	NotificationManager mNotificationManager;
	/**
	 * Reminder loaded from the latest start intent; onStartCommand sets it before
	 * launchNotification and launchShakeitService read it.
	 */
	CalendarEventEntity currentCalendarEvent;
	Context context;
	/**
	 * Holds the start intent at first; launchNotification overwrites it with the popup intent when
	 * the reminder has an event ID.
	 */
	Intent intent;

	@Override
	public void onCreate() {
		context = getApplicationContext();
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.intent = intent;
		context = getApplicationContext();
		
		// A null intent gets no work, and the service still stops itself below.
		if (intent != null) {
			currentCalendarEvent = new CalendarEventEntity();
			currentCalendarEvent.loadReminderFromIntent(intent.getExtras());
			// Once past the limit, the alarm is cancelled instead of notifying again, which ends
			// the repeating reminder.
			if (currentCalendarEvent.isAlarmPassedTimeLimit(context)){
				NudnikTools.logToFile("Notification for " + currentCalendarEvent.getTitle() + " has been stopped", "StandardNotification", Level.INFO, context);
				NudnikTools.cancelAlarm(context, currentCalendarEvent);
			}else{
				launchNotification();
				launchShakeitService();
			}
		}

		// All work is done synchronously above, so the service stops at once; START_NOT_STICKY
		// keeps the system from recreating it with a null intent after it is killed.
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void launchShakeitService() {

		// ShakeIt_service gets the same reminder extras, without extra intent flags, only when the
		// preference is set.
		if (PreferencesAccessor.useShakeIt(context)) {
			Intent shakeItIntent = currentCalendarEvent
					.sendReminderToIntentNoFlags(context,
							ShakeIt_service.class);

			context.startService(shakeItIntent);
		}
	}

	private void launchNotification() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NudnikTools.logToFile(
				"Notification for " + currentCalendarEvent.getTitle(),
				"StandardNotification", Level.INFO, context);
		// Stays null when the event ID is -1, so that notification has no tap action and an empty
		// message.
		PendingIntent contentIntent = null;

		String alarmMessage = "";
		if (currentCalendarEvent.getEventID() != -1) {
			alarmMessage = currentCalendarEvent.getTitle();

			intent = currentCalendarEvent.sendReminderToIntent(this,
					TabHostForShowEventActivityPopup.class);
			intent.putExtra("EXTRA_RESET_ALARM", true);
			// The event ID is the request code, as it is the notification ID, and an existing
			// PendingIntent that matches (extras are not compared) gets this reminder's extras.
			contentIntent = PendingIntent.getActivity(this, currentCalendarEvent.getEventID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		PreferencesAccessor.isFullVersion(context);
		Notification notification = new Notification(R.drawable.nudnik_icon, alarmMessage,
				System.currentTimeMillis());
		notification.setLatestEventInfo(this, getText(R.string.nudnik_name),
				alarmMessage, contentIntent);
		// The displayed time is the event's start, replacing the posting time given to the
		// constructor.
		notification.when = currentCalendarEvent.getEventBegin();


		if (!PreferencesAccessor.isFullVersion(context)) {
			// Only the full version uses the chosen colour.
			notification.ledARGB = Color.WHITE;
		} else {
			notification.ledARGB = PreferencesAccessor.getLedColor(context);
		}
		// LED blinks one second on, one second off.
		notification.ledOnMS = 1000;
		notification.ledOffMS = 1000;

		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		// Defaults to silent with a single-zero vibration pattern; sound and vibration are only
		// added below when the phone is idle (or calls are allowed in the full version) and
		// outside quiet hours.
		notification.sound = null;
		notification.vibrate = new long[1];

		if ((VelnoVikPhoneStateListener.PHONE_STATE == TelephonyManager.CALL_STATE_IDLE || (PreferencesAccessor
				.getNotifyDuringCalls(context) && PreferencesAccessor
				.isFullVersion(context)))
				&& !NudnikTools.isInQuietHours(context)) {

			// The non-full version always vibrates and plays sound here; the full version follows
			// the user's switches.
			if (!PreferencesAccessor.isFullVersion(context)
					|| PreferencesAccessor.shouldVibrate(context)) {
				notification.vibrate = PreferencesAccessor
						.getVibrationPattern(context);
			}

			if (!PreferencesAccessor.isFullVersion(context)
					|| PreferencesAccessor.shouldPlaySound(context)) {
				Uri ringtoneURI;
				if (PreferencesAccessor.isFullVersion(context)
						&& !PreferencesAccessor.useDefaultAlarm(context)) {
					ringtoneURI = PreferencesAccessor
							.getAlarmRingtoneURI(context);
				} else {
					ringtoneURI = Uri.parse("android.resource://"
							+ this.getResources().getResourcePackageName(
									R.raw.bird_notif) + "/" + R.raw.bird_notif);
				}
				notification.sound = ringtoneURI;
			}
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			int notivicationVolume;
			// -1 means no original volume has been saved yet, so this is the first alarm to change
			// the notification stream.
			int originalNotivicationVolume = PreferencesAccessor
					.getOriginalNotificationVolume(context);

			if ((PreferencesAccessor.isFullVersion(context) && PreferencesAccessor
					.ShouldOverridePhoneModes(context))
					|| !NudnikTools.isInSilentOrVibrateMode(context)) {

				// Increasing alarm raises the notification stream one step per call, up to its
				// maximum. Example: on the first call the original volume is saved, the level is
				// forced to 1 and then raised to 2; the next call reads 2 from preferences and
				// sets 3.
				if (PreferencesAccessor.ShouldDoIncreasingAlarm(context)) {
					notivicationVolume = PreferencesAccessor
							.getnotificationVolume(context);
					if (originalNotivicationVolume == -1) {
						PreferencesAccessor.setOriginalNotificationVolume(
								context, audioManager
										.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
						notivicationVolume = 1;
					}
					if (notivicationVolume < audioManager
							.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)) {
						notivicationVolume++;
						audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
								notivicationVolume, 0);
						PreferencesAccessor.setnotificationVolume(context,
								notivicationVolume);
					}
				} else if (PreferencesAccessor
						.ShouldUseRingtoneVolume(context)
						&& !NudnikTools.isInSilentOrVibrateMode(context)) {
					
					if (originalNotivicationVolume == -1) {
						PreferencesAccessor
								.setOriginalNotificationVolume(
										context,
										audioManager
												.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
					}
					// Matches the notification stream to the current ring stream level; flag 0
					// shows no volume UI.
					audioManager.setStreamVolume(
							AudioManager.STREAM_NOTIFICATION, audioManager
									.getStreamVolume(AudioManager.STREAM_RING),
							0);
				}

			}
			// In the full version with override enabled, silent or vibrate mode is overridden
			// after sound and volume are set.
			if (PreferencesAccessor.isFullVersion(context)
					&& PreferencesAccessor
							.ShouldOverridePhoneModes(context)
					&& NudnikTools.isInSilentOrVibrateMode(context)) {
				NudnikTools.overrideSilentOrVibrateMode(context);
			}
		}
		// Any exception while posting, waking or launching is only logged, so the service still
		// stops normally.
		try {
			// With Nudnik off nothing is posted, though the volume changes above have already been
			// applied.
			if (PreferencesAccessor.isNudnikOn(context)) {
				// The event ID doubles as the notification ID, so a later alarm for the same event
				// replaces this notification.
				mNotificationManager.notify(currentCalendarEvent.getEventID(),
						notification);

				if (PreferencesAccessor.ShouldTurnOnScreen(context)) {

					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and
					// ON_AFTER_RELEASE keeps it on a while after the timed lock ends.
					WakeLock wl = pm.newWakeLock(
							(PowerManager.FULL_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
							"Nudnik");
					wl.acquire(SCREEN_TIMEOUT);
				}

				// The alarm-in-action flag keeps a second popup from opening; it is set true right
				// after launching, and nothing in this class sets it back.
				if (PreferencesAccessor.ShouldPopupScreen(context)
						&& !PreferencesAccessor.isAlarmInAction(context)) {

					if (!PreferencesAccessor.ShouldTurnOnScreen(context)) { // if we didn't wake up the screen yet, do it now
						PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						WakeLock wl = pm.newWakeLock(
								(PowerManager.FULL_WAKE_LOCK 
										| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
								"Nudnik");
						wl.acquire(SCREEN_TIMEOUT);
					}
					Intent intentShowevent = currentCalendarEvent
							.sendReminderToIntent(this,
									TabHostForShowEventActivityPopup.class);
					startActivity(intentShowevent);

					PreferencesAccessor.setAlarmInAction(context, true);
				}
			}

		} catch (Exception e) {
			NudnikTools.logToFile(e.getMessage(), "StandardNotification",
					Level.SEVERE, context);
		}

	}
}
