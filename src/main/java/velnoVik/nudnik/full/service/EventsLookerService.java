/*
 * Does its whole job inside onCreate and then stops itself. It loads preferences, schedules alarms
 * for the next due reminders, and, if the preference is set, starts UpcomingEventsLookerService.
 * setAlarm reads the calendar list, passes it on for task reminders over the next 14 days, records
 * the fetch time, and picks the first reminder that is not ignored. It then schedules that
 * reminder and the entries after it that are not alarmed later than it, when they are not already
 * in the database. A static working flag keeps a second onCreate from repeating the work while one
 * is in progress.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.providers.NudnikCalendarProvider;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;
import velnoVik.nudnik.full.tools.PreferencesManager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

public class EventsLookerService extends Service {
	Context context;
	/**
	 * Static, so it is shared by every instance in the process; it is set before the work and
	 * cleared after it.
	 */
	static boolean working = false;

	@Override
	public void onCreate() {
		context = getApplicationContext();
		NudnikTools.logToFile("Service started", "EventLookerService", Level.INFO, context);

		// When a run is already marked as working, all work is skipped, but stopSelf still runs.
		if (!working)
		{
			working = true;	 					
			PreferencesManager.LoadPreferencesIfNeeded(context,"PrefsFile");	
			// Runs before UpcomingEventsLookerService is started, so that service sees the
			// reminders as rescheduled here.
			setAlarm();
			//Here we are renotifying the upcoming event
			//we want this to happen after checking reminders 
			//in case the reminders changed
			if (PreferencesAccessor.ShouldShowUpcomingEvent(context))
			{
				Intent UpcomingEventsLookerServiceIntent = new Intent(context, UpcomingEventsLookerService.class);
				startService(UpcomingEventsLookerServiceIntent);
			}
			PreferencesAccessor.isFullVersion(context);
			working = false;		
		}
		stopSelf();
	}

	// Schedules alarms for the next reminders that are not yet in the database
	private void setAlarm() {
		// Nothing is scheduled during quiet hours or while the app is switched off.
		if(!NudnikTools.isInQuietHours(context) && PreferencesAccessor.isNudnikOn(context))
		{
			List<CalendarEventEntity> CalendarEventsList = new NudnikCalendarProvider().readCalendar(context);

			TasksDaoService dbAdapter = new TasksDaoService(context);
			dbAdapter.addAllTasksReminders(CalendarEventsList, 0, 20160); //20160 minutes = 14 days
			long now = Calendar.getInstance().getTimeInMillis(); 
			// The timestamp is recorded even when no reminder ends up scheduled.
			PreferencesAccessor.setLastRetrivedRemindersTimestamp(context, now);

			int size = CalendarEventsList.size();
			if(size > 0){
				boolean foundEvent = false;
				int i = 0;
				CalendarEventEntity eventEntity = null;
				// Takes the first entry in list order that is not ignored; i keeps its index for
				// the follow-up loops.
				for( i = 0 ; i < size; i++) {
					eventEntity = CalendarEventsList.get(i);
					boolean ignoreReminder = NudnikTools.isCalendarReminderShouldBeIgnored(context, eventEntity);
					if(!ignoreReminder)
					{
						foundEvent = true;
						break;
					}
				}
				//In case we didn't find an event we don't need to notify and scheduele alarms
				if(!foundEvent)
					return;

				boolean isPresent = NudnikTools.isAlarmPresentInDB(context, eventEntity);
				// When the chosen reminder is not yet stored, all future non-snooze alarms are
				// cancelled first, so the new next reminder replaces any older schedule.
				if(!isPresent){
					NudnikTools.cancelAllFutureNonSnoozeAlarmsPresent(context);
					setReminder(eventEntity);
					int numberOfReminders=1;
					//Scheduling reminders alarms for events with same reminder time
					for(i = i+1 ; i < size ; i++){
						CalendarEventEntity eventEntityNext = CalendarEventsList.get(i);
						if(eventEntityNext.isAlarmAfter(eventEntity)){
							break;
						}
						isPresent = NudnikTools.isAlarmPresentInDB(context, eventEntityNext);
						if(!isPresent){
							setReminder(eventEntityNext);
						}
						numberOfReminders++;
					}
					if (PreferencesAccessor.ShouldShowUpcomingEvent(context))
					{
						NudnikTools.RenotifyUpComingEvent = true;
					}
				}
				else {
					// When the chosen reminder is already stored, existing alarms are kept, and
					// only the same-time followers missing from the database are scheduled.
					int numberOfReminders=1;
					for(i = i+1 ; i < size ; i++){
						CalendarEventEntity eventEntityNext = CalendarEventsList.get(i);
						if(eventEntityNext.isAlarmAfter(eventEntity)){
							break;
						}
						isPresent = NudnikTools.isAlarmPresentInDB(context, eventEntityNext);
						if(!isPresent){
							setReminder(eventEntityNext);
						}
						numberOfReminders++;
					}
					if (PreferencesAccessor.ShouldShowUpcomingEvent(context))
					{
						NudnikTools.RenotifyUpComingEvent = true;
					}
				}
			}
		}
		else
		{
			PreferencesAccessor.isNudnikOn(context);
		}
	}

	private void setReminder(CalendarEventEntity eventEntity){


		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(eventEntity.getAlarmStartTime());
		NudnikTools.logToFile("Reminder: "+eventEntity.getTitle()+" is set for "+cal.getTime().toLocaleString(), "EventLookerService", Level.INFO, context);
		
		// The alarm fires at the absolute reminder time, while the log above shows the alarm start
		// time.
		NudnikTools.scheduelAlarm(eventEntity.getAbsoluteReminderTime().getTimeInMillis(),eventEntity,context);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
