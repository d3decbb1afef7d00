/*
 * Runs once at creation to restore alarms from the stored reminders, then stops itself. onCreate
 * clears the trial-ended-notified flag and calls setAlarm. When Nudnik is on, setAlarm reschedules
 * snoozed reminders and those with an event ID of zero or less, and cancels and deletes every
 * other stored event. Whether Nudnik is on or not, setAlarm finally starts the event-looker alarm.
 * setReminder schedules one reminder at its alarm start time and logs that time, and
 * setRemindersToAllTasks sets a reminder for each stored task.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;

public class StartupService extends Service {

    CalendarEventEntity currentCalendarEvent = null;
    Context context;

    @Override
    public void onCreate() {
        // All work runs inside onCreate, and the service stops itself as soon as setAlarm returns.
        context = this.getApplicationContext();
        NudnikTools.logToFile("stating Startup service", "StartupService", Level.INFO, context);
        PreferencesAccessor.setNotifiedTrialVersionEnded(context, false);
        setAlarm();
        stopSelf();
    }

    private void setAlarm() {
        if (PreferencesAccessor.isNudnikOn(context)) {

            CalendarEventDaoService calendarEventDao = new CalendarEventDaoService(context);
            try {
                ArrayList<CalendarEventEntity> calendarEventEntities = calendarEventDao.getAll();
                // A null list and an empty list are handled alike: only a log line is written.
                if (calendarEventEntities != null && calendarEventEntities.size() != 0) {
                    int eventsSize = calendarEventEntities.size();
                    NudnikTools.logToFile("found " + eventsSize + " events in database", "StartupService", Level.INFO, context);
                    for (int j = 0; j < eventsSize; j++) {
                        // Kept and rescheduled: snoozed entries and entries whose event ID is 0 or
                        // less. Any other stored event is cancelled and removed from the database.
                        if (calendarEventEntities.get(j).isSnooze() || calendarEventEntities.get(j).getEventID() <= 0) {
                            setReminder(calendarEventEntities.get(j));
                            NudnikTools.logToFile("setting snooze for " + calendarEventEntities.get(j).getTitle(), "StartupService", Level.INFO, context);
                        } else {
                            NudnikTools.logToFile("cancel and delete event: " + calendarEventEntities.get(j).getTitle(), "StartupService", Level.INFO, context);
                            NudnikTools.cancelAlarm(context, calendarEventEntities.get(j));
                            calendarEventDao.deleteEntity(calendarEventEntities.get(j));
                        }
                    }
                } else {
                    NudnikTools.logToFile("no events found in database", "StartupService", Level.INFO, context);
                }
            } catch (DBException e) {
                NudnikTools.logToFile(e.getMessage(), "StartupService", Level.SEVERE, context);
            }
            NudnikTools.logToFile("finished", "StartupService", Level.INFO, context);
        } else {
            NudnikTools.logToFile("nudnik is not on", "StartupService", Level.INFO, context);
        }

        // Runs even when Nudnik is off or the database failed.
        NudnikTools.startEventLookerAlarm(context);
    }

    private void setRemindersToAllTasks() {
        NudnikTools.logToFile("Starting to set reminders to Tasks", "StartupService", Level.INFO, context);
        TasksDaoService tasksDaoService = new TasksDaoService(context);

        try {
            ArrayList<TaskEntity> tasrEntities = tasksDaoService.getAll();
            if (tasrEntities != null && tasrEntities.size() != 0) {
                int taskSize = tasrEntities.size();
                for (int i = 0; i < taskSize; i++) {
                    // Each task gets a reminder with offset 0.
                    NudnikTools.setReminderForTask(tasrEntities.get(i), 0, context);
                }
            } else {
                NudnikTools.logToFile("no tasks found in database", "StartupService", Level.INFO, context);
            }
        } catch (DBException e) {
            // Database errors here are only printed as a stack trace, not written to the log file.
            e.printStackTrace();
        }
    }

    private void setReminder(CalendarEventEntity calendarEventEntity) {
        Calendar cal = Calendar.getInstance();
        // The logged time, in the device's locale format, is the same millisecond value that is
        // then scheduled.
        cal.setTimeInMillis(calendarEventEntity.getAlarmStartTime());
        NudnikTools.logToFile("Reminder: " + calendarEventEntity.getTitle() + " is set for " + cal.getTime().toLocaleString(),
                "StartupService", Level.INFO, context);
        NudnikTools.scheduelAlarm(calendarEventEntity.getAlarmStartTime(), calendarEventEntity, context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
