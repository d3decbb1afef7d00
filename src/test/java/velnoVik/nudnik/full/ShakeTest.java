/*
 * Tests shake-to-stop end to end. A scan by EventsLookerService schedules a reminder alarm, and
 * StandardNotification handles that alarm with shaking enabled and starts ShakeIt_service.
 * Accelerometer events fed through Robolectric's sensor shadow then make the service stop itself.
 * Stopping removes the stored reminder and its alarm, and a later scan leaves it unscheduled. With
 * shake-to-snooze set, a snooze alarm is scheduled instead.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.service.CalendarEventDaoService;
import velnoVik.nudnik.full.service.EventsLookerService;
import velnoVik.nudnik.full.service.ShakeIt_service;
import velnoVik.nudnik.full.service.StandardNotification;

public class ShakeTest extends AppTest {

    /**
     * These fields are set by ringWithShakeOn and read by shake(), so shake() must only run after
     * ringWithShakeOn.
     */
    private SensorManager sensors;
    private Sensor accelerometer;
    private ServiceController<ShakeIt_service> shakeIt;

    /** A reminder due in this many ms rings with shake on: the notification starts the shake service. */
    private long ringWithShakeOn(long dueIn) {
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered with the sensor shadow before the service is created, so
        // the service has a sensor to listen on.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        prefs().edit().putBoolean(app.getString(R.string.nudnik_shaketostop_key), true).commit();
        long due = Calendar.getInstance().getTimeInMillis() + dueIn;
        // The event starts 15 minutes after due and has a 15-minute reminder, so the alarm time is
        // exactly due.
        addEvent("Dentist", due + 15 * MINUTE, 15);
        runService(EventsLookerService.class, new Intent(app, EventsLookerService.class));
        Intent reminder = reminderAlarms().get(0);
        // Clearing the started services first makes the next started service the one launched by
        // the notification.
        shadowOf(app).clearStartedServices();
        runService(StandardNotification.class, new Intent(reminder).setClass(app, StandardNotification.class));
        Intent shake = shadowOf(app).getNextStartedService();
        assertEquals(ShakeIt_service.class.getName(), shake.getComponent().getClassName());
        shakeIt = Robolectric.buildService(ShakeIt_service.class, shake).create().startCommand(0, 1);
        return due;
    }

    /** Strokes along X (m/s²); the service stops itself once shaken enough, and is then destroyed. */
    private boolean shake(float... strokes) {
        for (float x : strokes) {
            // Each stroke is one sample: x as given, y zero and gravity on z.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(System.nanoTime()).setValues(new float[] {x, 0, 9.8f}).build());
        }
        boolean stopped = shadowOf(shakeIt.get()).isStoppedBySelf();
        if (stopped) {
            shakeIt.destroy();
        }
        return stopped;
    }

    @Test
    public void alternatingStrokesPastTheSensitivityStopTheAlarm() throws Exception {
        long due = ringWithShakeOn(1500);
        // Waits until 50 ms past the alarm time before shaking.
        Thread.sleep(Math.max(0, due - System.currentTimeMillis() + 50)); // it rings at its time
        // Strokes of ±15 stay below the sensitivity, and repeated +25 strokes in one direction do
        // not count. Only alternating ±25 strokes stop the service.
        assertFalse("too weak", shake(15, -15, 15, -15, 15));
        assertFalse("one way only", shake(25, 25, 25, 25, 25));
        assertTrue(shake(-25, 25, -25, 25, -25, 25));
        assertEquals(0, new CalendarEventDaoService(app).getAll().size());
        assertTrue(reminderAlarms().isEmpty());
        runService(EventsLookerService.class, new Intent(app, EventsLookerService.class));
        assertTrue("the next scan leaves the stopped reminder", reminderAlarms().isEmpty());
    }

    @Test
    public void withShakeToSnoozeTheyScheduleASnooze() {
        prefs().edit().putBoolean(app.getString(R.string.nudnik_shaketosnooze_key), true)
                .putString(app.getString(R.string.nudnik_shaketosnooze_snoozetime_key), "10").commit();
        ringWithShakeOn(3 * HOUR);
        assertTrue(shake(25, -25, 25, -25, 25));
        List<Intent> snooze = reminderAlarms();
        assertEquals(1, snooze.size());
        assertTrue(snooze.get(0).getBooleanExtra("CURRENT_REMINDER_SNOOZE", false));
        // The snooze is due 10 minutes from now, checked within a 5-second tolerance.
        assertEquals(Calendar.getInstance().getTimeInMillis() + 10 * MINUTE, snooze.get(0).getLongExtra("AlarmStartTime", 0), 5000);
    }
}
