/*
 * Turns shaking the phone into a response to a reminder. A start command that carries reminder
 * extras loads the reminder and registers for accelerometer readings at the fastest rate.
 * onSensorChanged counts alternating positive and negative peaks on the X and Y axes against a
 * sensitivity threshold and stops the service once one axis has enough. onDestroy unregisters and
 * cancels the reminder's alarm. Only when the shake finished does it also record the current time
 * as the last reminder scan, reset the increasing alarm, optionally snooze, and vibrate.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.NudnikToast;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import java.util.Calendar;
import java.util.logging.Level;

public class ShakeIt_service extends Service implements SensorEventListener {

	Context context;

	/**
	 * Peak threshold for each axis, replaced in onCreate by the shake sensitivity preference; a
	 * reading counts only when its magnitude is greater than this value.
	 */
	private int Accel_limit = 10;
	CalendarEventEntity currentCalendarEvent;

	/**
	 * Vibration pattern in milliseconds, read as 200 off, 200 on, 200 off, and played once because
	 * repeat is -1.
	 */
	long[] pattern = { 200, 200, 200 };

	SensorManager mSensorManager;
	Sensor sensor;
	/**
	 * Time of the last counted peak on either axis. Because both axes share it, a Y peak also
	 * keeps the X count from being reset.
	 */
	Calendar lastShake = Calendar.getInstance();
	int counterShakeSides = 0;
	int counterShakeUpdown = 0;
	/**
	 * Count one axis must reach for onDestroy to treat the shake as done.
	 */
	private static final int NUMBER_OF_SHAKES=4;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = getApplicationContext();
		NudnikTools.logToFile("ShakeIt service created", "ShakeIt_service",
				Level.INFO, context);

		Accel_limit = PreferencesAccessor.getShakeSensitivity(context);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		currentCalendarEvent = new CalendarEventEntity();

		if (null != intent && null != intent.getExtras()) {
			currentCalendarEvent.loadReminderFromIntent(intent.getExtras());
			mSensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_FASTEST);
			// Sticky, so the system recreates the service if it is killed; a restart with a null
			// intent takes the else branch and stops.
			return START_STICKY;
		} else {
			stopSelf();
			return START_NOT_STICKY;
		}
	}

	@Override
	public void onDestroy() {
		mSensorManager.unregisterListener(this);
		if (null != currentCalendarEvent) {

			NudnikTools.cancelAlarm(context, currentCalendarEvent);

			// The counters reset only after a pause, so this sees the counts at the moment the
			// service stopped; a stop without enough shakes only cancels the alarm.
			if ((counterShakeSides >= NUMBER_OF_SHAKES) || (counterShakeUpdown >= NUMBER_OF_SHAKES)) {
				// As the reminder screen's stop does: the next scan reads from now, not this reminder.
				PreferencesAccessor.setLastRetrivedRemindersTimestamp(context, Calendar.getInstance().getTimeInMillis());
				NudnikTools.resetIncreasingAlarm(this);
				// Snooze needs both the full version and the shake-to-snooze preference; otherwise
				// only the timestamp, the alarm reset and the vibration happen.
				if (PreferencesAccessor.isFullVersion(context)
						&& PreferencesAccessor.useShakeToSnooze(context)) {
					int snoozeFor = PreferencesAccessor
							.getShakeToSnoozeSnoozeTime(context);
					currentCalendarEvent.setSnooze(snoozeFor, context);

					NudnikToast.makeText(context,
							getString(R.string.nudnik_snooze_toast),
							Toast.LENGTH_LONG).show();

				}
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(pattern, -1);
			}

		}
		NudnikTools.logToFile("ShakeIt service destroyed", "ShakeIt_service",
				Level.INFO, context);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Float AccX = event.values[0];
		Float AccY = event.values[1];

		// Shakes more than a second apart start a new count
		Calendar now = Calendar.getInstance();
		now.add(Calendar.SECOND, -1);

		if (now.after(lastShake)) {
			counterShakeSides = 0;
			counterShakeUpdown = 0;
		}

		// Each axis alternates: an even count waits for a reading above +limit and an odd count
		// waits for one below -limit. With a limit of 10, X readings 12, -11, 13, -12, 14 take
		// counterShakeSides from 1 up to 5. The stop check sits only in this even branch, so
		// stopSelf runs on the fifth peak, when 5 >= 4.
		if  (counterShakeSides % 2 == 0) {
			if (AccX > Accel_limit){
				NudnikTools.logToFile("AccX in!!!! " + AccX, "ShakeIT", Level.FINE, context);
				lastShake = Calendar.getInstance();
				counterShakeSides++;

				NudnikTools.logToFile("right - counterShakeSides: " + counterShakeSides, "ShakeIT", Level.FINE,
						context);
				if (counterShakeSides >= NUMBER_OF_SHAKES) {
					NudnikTools.logToFile("DONE SIDEWAYS!!", "ShakeIT", Level.FINE, context);
					stopSelf();
				}
			}
		}else if (counterShakeSides % 2 == 1) {
			if (AccX < -Accel_limit) {
				NudnikTools.logToFile("AccX in!!!! " + AccX, "ShakeIT", Level.FINE, context);
				lastShake = Calendar.getInstance();
				counterShakeSides++;
				NudnikTools.logToFile("left - counterShakeSides: " + counterShakeSides, "ShakeIT", Level.FINE,
						context);

			}

		}
		// The same alternation, tracked separately for the Y axis; either axis alone can finish
		// the shake.
		if  (counterShakeUpdown % 2 == 0) {
			if (AccY > Accel_limit){
				lastShake = Calendar.getInstance();
				 NudnikTools.logToFile("AccY in!!!! " + AccY, "ShakeIT", Level.FINE, context);
				counterShakeUpdown++;
				NudnikTools.logToFile("counterShakeUpdown: " + counterShakeUpdown, "ShakeIT", Level.FINE,
						context);
						if (counterShakeUpdown >= NUMBER_OF_SHAKES) {
							NudnikTools.logToFile("DONE  UPDOWN!!", "ShakeIT", Level.FINE, context);
							stopSelf();
						}
			}
		}else if (counterShakeUpdown % 2 == 1) {
			if (AccY < -Accel_limit){
				 NudnikTools.logToFile("AccY in!!!! " + AccY, "ShakeIT", Level.FINE, context);
				lastShake = Calendar.getInstance();
				counterShakeUpdown++;
				NudnikTools.logToFile("counterShakeUpdown: " + counterShakeUpdown, "ShakeIT", Level.FINE,
						context);
			}
		}

	}

}
