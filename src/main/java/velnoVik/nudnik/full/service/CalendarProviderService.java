/*
 * Reads calendar events through NudnikCalendarProvider and merges in snooze reminders stored in
 * the local event table, optionally limited to a window of minutes around now. Both readCalendar
 * overloads call the provider first and then addSnoozeReminders, which hands each matching snooze
 * entry to addSortArray with the provider's list. A DBException drops the snooze step but still
 * returns the provider's events. The class also loads an icon from the velnoVik.nudnik.alarms
 * package and has a private routine that reads events from an older package's content provider and
 * deletes them there.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.providers.NudnikCalendarProvider;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

public class CalendarProviderService {

	/**
	 * 60 minutes × 24 hours × 7 days = 10080 minutes.
	 */
	public static final long WEEK_IN_MINUTES = 60L * 24L * 7L;

	public CalendarProviderService() {
		super();
	}

	public ArrayList<String> getCalendarColor(Context context, int calendar_id){
		return new NudnikCalendarProvider().getCalendarColor(context,calendar_id);	
	}
	
	public CalendarEventEntity getEventInCalendarDB(Context context, CalendarEventEntity calendarEventEntity){
		return new NudnikCalendarProvider().getEventInCalendarDB(context,calendarEventEntity);
	}


	public List<CalendarEventEntity> readCalendar(Context context) {

		List<CalendarEventEntity> CalendarEventsList = new NudnikCalendarProvider().readCalendar(context);

		// On a DBException the returned list holds only the provider's events.
		try{
			addSnoozeReminders(CalendarEventsList, context);
		} 
		catch(DBException e){
			//snooze reminders are skipped on database errors
		}

		return CalendarEventsList;
	}
	
	public List<CalendarEventEntity> readCalendar(Context context, long minBefore, long minAfter) {
		List<CalendarEventEntity> CalendarEventsList = new NudnikCalendarProvider().readCalendar(context, minBefore, minAfter);
		try {
			// The same minBefore and minAfter go to both the provider and the snooze filter, so
			// both sources use one window.
			addSnoozeReminders(CalendarEventsList, minBefore, minAfter, context);
		} 
		catch(DBException e){
			//snooze reminders are skipped on database errors
		}

		return CalendarEventsList;
	}
	
	/**
	 * Returns null when the package is not installed or the drawable cannot be loaded, because
	 * every exception is caught.
	 */
	public Drawable getAlarmsIcon(Context context) {
		Drawable alarmsIcon = null;
		try 
		{
			PackageManager pm = context.getPackageManager();
			// Throws NameNotFoundException when the package is absent, which jumps to the catch
			// before any resource lookup.
			pm.getPackageInfo("velnoVik.nudnik.alarms", PackageManager.GET_SIGNATURES);
			Resources resources = pm.getResourcesForApplication("velnoVik.nudnik.alarms");
			// getIdentifier returns 0 when no drawable has that name. getDrawable then throws, and
			// the catch leaves the icon null.
			int resourceId = resources.getIdentifier("nudnik_alarms_icon_small", "drawable", "velnoVik.nudnik.alarms");
			alarmsIcon = resources.getDrawable(resourceId);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return alarmsIcon;
	}
	
	

	/**
	 * Reads all rows from the old provider's content URI, adjusts the titles of snooze entries,
	 * and then deletes every row there. Any exception, including the old package being absent,
	 * ends the method quietly.
	 */
	private void readAndDeleteOldPackageAlarms(Context context) {
		
		//If the old package of the app is installed, read the alarms from its provider
		//and then delete them there
		try 
		{
			PackageManager pm = context.getPackageManager();
			// Throws if the old package is not installed; the outer catch absorbs it.
			pm.getPackageInfo(context.getString(R.string.nudnikPackage), PackageManager.GET_SIGNATURES);
			
			Uri CONTENT_URI = Uri.parse("content://velnoVik.nudnik.full.providers.NudnikOldProvider");
			ContentResolver r = context.getContentResolver();
			Cursor cursor = r.query(CONTENT_URI, null,
					null, null, null);
			CalendarEventDaoService calendarEventDao = new CalendarEventDaoService(context);
			List<CalendarEventEntity> calendarSnoozeEventEntities = null;
			try
			{
				calendarSnoozeEventEntities = calendarEventDao.getList(cursor);
			}
			catch(DBException e){
				e.printStackTrace();
			}

			// A null list, from a parse error, or an empty one leads to the log-only branch, and
			// nothing is deleted.
			if(calendarSnoozeEventEntities != null && calendarSnoozeEventEntities.size() != 0){
				int eventsSize = calendarSnoozeEventEntities.size();
				NudnikTools.logToFile("found "+eventsSize+" events in database", "AlarmController", Level.INFO, context);
				for(int j = 0 ; j < eventsSize ; j++){
					CalendarEventEntity calendarEventEntity = calendarSnoozeEventEntities.get(j);
					if(calendarEventEntity.isSnooze())
					{
						NudnikTools.logToFile("adding event: "+calendarEventEntity.getTitle(), "AlarmController", Level.INFO, context);
						//the title was taken from database and now should be castomized back to the snooze
						if(!calendarEventEntity.getTitle().contains("Don't forget to...")){
							calendarEventEntity.setTitle("Snooze for: " + calendarEventEntity.getTitle());
						}
						else{
							calendarEventEntity.setTitle(calendarEventEntity.getTitle());
						}

					}
				}
				// Deletes every row at the old provider, since the selection is null, and only
				// after a non-empty read.
				r.delete(CONTENT_URI, null , null);
			}
			else
				NudnikTools.logToFile("no snooze events found in database", "AlarmController", Level.INFO, context);

		}
		catch (Exception e) 
		{
			//in case the old app wasn't found
		}
	}

	private void addSnoozeReminders(List<CalendarEventEntity> CalendarEventsList, Context context) throws DBException {
		// Passing -1 for both bounds disables the window, so every stored snooze entry is merged.
		addSnoozeReminders(CalendarEventsList, -1, -1, context);
	}

	/** This function:
	 * 1. gets a list of all snooze reminders
	 * 2. inserts each snooze reminder whose alarm start time is within the given minutes before/after now
	 *    (-1 means no limit on that side)
	 * @throws DBException */
	private void addSnoozeReminders(List<CalendarEventEntity> CalendarEventsList, long minBefore, long minAfter, Context context) throws DBException {
		CalendarEventDaoService calendarEventDao = new CalendarEventDaoService(context);
		// Loads the whole event table and filters in memory; isSnooze selects the snooze rows.
		ArrayList<CalendarEventEntity> calendarSnoozeEventEntities = calendarEventDao.getAll();

		if(calendarSnoozeEventEntities != null && calendarSnoozeEventEntities.size() != 0){
			int eventsSize = calendarSnoozeEventEntities.size();
			NudnikTools.logToFile("found "+eventsSize+" events in database", "AlarmController", Level.INFO, context);
			// Both bounds start at now and move only when their limit is not -1.
			Calendar calendarBegin = Calendar.getInstance();
			Calendar calendarEnd = Calendar.getInstance();
			long timeMs = java.util.Calendar.getInstance().getTimeInMillis();
			if (minBefore != -1)
			{
				// For example, minBefore 30 moves the lower bound to now minus 1,800,000 ms.
				long afterWeek = timeMs - minBefore * 60 * 1000;  // 60*1000 milisec
				calendarBegin.setTimeInMillis(afterWeek);
			}
			if (minAfter != -1)
			{
				// For example, minAfter 10080 (WEEK_IN_MINUTES) moves the upper bound to now plus
				// 604,800,000 ms. The arithmetic is done in long, because minAfter is long.
				long afterWeek = timeMs+minAfter * 60 * 1000;  // 60*1000 milisec
				calendarEnd.setTimeInMillis(afterWeek);
			}
			for(int j = 0 ; j < eventsSize ; j++){
				CalendarEventEntity calendarEventEntity = calendarSnoozeEventEntities.get(j);
				// after and before are strict, so an alarm exactly at either bound is not merged.
				if(calendarEventEntity.isSnooze() && 
						(minBefore == -1 || (calendarEventEntity.getAbsoluteAlarmStartTime().after(calendarBegin))) &&
						(minAfter == -1 || (calendarEventEntity.getAbsoluteAlarmStartTime().before(calendarEnd))))
				{
					NudnikTools.logToFile("adding event: "+calendarEventEntity.getTitle(), "AlarmController", Level.INFO, context);
					//the title was taken from database and now should be castomized back to the snooze
					if(!calendarEventEntity.getTitle().contains("Don't forget to...")){
						calendarEventEntity.setTitle("Snooze for: " + calendarEventEntity.getTitle());
					}
					else{
						calendarEventEntity.setTitle(calendarEventEntity.getTitle());
					}
					//Sorting array
					NudnikCalendarProvider.addSortArray(CalendarEventsList, calendarEventEntity, context);
				}
			}
		}
		else
			NudnikTools.logToFile("no snooze events found in database", "AlarmController", Level.INFO, context);
	}
}
