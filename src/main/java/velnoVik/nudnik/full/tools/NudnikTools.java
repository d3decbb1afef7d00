/*
 * Static helpers that link calendar-event and task reminders stored in the database to
 * AlarmManager broadcasts, plus audio, logging, time-format and weekday-bitmask utilities.
 * Scheduling persists a CalendarEventEntity and then sets a one-shot RTC_WAKEUP broadcast to
 * ExtendedRepeatingAlarm. Cancelling deletes the matching rows and cancels a PendingIntent built
 * the same way, so both paths must build the intent identically. synchronizeDatabaseWithList
 * compares a fresh event list with the stored rows and rebuilds the non-snooze alarms when they
 * differ. The static mutable fields (ringerMode, isNew and the flags) are state shared by the
 * whole process.
 */
package velnoVik.nudnik.full.tools;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.NudnikToast;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.IgnoredCalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.receivers.EventsLookerAlarm;
import velnoVik.nudnik.full.receivers.ExtendedRepeatingAlarm;
import velnoVik.nudnik.full.service.CalendarEventDaoService;
import velnoVik.nudnik.full.service.IgnoredCalendarEventDaoService;
import velnoVik.nudnik.full.service.TasksDaoService;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.logging.Level;

import t3m.tools.fileLogger.FileLogger;
import t3m.tools.fileLogger.SimpleFormatter;

public class NudnikTools {
	
    public static final String CURRENT_REMINDER_CALENDAR_ID = "CurrentReminderCalendarId";
	public static final String CURRENT_REMINDER_ALARM_START_TIME = "AlarmStartTime";
    public static final String CURRENT_REMINDER_OBJECT_ID = "CURRENT_REMINDER_OBJECT_ID";
	public static final String CURRENT_REMINDER_LOCATION = "CurrentReminderLocation";
	public static final String CURRENT_REMINDER_REMIND = "CurrentReminderReminder";
	public static final String CURRENT_REMINDER_DESC = "CurrentReminderDesc";
	public static final String CURRENT_REMINDER_BEGIN = "CurrentReminderBegin";
	public static final String CURRENT_REMINDER_TITLE = "CurrentReminderTitle";
	public static final String CURRENT_REMINDER_END = "CurrentReminderEnd";
    public static final String CURRENT_REMINDER_ID = "CurrentReminderID";
    public static final String CURRENT_REMINDER_SNOOZE = "CURRENT_REMINDER_SNOOZE";
    public static final String CURRENT_REMINDER_ALARM_DAYS = "CURRENT_REMINDER_ALARM_DAYS";
    public static final String CURRENT_REMINDER_NB_ALERTS = "CURRENT_REMINDER_NB_ALERTS";
	
	/**
	 * One bit per weekday, Sunday lowest, so a set of alarm days is their OR; for example
	 * MONDAY|FRIDAY is 34. getNextBitwiseDay walks these bits in week order.
	 */
	public static final int SUNDAY = 1;
	public static final int MONDAY = 2;
	public static final int TUESDAY = 4;
	public static final int WEDNESDAY = 8;
	public static final int THURSDAY = 16;
	public static final int FRIDAY = 32;
	public static final int SATURDAY = 64;
	
	public static final int UPCOMING_EVENT_NOTIF_ID = -1;
	public static final int IN_QUIET_MODE_NOTIF_ID = -100;
	public static final int NEW_VERSION_NOTIF_ID = -200;
	
	public static final String TAG = "Nudnik";
	public static int exchangeCounter = 0;
	/**
	 * Set to "no" by cancelExtendedRepeatingAlarm; it is never set back within this class.
	 */
	public static String isNew = "yes";
	public static Boolean VISUAL_DEBUG = false;
	/**
	 * 5 * 60 * 1000 = 300000 ms, the default repeat interval for the events-looker alarm.
	 */
	public static final Long EVENT_LOOKER_INTERVAL = 5 * 60 * 1000L;
	public static boolean RenotifyUpComingEvent = false;
	public static boolean RenotifyQuietHours = false;
	public static boolean ExitApplication = false;
	
	/**
	 * -1 means no ringer mode is saved. overrideSilentOrVibrateMode stores the mode it replaced,
	 * and putBackSilentOrVibrateMode restores it and resets this to -1. Only the mode from the
	 * most recent override is held.
	 */
	private static int ringerMode = -1;
	
	/**
	 * Deletes the stored rows first, then cancels the broadcast. DB errors are logged inside
	 * deleteEventFromDB, so the cancel still runs.
	 */
	public static void cancelAlarm(Context context, CalendarEventEntity calEvent){
		deleteEventFromDB(context, calEvent);
		cancelExtendedRepeatingAlarm(context, calEvent);
	}

	/**
	 * Restores the notification volume only when the ringer is audible. A saved value of -1 means
	 * nothing to restore. The value is reset to -1 after restoring, so a repeat call does nothing.
	 * In silent or vibrate mode the saved volume stays for a later call.
	 */
	public static synchronized void resetIncreasingAlarm(Context context)
	{
        NudnikTools.logToFile("Reset increasing alarm", "NudnikTools", Level.INFO, context);
        //Audio manager object
		if(!isInSilentOrVibrateMode(context)){
	        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Original sound volume is kept in preferences,
			// only for Notifications (not all sounds)
			final int originalVolume = PreferencesAccessor.getOriginalNotificationVolume(context);
			
			if (originalVolume != -1) {  // if original volume was saved, restore it
				// restore original notification volume
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, originalVolume, 0);
	
				// mark that original volume was restored
				PreferencesAccessor.setOriginalNotificationVolume(context, -1);
			}
		}
	}

	/**
	 * A rebuild is triggered when any entity in the list has no stored reminder, or when the
	 * stored row count differs from the list size. For example, 3 listed events that are all
	 * present, against 4 stored rows, set found, cancel the non-snooze rows and reschedule the 3.
	 * The count includes snooze rows. If getAll throws, found stays false and nothing is rebuilt.
	 */
	public static void synchronizeDatabaseWithList(Context context, ArrayList<CalendarEventEntity> calEntities) {
		boolean found = false;

		for (final CalendarEventEntity calendarEventEntity : calEntities) {
			if(!isAlarmPresentInDB(context, calendarEventEntity)){
				found = true;
				break;
			}
		}
		if(!found){
			CalendarEventDaoService calendarEventDao = new CalendarEventDaoService(context);
			try {
				ArrayList<CalendarEventEntity> calendarEventEntities = calendarEventDao.getAll();
				if(calendarEventEntities.size() != calEntities.size())
					found = true;
			} catch (DBException e) {
				NudnikTools.logToFile(e.getMessage(), "NudnikTools.synchronizeDatabaseWithList", Level.SEVERE, context);
			}
		}
		
    	// Rescheduling uses scheduelAlarm with saveToDB true, so each listed entity is persisted
    	// again after the cancel removed its rows.
    	if(found){
    		NudnikTools.cancelAllNonSnoozeAlarmsPresent(context);
    		Iterator<CalendarEventEntity> it = calEntities.iterator();
    		while(it.hasNext())
    		{
    			CalendarEventEntity calEntity = it.next();
    			scheduelAlarm(calEntity.getAlarmStartTime(), calEntity, context);
    		}
    	}
	}

	/**
	 * Deletes and cancels every stored reminder that is not a snooze; snooze rows and their alarms
	 * are left untouched. A null or empty result only logs.
	 */
	public static void cancelAllNonSnoozeAlarmsPresent(Context context) {
		CalendarEventDaoService calendarEventDao = new CalendarEventDaoService(context);
		try {
			ArrayList<CalendarEventEntity> calendarEventEntities = calendarEventDao.getAll();
			if(calendarEventEntities == null || calendarEventEntities.size() == 0 ){
				NudnikTools.logToFile("no events found in database", "NudnikTools.CancelAllNonSnoozeAlarmsPresent", Level.INFO, context);
			} else {
				int eventsSize = calendarEventEntities.size();
				NudnikTools.logToFile("found " + eventsSize + " events in database", "NudnikTools.CancelAllNonSnoozeAlarmsPresent", Level.INFO, context);
				for (int j = 0; j < eventsSize; j++) {
					final CalendarEventEntity calEntity = calendarEventEntities.get(j);
					if(!calEntity.isSnooze()){
						NudnikTools.logToFile("cancel and delete event: " + calEntity.getTitle(), "NudnikTools.CancelAllNonSnoozeAlarmsPresent", Level.INFO, context);
						cancelAlarm(context, calEntity);
					}
				}
			}
		} catch (DBException e) {
			NudnikTools.logToFile(e.getMessage(), "NudnikTools.CancelAllNonSnoozeAlarmsPresent", Level.SEVERE, context);
		}
	}

	/**
	 * Same as cancelAllNonSnoozeAlarmsPresent, except that reminders already started are also
	 * kept, so only pending non-snooze reminders are removed.
	 */
	public static void cancelAllFutureNonSnoozeAlarmsPresent(Context context) {
		try {
			CalendarEventDaoService calendarEventDao = new CalendarEventDaoService(context);
				ArrayList<CalendarEventEntity> calendarEventEntities = calendarEventDao.getAll();
				if(calendarEventEntities == null || calendarEventEntities.size() == 0){
					NudnikTools.logToFile("no events found in database", "NudnikTools.cancelAllFutureNonSnoozeAlarmsPresent", Level.INFO, context);
				} else {
					int eventsSize = calendarEventEntities.size();
					NudnikTools.logToFile("found " + eventsSize + " events in database", "NudnikTools.cancelAllFutureNonSnoozeAlarmsPresent", Level.INFO, context);
					for (int j = 0; j < eventsSize; j++) {
						final CalendarEventEntity calEntity = calendarEventEntities.get(j);
						if(!calEntity.isSnooze()){
							NudnikTools.logToFile("cancel and delete event: " + calEntity.getTitle(), "NudnikTools.cancelAllFutureNonSnoozeAlarmsPresent", Level.INFO, context);
							if(!calEntity.isReminderStarted()){ // reminder has not been started - delete and cancell it
								cancelAlarm(context, calEntity);
							} 
						}
					}
				}
		} catch (DBException e) {
			NudnikTools.logToFile(e.getMessage(), "NudnikTools.cancelAllFutureNonSnoozeAlarmsPresent", Level.SEVERE, context);
		}
	}

	/**
	 * True only when getRemindersInDB returns a non-empty list. A DB error yields false, which in
	 * synchronizeDatabaseWithList counts as missing and forces a rebuild.
	 */
	public static boolean isAlarmPresentInDB(Context context, CalendarEventEntity currentCalendarEvent) {
		boolean alarmPresent = false;
		
		try {
			CalendarEventDaoService calendarEventDao = new CalendarEventDaoService(context);
			ArrayList<CalendarEventEntity> calendarEventEntities = calendarEventDao.getRemindersInDB(currentCalendarEvent);
			if(calendarEventEntities == null || calendarEventEntities.size() == 0 ){
				NudnikTools.logToFile("event no found in database - alarm has been canceled", "NudnikTools.isAlarmNotPresent", Level.INFO, context);
			} else {
				NudnikTools.logToFile("found " + calendarEventEntities.size() + " events in database", "NudnikTools.isAlarmNotPresent", Level.INFO, context);
				alarmPresent = true;
			}
		} catch (DBException e) {
			NudnikTools.logToFile(e.getMessage(), "NudnikTools.isAlarmPresent", Level.SEVERE, context);
		}
		return alarmPresent;
	}

	public static boolean isInSilentOrVibrateMode(Context context) {
	    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
	}

	/**
	 * The first broadcast fires at the current time, then every interval ms. Request code 0 and
	 * flags 0 give the same PendingIntent identity that cancelEventLookerAlarm rebuilds, and
	 * setting it again replaces the existing repeating alarm.
	 */
	public static void startEventLookerAlarm(Context context, Long interval) {
		Intent i = new Intent(context, EventsLookerAlarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		Long firstTime = Calendar.getInstance().getTimeInMillis();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Schedule the alarm!
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, pi);
	}

	public static void startEventLookerAlarm(Context context) {
		startEventLookerAlarm(context, EVENT_LOOKER_INTERVAL);
	}

	public static void cancelEventLookerAlarm(Context context) 
	{
		// The intent, request code and flags must match startEventLookerAlarm, or cancel finds no
		// alarm.
		Intent i = new Intent(context, EventsLookerAlarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// cancel existing alarm
		am.cancel(pi);
	}

	/**
	 * Looks up the stored task by its id and deletes it only if found. Lookup or delete errors are
	 * logged and not rethrown.
	 */
	public static void deleteTaskIfExists(Context context, TaskEntity task) {
		TasksDaoService tasksDaoService = new TasksDaoService(context);
		try {
			TaskEntity taskToDelete = tasksDaoService.getTaskEntity(task.getTaskID());
			if(taskToDelete != null)
				tasksDaoService.deleteEntity(taskToDelete);
		} catch (DBException e) {
			NudnikTools.logToFile(e.getMessage(), "NudnikTools - deleteTask()", Level.SEVERE, context);
		}
	}

	/**
	 * Removes every stored row that getRemindersInDB matches to this event, skipping rows without
	 * an id. A DB error stops the loop and is logged.
	 */
	public static void deleteEventFromDB(Context context, CalendarEventEntity calEvent){
		try {
			CalendarEventDaoService calendarEventDao = new CalendarEventDaoService(context);
			ArrayList<CalendarEventEntity> calendarEventEntities = calendarEventDao.getRemindersInDB(calEvent);
			int size = calendarEventEntities.size();		
			for (int i = 0; i < size; i++) {
				NudnikTools.logToFile("deleting event for " + calEvent.getTitle(), "Deleting from DB", Level.INFO, context);
				if(calendarEventEntities.get(i).getId() != null)
					calendarEventDao.deleteEntity(calendarEventEntities.get(i));
			}
		} catch (DBException e) {
			NudnikTools.logToFile(e.getMessage(), "Deleting from DB", Level.SEVERE, context);
		}
	}

	/**
	 * The intent comes from the same builder, request code 0 and flags 0 as in
	 * ScheduleExtendedRepeatingAlarm, so am.cancel matches the scheduled alarm. It also clears the
	 * alarm-in-action preference.
	 */
	private static void cancelExtendedRepeatingAlarm(Context context, CalendarEventEntity calEvent){
		final Intent intent = calEvent.sendReminderToIntentNoFlags(context, ExtendedRepeatingAlarm.class);
		
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		PreferencesAccessor.setAlarmInAction(context, false);
       	isNew = "no";    
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Opens the system activity picker over launcher activities. The chosen activity returns to
	 * the caller's onActivityResult with request code 0.
	 */
	public static void showChooseCalendarPackDialog(Activity a) {
		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent chooser = new Intent(Intent.ACTION_PICK_ACTIVITY);
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		a.startActivityForResult(chooser, 0); 

	}	
	
	/**
	 * Launches the saved calendar package and returns true. A null package returns false without
	 * any dialog. Any exception while launching is logged, the picker is opened so the user can
	 * choose another app, a toast is shown and false is returned.
	 */
	public static boolean startCalendarActivity(Context context, Activity activity) {
		boolean calendarActivityStarted = false;
		
		try {
			String calendarPackage = PreferencesAccessor.getCalendarPackage(context, activity);
			if(calendarPackage != null){
				PackageManager manager = context.getPackageManager();
				Intent launchAppIntent = manager.getLaunchIntentForPackage(calendarPackage);
				context.startActivity(launchAppIntent);
				calendarActivityStarted = true;
			}
		} catch (Exception e) {
			NudnikTools.logToFile(e.getMessage(), "starting calendar", Level.SEVERE, context);
			// let the user pick another calendar application
			NudnikTools.showChooseCalendarPackDialog(activity);
            NudnikToast.makeText(context, R.string.msg_err_calendar, Toast.LENGTH_LONG).show();
		}
		return calendarActivityStarted;
	}	

	public static void logToFile(String msg, String tag, Level logLevel, Context context) {	
		// Without debug, only SEVERE messages pass and they go to logcat only. With debug, every
		// level is also appended to the log file and may be shown as a toast.
		if(logLevel.equals(Level.SEVERE) || PreferencesAccessor.isDebugOn(context)) { // if not debug only log exceptions (Level.SEVERE) 
			if(PreferencesAccessor.isDebugOn(context)){ 
				// The file is opened and closed on every call. An IOException is only printed, and
				// the logcat line below is still written.
				try {
					FileLogger file = new FileLogger();
	
					file.setFileName(LOG_FILENAME);
					file.openToWrite();
					file.setAppend(true);
					file.setFormatter(new SimpleFormatter());
					file.doLog(TAG, tag, Calendar.getInstance().getTime(), logLevel, msg, null);
	
					file.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(VISUAL_DEBUG)
					NudnikToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			log(tag + " - " + msg, logLevel);
		}
	}	

	private static final String LOG_FILENAME = "nudnik.log";
	
	/**
	 * Defaults to WARNING, so these messages are dropped unless debug is on.
	 */
	public static void logToFile(String msg, String tag, Context context) {
		logToFile(msg, tag, Level.WARNING , context);
	}

	public static void logToFile(String msg, Context context) {
		logToFile(msg, "log" , Level.WARNING , context);
	}		

	/**
	 * Maps SEVERE, WARNING and INFO to the matching Log call; any other level, such as FINE, goes
	 * to debug. A null message is ignored.
	 */
	public static void log(String msg, Level logLevel) {	
		if(msg != null){
			if(logLevel.equals(Level.SEVERE)){
				Log.e(TAG, msg);
			} else if (logLevel.equals(Level.WARNING)){
				Log.w(TAG, msg);
			} else if (logLevel.equals(Level.INFO)){
				Log.i(TAG, msg);
			} else {
				Log.d(TAG, msg);
			}
		}
	}

	/**
	 * Pads minutes to two digits but not hours: 9 and 5 give "9:05", 14 and 30 give "14:30".
	 */
	public static String formatNormal(Integer hours, Integer minutes){
		String wholeTime;
		if (minutes.toString().length() == 1)
			wholeTime = hours + ":" + "0" + minutes;
		else
			wholeTime = hours + ":" + minutes;
		return wholeTime;		
	}

	/**
	 * Reassigning hours changes only the local reference; the caller's Integer is unchanged.
	 */
	public static String formatAM_PM(Integer hours, Integer minutes){
		String am_pm;
		// 14:05 gives "2:05pm", 12:30 "12:30pm" and 0:15 "12:15am".
		if (hours >=12){
			am_pm = "pm";
			if (hours > 12)
				hours = hours - 12;
		}
		else {
			am_pm = "am";
			if (hours == 0)
				hours = 12;
		}
		
		String wholeTime = formatNormal(hours, minutes);
		wholeTime += am_pm;
		return wholeTime;
	}

	public static String formatTime(Integer hours, Integer minutes, Context context) {
		String wholeTime;
		// Chooses the format from the device's 24-hour setting rather than the locale default.
		boolean use24H = DateFormat.is24HourFormat(context);
		if (use24H)
			wholeTime = formatNormal(hours, minutes);
		else
			wholeTime = formatAM_PM(hours, minutes);
		return wholeTime;
	}

	/**
	 * Acts only on task reminders. It loads the task through the reminder's objectID, which
	 * getReminderForTask sets to the task id. A task with alarm days gets a reminder starting from
	 * tomorrow (counter 1); one without days is deleted. A failed lookup or a non-task reminder
	 * does nothing.
	 */
	public static void setNextRepeatingTaskReminderOrDeleteTask(
			CalendarEventEntity reminderEntity,
			Context        context)
	{
		// We are processing task here
		// if task have reminder days continue with this reminder
		// if not - delete task
		// DONT_FORGET_TO_ID and DONT_FORGET_TO_CALL_ID are the event ids used for task reminders
		if (reminderEntity.getEventID() == TaskEntity.DONT_FORGET_TO_ID || 
			reminderEntity.getEventID() == TaskEntity.DONT_FORGET_TO_CALL_ID)
		{
			TaskEntity taskEntity = null;
        	TasksDaoService tasksDaoService =
				new TasksDaoService(context);
			try
			{
				taskEntity = tasksDaoService.getTaskEntity(reminderEntity.getObjectID());
			}
			catch (DBException e)
			{
				logToFile(e.getMessage(), "NudnikTools", Level.SEVERE, context);
			}
			if (taskEntity != null)
			{
				if (taskEntity.getAlarmDays() > 0) // Task with days
				{
					setReminderForTask(taskEntity, 1, context);
				}
				else
				{
					try
					{
						tasksDaoService.deleteEntity(taskEntity);
					}
					catch (DBException e)
					{
						logToFile(e.getMessage(), "NudnikTools - Deleting Task", Level.SEVERE, context);
					}
				}
			}
		}
	}

	/**
	 * Sets reminder for task using it's days
	 * @param taskEntity
	 * @param dayCounter
	 * @param context
	 */
	public static void setReminderForTask(
			TaskEntity taskEntity,
			int        dayCounter,
			Context    context)
	{
		if (taskEntity.getAlarmDays() > 0) // Task with days
		{
			// Starts at tomorrow's bit and advances dayCounter for each unselected day. The loop
			// stops at a selected day or after wrapping back to today, so it runs at most six
			// steps. For example, today Wednesday (8), mask 34 and counter 1: Thursday (16) is not
			// set, so the loop moves to Friday (32) with counter 2. Friday is set, so the reminder
			// is 2 days ahead.
			int currentDay = getBitwiseDayFromCalendarDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        	int day = getNextBitwiseDay(currentDay);
        	while(true)
        	{
        		if ((taskEntity.getAlarmDays() & day) == 0 && day != currentDay)
        		{
        			day = getNextBitwiseDay(day);
        			dayCounter++;
        		}
        		else
        			break;
        	}
        	/* Set time for alarm */
        	Calendar timeCalendar = Calendar.getInstance();
        	timeCalendar.add(Calendar.DAY_OF_YEAR, dayCounter);
        	timeCalendar.set(Calendar.HOUR_OF_DAY, taskEntity.getAlarmHours());
			timeCalendar.set(Calendar.MINUTE, taskEntity.getAlarmMinutes());
			timeCalendar.set(Calendar.SECOND, 0);
			final Long setTo = timeCalendar.getTimeInMillis();
    		CalendarEventEntity calendarEventEntity = getReminderForTask(taskEntity, context, setTo);
    		// snooze at this stage should be treated as days reminder
    		calendarEventEntity.setSnooze(setTo, context);
		}
	}

	/**
	 * Builds an unsaved reminder whose begin and end are both setTo, with the title prefixed by a
	 * string resource. The task's alarm days are copied and objectID is set to the task id, which
	 * setNextRepeatingTaskReminderOrDeleteTask later uses to find the task.
	 */
	public static CalendarEventEntity getReminderForTask(
			TaskEntity taskEntity,
			Context    context,
			long       setTo)
	{
		final CalendarEventEntity calendarEventEntity =
				new CalendarEventEntity(
					taskEntity.getTaskType(),
					context.getString(R.string.dont_forget_to_str) + taskEntity.getTitle(),
					setTo,
					setTo,
					0,
					taskEntity.getEventDesc(),
					-1,
					taskEntity.getExtraInfo(),
					context);
		calendarEventEntity.setAlarmDays(taskEntity.getAlarmDays());
		calendarEventEntity.setObjectID(taskEntity.getTaskID());
		return calendarEventEntity;
	}

	/**
	 * Schedule alarm for this calendar event
	 * @param reminderTime
	 * @param calEvent
	 * @param context
	 */
	public static void scheduelAlarm(long reminderTime, CalendarEventEntity calEvent, Context context) {
		scheduelAlarm(reminderTime, calEvent, context, true);
	}
	
	/**
	 * Schedule alarm for this calendar event
	 * @param reminderTime
	 * @param calEvent
	 * @param context
	 * @param saveToDB
	 */
	public static void scheduelAlarm(long reminderTime, CalendarEventEntity calEvent, Context context, boolean saveToDB) {
		// Only an unset start time takes reminderTime; an existing start time is kept even when
		// the alarm is set for a different moment.
		if(calEvent.getAlarmStartTime() == null){
			calEvent.setAlarmStartTime(reminderTime);
		}
		if(saveToDB){	// if save to db is false - only set alarm (and do not save to db)
			try {
				CalendarEventDaoService calendarEventDao = new CalendarEventDaoService(context);
				// A persist failure is logged, and the alarm below is still set.
				calendarEventDao.persistEntity(calEvent);
				NudnikTools.logToFile("saving event for " + calEvent.getTitle(), "saving event alarm - NudnikTools", Level.INFO, context);
			} catch (DBException e) {
				NudnikTools.logToFile(e.getMessage(), "saving event alarm - NudnikTools", Level.SEVERE, context);
			}		
		}
		ScheduleExtendedRepeatingAlarm(reminderTime, calEvent, context);
	}
	
	/**
	 * One-shot wall-clock wakeup. Since the PendingIntent uses request code 0, two events get
	 * separate alarms only if their intents differ in action, data, type, component or categories.
	 * Extras are not compared, so one event can replace another's alarm.
	 */
	private static void ScheduleExtendedRepeatingAlarm(long reminderTime, CalendarEventEntity calEvent, Context context) {
		final Intent intent = calEvent.sendReminderToIntentNoFlags(context, ExtendedRepeatingAlarm.class);		
		final PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		// Get the alarm manager service
		final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, reminderTime, sender);
	}

	/**
	 * Saves the current mode before forcing normal, so putBackSilentOrVibrateMode can restore it.
	 */
	public static void overrideSilentOrVibrateMode(Context context){
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		ringerMode = audioManager.getRingerMode();
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}
	
	/**
	 * Restores only when a mode was saved, then resets it to -1, so a second call does nothing.
	 */
	public static void putBackSilentOrVibrateMode(Context context){
		if (ringerMode != -1) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setRingerMode(ringerMode);
			ringerMode = -1;
		}
	}
	
	/**
	 * qHours holds start hour, start minute, end hour and end minute. Equal start and end mean
	 * there are no quiet hours. Both ends are inclusive: for 9:00-17:30, 17:30 is quiet and 17:31
	 * is not. For 22:00-06:00 the second branch applies, so 23:10 and 05:59 are quiet and 12:00 is
	 * not.
	 */
	public static boolean isInQuietHours(Context c) {
		boolean ret = false;
		
		int[] qHours = PreferencesAccessor.getQuietHours(c);
		if(qHours[0] == qHours[2] && qHours[1] == qHours[3]){
			// quiet hours are set to same time so it means that user meant no quiet hours 
			ret = false;
		} else {
			Calendar cNow = Calendar.getInstance();
			int nowHH = cNow.get(Calendar.HOUR_OF_DAY);
			int nowMM = cNow.get(Calendar.MINUTE);
			
			// if starting time is lower in the day than ending hours we just need to check if this time is between this two periods
			if (qHours[0] <= qHours[2]) {
				if ((nowHH > qHours[0] || (nowHH == qHours[0] && nowMM >= qHours[1])) && 
					(nowHH < qHours[2] || (nowHH == qHours[2] && nowMM <= qHours[3]))) {
					ret = true;
				}
			} else {
				// in case in which start time is in the end of the day like 22:00pm and ending time is 6:00 - than we should check if this time is almost the end of the day or almost the begining of the day
				// this is for case, that for example the user is up late in the night - than we have current time outside the "normal" hours
				if ((nowHH > qHours[0] || (nowHH == qHours[0] && nowMM >= qHours[1])) ||
					(nowHH < qHours[2] || (nowHH == qHours[2] && nowMM <= qHours[3]))) {
					ret = true;
				}				
			}
		}
		return ret;
	}

	/**
	 * Acts as a toggle keyed by the IsEqual match. An existing ignored row is deleted; otherwise a
	 * row is saved with the event id and alarm start time. A delete error is only printed, not
	 * logged.
	 */
	public static void toggleIgnoreEvent(Context context, CalendarEventEntity calendarEvent) {
		IgnoredCalendarEventDaoService calendarEventDao = new IgnoredCalendarEventDaoService(context);
		
		IgnoredCalendarEventEntity entity = getEventInIgnoredList(context, calendarEvent);
		if(entity != null){ // if event is in the database - than we need to remove it (after we "un-dismissed" it)
			try {
				calendarEventDao.deleteEntity(entity);
			} catch (DBException e) {
				e.printStackTrace();
			}
		} else {	// if event is not in database - save to the database (so we will "dismiss" it)
			final IgnoredCalendarEventEntity calendarEventEntity =
				new IgnoredCalendarEventEntity(calendarEvent.eventID, calendarEvent.alarmStartTime);
			
			try {
				calendarEventDao.persistEntity(calendarEventEntity);
			} catch (DBException e) {
				// loggin error if we have one
				NudnikTools.logToFile(e.getMessage(), "Alarm Contorller", Level.SEVERE, context);
			}
		}
	}

	/**
	 * Scans all ignored rows linearly and returns the first IsEqual match. It returns null on no
	 * match and also on a DB error.
	 */
	public static IgnoredCalendarEventEntity getEventInIgnoredList(Context context, CalendarEventEntity calendarEvent) {
		try {
			IgnoredCalendarEventDaoService calendarEventDao = new IgnoredCalendarEventDaoService(context);

			ArrayList<IgnoredCalendarEventEntity> ignoredCalendarEventEntities = calendarEventDao.getAll();
        
			for (IgnoredCalendarEventEntity ignoredCalendarEventEntity : ignoredCalendarEventEntities) {
				if(ignoredCalendarEventEntity.IsEqual(calendarEvent))
					return ignoredCalendarEventEntity;
			}
			
			return null;	// event not in list
			
		} catch (DBException e) {
			NudnikTools.logToFile(e.getMessage(), "isCalendarEventShouldBeIgnored", Level.SEVERE, context);
		}	
		
		return null;	// if got database error - show event
	}	
	
	/**
	 * Uses the same scan as getEventInIgnoredList, but a DB error returns true, so the reminder is
	 * suppressed rather than shown.
	 */
	public static boolean isCalendarReminderShouldBeIgnored(Context context, CalendarEventEntity currentCalendarEvent) {
		try {
			IgnoredCalendarEventDaoService calendarEventDao = new IgnoredCalendarEventDaoService(context);

			ArrayList<IgnoredCalendarEventEntity> ignoredCalendarEventEntities = calendarEventDao.getAll();
        
			for (IgnoredCalendarEventEntity ignoredCalendarEventEntity : ignoredCalendarEventEntities) {
				if(ignoredCalendarEventEntity.IsEqual(currentCalendarEvent))
					return true;
			}
			
			return false;	// event not in list
			
		} catch (DBException e) {
			NudnikTools.logToFile(e.getMessage(), "isCalendarEventShouldBeIgnored", Level.SEVERE, context);
		}	
		
		return true;	// if got database error - treat event as ignored
	}

	/**
	 * Maps Calendar.SUNDAY through SATURDAY to the matching bit; any other value gives -1.
	 */
	public static int getBitwiseDayFromCalendarDay(int day)
	{
		   switch (day)
		   {
		   		case Calendar.SUNDAY:
		   			return SUNDAY;
		   		case Calendar.MONDAY:
		   			return MONDAY;
		   		case Calendar.TUESDAY:
		   			return TUESDAY;
		   		case Calendar.WEDNESDAY:
		   			return WEDNESDAY;
		   		case Calendar.THURSDAY:
		   			return THURSDAY;
		   		case Calendar.FRIDAY:
		   			return FRIDAY;
		   		case Calendar.SATURDAY:
		   			return SATURDAY;
		   }

		   return -1; // not a valid calendar day
	}

	/**
	 * Saturday wraps to Sunday; any other day shifts left one bit, so Monday (2) gives Tuesday
	 * (4).
	 */
	public static int getNextBitwiseDay(int day)
	{
		   if (day == SATURDAY)
			   return SUNDAY;
		   return (day << 1);
	}
}
