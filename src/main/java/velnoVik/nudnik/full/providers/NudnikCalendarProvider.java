/*
 * Reads calendars, event instances and their reminders through the content resolver and turns them
 * into CalendarEventEntity alarms kept sorted by alarm time. The public readCalendar methods pick
 * a time window. readAllCalendars then scans the personal calendar and, if enabled in preferences,
 * the corporate one into one shared list. The private readCalendar filters each instance row and
 * hands every resulting alarm to addSortArray. getEventInCalendarDB reuses the same scan over a
 * narrow window to find a matching event, and the static NudnikTools.exchangeCounter tracks
 * consecutive corporate-calendar failures across calls.
 */
package velnoVik.nudnik.full.providers;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.CalendarInfoEntity;
import velnoVik.nudnik.full.service.CalendarInfoDaoService;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

public class NudnikCalendarProvider implements INudnikProvider {
	
	/**
	 * Zero minutes before now; readCalendar treats zero as permission to start from the last
	 * retrieved reminder timestamp instead of from now.
	 */
	public static final long MIN_BEFORE = 0;
    public static final long MIN_AFTER = 60*24*14; //read events for this amount of minutes ahead (two weeks).

    /**
     * Lists every calendar as id and display name. Any failure, such as a non-numeric id or a null
     * cursor, is logged together with the SDK level, and the calendars collected so far are
     * returned.
     */
    public ArrayList<CalendarInfoEntity> getAllCalendars(Context ctx) {
        ArrayList<CalendarInfoEntity> ret = new ArrayList<CalendarInfoEntity>();

        ContentResolver cr = ctx.getContentResolver();
        try {
            Cursor cursor = cr.query(Uri.parse(ctx
                    .getString(R.string.content_calendar_info)),
                    new String[] {
                            "_id",
                            ctx.getString(R.string.content_calendar_displayName_field) },
                    null, null, null);

            while (cursor.moveToNext()) {
                String calendar_id = cursor.getString(0);
                String calendar_displayName = cursor.getString(1);
                CalendarInfoEntity c = new CalendarInfoEntity( Integer.parseInt(calendar_id), calendar_displayName);
                ret.add(c);
            }
            cursor.close();
        } catch (Exception err) {
            NudnikTools.logToFile( "SDK LEVEL IS:" + Build.VERSION.SDK_INT, "NudnikCalendarProvider", Level.SEVERE, ctx);
            NudnikTools.logToFile(err.getMessage(), "NudnikCalendarProvider", Level.SEVERE, ctx);
        }
        return ret;
    }

    /**
     * Returns a two-element list of display name then color for the calendar whose _id is calID,
     * or an empty list when no row matches; only the first row is read.
     */
    public  ArrayList<String> getCalendarColor(Context ctx, int calID) {
        ArrayList<String> ret = new ArrayList<String> ();

        ContentResolver cr = ctx.getContentResolver();
        Cursor cursor = cr.query(Uri.parse(ctx
                .getString(R.string.content_calendar_info)),
                new String[] {
                        "_id",
                        ctx.getString(R.string.content_calendar_displayName_field),
                        ctx.getString(R.string.content_calendar_color_field) },
                "_id="+calID, null, null);

        if (cursor.moveToNext()) {
            String calendar_displayName = cursor.getString(1);
            String calendarColor = cursor.getString(2);
            ret.add(0,calendar_displayName);
            ret.add(1,calendarColor);
        }
        cursor.close();
        return ret;
    }
	
	
	public Drawable getIcon() {
		// nothing to return, we return all calendar no matter their provider
		return null;
	}

    /**
     * Looks for an alarm equal by same() to desiredEvent, scanning from 120000 ms (two minutes)
     * before its alarm start to 60000 ms (one minute) after the event end. Returns the first match
     * in alarm order, or null when none is found or reading fails.
     */
    public CalendarEventEntity getEventInCalendarDB(Context ctx, CalendarEventEntity desiredEvent)
    {
        CalendarEventEntity ret = null;
        try{
        // Example: for an alarm at 10:00 and an event ending at 11:00 the window is 09:58 to
        // 11:01, and because addSortArray drops alarms not after the window start, only alarms
        // later than 09:58 are compared.
        List<CalendarEventEntity> eventsArray = readAllCalendars(ctx, desiredEvent.getAlarmStartTime() - 120000L, 60000L + desiredEvent.getEventEnd());
            NudnikTools.logToFile("Searching event in " + eventsArray.size()+" retreived events", "readCalendar", Level.FINE, ctx);
        for (CalendarEventEntity calEvent : eventsArray)
        {
            NudnikTools.logToFile("Comparing " + calEvent.title, "readCalendar", Level.FINE, ctx);
            if (desiredEvent.same(calEvent))
            {
                NudnikTools.logToFile("Found a 'same' event in Calendar DB.", "readCalendar", Level.FINE, ctx);
                return calEvent;
            }
        }
        }
        catch (Exception err)
        {
            NudnikTools.logToFile(err.getMessage(), "readCalendar", Level.SEVERE ,ctx);
        }
        NudnikTools.logToFile("didn't find an event in Calendar DB.", "readCalendar", Level.INFO, ctx);
        return ret;
    }

	/**
	 * Default window: from the last retrieved reminder timestamp (or from now, if none is stored)
	 * up to two weeks ahead.
	 */
	public List<CalendarEventEntity> readCalendar(Context ctx) {
		return readCalendar(ctx, MIN_BEFORE, MIN_AFTER);
	}
	
	/**
	 * Errors from the scan are logged and turned into an empty list, so this method does not throw
	 * to its callers.
	 */
	public List<CalendarEventEntity> readCalendar(Context ctx, long minutesBefore, long minutesAfter){
        List<CalendarEventEntity> ret;
	    try {
            long now = Calendar.getInstance().getTimeInMillis();

            long lastReminderTimestamp = PreferencesAccessor.getLastRetrivedRemindersTimestamp(ctx);


            boolean isUseLastRetrivedAsStart = false;

            // -1 marks that no timestamp has been stored yet.
            if (lastReminderTimestamp != -1) //a last retrieved timestamp is stored
                isUseLastRetrivedAsStart =true;

            //when minutes before are requested, don't start from the last retrieved reminder.
            if (minutesBefore != 0)
                isUseLastRetrivedAsStart =false;


            long fromTime =0;

           if (isUseLastRetrivedAsStart)
            {
                fromTime = lastReminderTimestamp;
            }
            else
            {
                // Example: minutesBefore 30 gives now minus 1,800,000 ms.
                fromTime = now - (minutesBefore*60*1000);
            }


            // With MIN_AFTER, 20160 minutes, this is now plus 1,209,600,000 ms; the product is
            // computed in long because the minutes are long.
            long toTime = now + (minutesAfter*60*1000);

            ret = readAllCalendars(ctx, fromTime, toTime);

	    	return ret;

	    }catch (Exception err)
	    {
	    	NudnikTools.logToFile(err.getMessage(), "readCalendar", Level.SEVERE, ctx);
	    	ret = new ArrayList<CalendarEventEntity>();
	    	return ret;
	    }
	}

    /**
     * Scans all events in the window, passing -1 so that neither the event id nor the reminder
     * time narrows the result.
     */
    private List<CalendarEventEntity> readAllCalendars  (Context ctx, long fromTime, long toTime) throws Exception {
        return readAllCalendars(ctx, fromTime, toTime, -1, -1);
    }

    /**
     * Both calendars append into the same list, so the combined result stays sorted by alarm time.
     * A failure reading the personal calendar propagates to the caller, while a failure reading
     * the corporate calendar is logged and counted instead.
     */
    private List<CalendarEventEntity> readAllCalendars(Context ctx, long fromTime, long toTime, int desiredEventID, long desiredReminderTime) throws Exception{
		ArrayList<CalendarEventEntity> ret = new ArrayList<CalendarEventEntity>();

        //first read personal calendar
        readCalendar(ctx, ret, fromTime, toTime, desiredEventID, desiredReminderTime,
                ctx.getString(R.string.content_calendar_instances_when),
                ctx.getString(R.string.content_calendar_reminders));

        //then check in settings whether to read the corp. calendar
        if (PreferencesAccessor.shouldReadCorpCalendar(ctx))
        {
            try{
                readCalendar(ctx, ret, fromTime, toTime, desiredEventID, desiredReminderTime,
                    ctx.getString(R.string.content_calendarEx_instances_when),
                    ctx.getString(R.string.content_calendarEx_reminders));
                //reset counter if succeeds with reading corp. calendar
                NudnikTools.exchangeCounter =0;
            }
            catch(Exception err)
            {
                //after more than 10 failures in a row, stop reading the corp. calendar
                NudnikTools.exchangeCounter++;
                // Eleven consecutive failures (counter above 10) turn the preference off, so later
                // scans skip the corporate calendar; the counter is static and shared by all
                // instances.
                if (NudnikTools.exchangeCounter>10)
                    PreferencesAccessor.setShouldReadCorpCalendar(ctx, false);
                NudnikTools.logToFile(err.getMessage(), "read Corp Calendar", Level.WARNING, ctx);

            }
        }
        return ret;
     }


	/**
	 * Reads instance rows of one calendar source in the window and appends an entity for each
	 * qualifying alarm through addSortArray. An event passes when it matches desiredEventID (or
	 * that is -1), its calendar is not returned by CalendarInfoDaoService, it has an alarm or all
	 * events should alert, it is not an all-day event being ignored, and its title or description
	 * contains the notification keyword.
	 */
	@SuppressWarnings("deprecation")
	private  List<CalendarEventEntity> readCalendar (Context ctx, List<CalendarEventEntity> calEventsList, long fromTime, long toTime, int desiredEventID, long desiredReminderTime, String contentCalInstances, String contentCalReminders ) throws Exception {
		ContentResolver cr = ctx.getContentResolver();
		// Column order matters: the loop reads these by index, so 0 is event_id, 5 calendar_id, 7
		// hasAlarm and 8 allDay.
		String[] fields = { "event_id", "title", "begin", "end", "description", "calendar_id", "eventLocation", "hasAlarm", "allDay" };
		Cursor cursorEvents = fetchEvents(ctx, cr, fromTime, toTime, contentCalInstances, fields);
        if (calEventsList == null)
            calEventsList = new ArrayList<CalendarEventEntity>();
		// A null cursor is raised as an exception so the caller treats an unreadable source as a
		// failure rather than as an empty one.
		if (cursorEvents == null )
		{
			throw new Exception ("cursorEvents == null");
		}
		
		//there are events in cursorEvents. now try to fetch matching reminders
		CalendarInfoDaoService ci = new CalendarInfoDaoService(ctx);
		// Loaded once per source; each event's calendar id is then compared against every entry.
		ArrayList<CalendarInfoEntity> excludedCalendars = ci.getAll();

		Cursor cursorReminder = null;
		try{
			while(cursorEvents.moveToNext())
			{
				CalendarEventEntity calEvent=null;

				boolean hasAlarm = false;
				// Flags come back as integers, and only 1 counts as true.
				int alarmFromEvent = cursorEvents.getInt(7);
				if (alarmFromEvent == 1)
					hasAlarm =true;

				boolean isAllDay = false;
				int allDayFromEvent = cursorEvents.getInt(8);
				if (allDayFromEvent == 1)
					isAllDay = true;

				int eventCalendarID = cursorEvents.getInt(5);
				boolean isExcludedCalendar = false;

				// test if this event in one of the excluded calendars or not
				int calInfoArraySize = excludedCalendars.size();
				for(int i=0; i < calInfoArraySize; i++)
				{
					if (eventCalendarID == excludedCalendars.get(i).getCalId())
					{
						isExcludedCalendar = true;
					}

				}


				int eventID = cursorEvents.getInt(0);


				// skip events other than the desired one, events of excluded calendars,
				// events without alarm (unless alerting on all events) and all-day events when ignored


				if ( (desiredEventID != -1) && (desiredEventID != eventID) )
				{
					//event id entered and it's not the desired - don't add
				}
				else

				   if (!isExcludedCalendar && (hasAlarm || PreferencesAccessor.ShouldAlertAllEvents(ctx)) && (!isAllDay || !PreferencesAccessor.ShouldIgnoreAllDayEvents(ctx)))
				{

					// Only events with hasAlarm set or, with alert-all enabled, any event reach
					// this point.
					String eventTitle = cursorEvents.getString(1);


					//there's no hasAlarm set for the event but still one wants the notifications to popup:
					// add a default notification.
					if ((!hasAlarm && PreferencesAccessor.ShouldAlertAllEvents(ctx)))
					{
						//add single alarm with default offset

						int evID = cursorEvents.getInt(0);
						// All-day times are shifted by the local zone offset at that instant; at
						// an offset of +2 hours both move 7,200,000 ms earlier.
						Long timeBegin = cursorEvents.getLong(2);
						Long timeFinish = cursorEvents.getLong(3);
						if (isAllDay)
						{
							timeBegin = timeBegin - Calendar.getInstance().getTimeZone().getOffset(timeBegin);
							timeFinish = timeFinish - Calendar.getInstance().getTimeZone().getOffset(timeFinish);
						}

						String eventDesc = cursorEvents.getString(4);
						String eventLocation = cursorEvents.getString(6);
						// Events without their own alarm get a single alarm at the default
						// reminder time from preferences.
						int reminderTime = PreferencesAccessor.getDefaultReminderTime(ctx);

						boolean containsKeyword = false;

						// The keyword match is case-insensitive and checks the title first, then
						// the description; either one is enough.
						if (eventTitle != null && eventTitle.toLowerCase().contains(PreferencesAccessor.getNotificationKeyword(ctx).toLowerCase()))
							containsKeyword = true;

						if (containsKeyword || (eventDesc != null && eventDesc.toLowerCase().contains(PreferencesAccessor.getNotificationKeyword(ctx).toLowerCase())) )
							containsKeyword = true;

						// When a desired reminder time is given, the default alarm is added only
						// if its time is exactly that value.
						if (containsKeyword && ((desiredReminderTime == -1) || desiredReminderTime == reminderTime))
                        {
                            calEvent= new CalendarEventEntity(evID, eventTitle ,timeBegin ,timeFinish,reminderTime,eventDesc, eventCalendarID, eventLocation, ctx);
                            addSortArray(calEventsList, calEvent, fromTime, ctx);
                        }
					}
					else
					{
						// Reached only for events with hasAlarm set, because the branch above
						// takes the remaining alert-all events; the event's reminders are queried
						// by event_id.
						cursorReminder = cr.query(Uri.parse(contentCalReminders),
							new String[] {"minutes", "event_id", "method"},
							"event_id"+ "=" + eventID, null, null);

						boolean isAdded = false;
						int evID = cursorEvents.getInt(0);
						Long timeBegin = cursorEvents.getLong(2);
						Long timeFinish = cursorEvents.getLong(3);
						if (isAllDay)
						{
							timeBegin = timeBegin - Calendar.getInstance().getTimeZone().getOffset(timeBegin);
							timeFinish = timeFinish - Calendar.getInstance().getTimeZone().getOffset(timeFinish);
						}


						String eventDesc = cursorEvents.getString(4);
						String eventLocation = cursorEvents.getString(6);

						boolean containsKeyword = false;

						if (eventTitle != null && eventTitle.toLowerCase().contains(PreferencesAccessor.getNotificationKeyword(ctx).toLowerCase()))
							containsKeyword = true;

						if (containsKeyword || (eventDesc != null && eventDesc.toLowerCase().contains(PreferencesAccessor.getNotificationKeyword(ctx).toLowerCase())) )
							containsKeyword = true;

						if (containsKeyword)
						{
                            // Each popup reminder that matches desiredReminderTime becomes its own
                            // entity, so an event with reminders at 10 and 30 minutes yields two
                            // alarms in the list.
                            while ( (cursorReminder != null) && (cursorReminder.moveToNext()))
                            {
                                int reminderTime = cursorReminder.getInt(0);
                                int reminderMethod = cursorReminder.getInt(2);

                                if ( isPopupReminder(reminderMethod) && ((desiredReminderTime == -1) || desiredReminderTime == reminderTime) )
                                {
                                    calEvent= new CalendarEventEntity(evID, eventTitle ,timeBegin ,timeFinish,reminderTime,eventDesc, eventCalendarID, eventLocation, ctx);
                                    addSortArray(calEventsList, calEvent, fromTime, ctx);
                                    isAdded = true;
                                }

                            }
                            // If no reminder qualified, alert-all still gives the event one alarm
                            // at the default reminder time.
                            if ((!isAdded) && (PreferencesAccessor.ShouldAlertAllEvents(ctx)))
                            {
                                int reminderTime = PreferencesAccessor.getDefaultReminderTime(ctx);
                                if ((desiredReminderTime == -1) || desiredReminderTime == reminderTime)
                                {
                                    calEvent= new CalendarEventEntity(evID, eventTitle ,timeBegin ,timeFinish,reminderTime,eventDesc, eventCalendarID, eventLocation, ctx);
                                    addSortArray(calEventsList, calEvent, fromTime, ctx);
                                }
                            }
						}

						// Closed per event, because a new reminder cursor is opened for each event
						// that reaches this branch.
						if (cursorReminder != null)
                        {
                            cursorReminder.close();
                        }
					}
				}
			}//end while moveToNext()
		
			
			cursorEvents.close();
			
			return calEventsList;
		}
		catch (Exception err)
		{
			// Both cursors are closed before rethrowing, and only the message of the original
			// error is kept.
			cursorEvents.close();
			if (cursorReminder != null)
				cursorReminder.close();
			throw new Exception(err.getMessage());
		}

	}

	/**
	 * True only for method values 0 and 1; reminders with any other method are not turned into
	 * alarms.
	 */
	private boolean isPopupReminder(int reminderMethod) {
		boolean ret = false;
		if ((reminderMethod == 0) || (reminderMethod == 1) )
			ret = true;
		return ret;
	}
	
	/**
	 * Inserts without a lower bound: fromTime -1 lets through any alarm later than 1 ms before the
	 * epoch.
	 */
	public static void addSortArray(List<CalendarEventEntity> calEventsArray, CalendarEventEntity calEvent, Context ctx)
	{
		addSortArray(calEventsArray, calEvent, -1, ctx);
	}
	
	//adds the event sorted by alarm time, skipping reminders whose alarm isn't after fromTime
    public static void addSortArray(List<CalendarEventEntity> calEventsArray, CalendarEventEntity calEvent, long fromTime, Context ctx)
    {
    		boolean isAdded = false;

            Calendar calFrom = Calendar.getInstance();
            calFrom.setTimeInMillis(fromTime);

            // The comparison uses the entity's absolute alarm start, not the event begin.
            Calendar calIntEv = calEvent.getAbsoluteAlarmStartTime();

            // Alarms at or before fromTime are dropped, so when the window starts at the last
            // retrieved reminder timestamp, alarms at or before that moment are left out.
            if (calIntEv.after(calFrom)) {

                // Fast path: into an empty list, or when the alarm is later than the current last
                // one, the entity is appended without scanning.
                if (calEventsArray.size() == 0 || calEvent.isAlarmAfter(calEventsArray.get(calEventsArray.size() - 1))) {
                    calEventsArray.add(calEvent);
                    return;
                }



                for (int i = 0; i < calEventsArray.size(); i++) {
                    CalendarEventEntity calEventPrev = calEventsArray.get(i);
                    // Inserts before the first entry whose alarm is later, keeping the list
                    // ordered; for example, with alarms at 9:00, 9:30 and 10:00, a new 9:45 alarm
                    // goes in at index 2.
                    if (calEventPrev.isAlarmAfter(calEvent)) {
                        calEventsArray.add(i, calEvent);
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) //this is the latest event
                    calEventsArray.add(calEvent);
            }
    	
    }

	/**
	 * Queries instances between startTime and endTime, which are appended to the URI as two path
	 * segments in milliseconds, with no selection or sort order. The cursor may be null, which the
	 * caller turns into an exception.
	 */
	private Cursor fetchEvents(Context context, ContentResolver cr,
			long startTime, long endTime, String contentCalInstances, String[] fields) {
		Cursor cursorEvents;
		NudnikTools.logToFile("Now it is:" + Calendar.getInstance().getTimeInMillis() + ". Fetching events from:" + startTime + " to " +endTime, "CalendarRead", Level.FINE, context);
		
		//begin / end - start and end of the range
		Uri.Builder builderevents = Uri.parse(contentCalInstances).buildUpon();
		ContentUris.appendId(builderevents, startTime);
		ContentUris.appendId(builderevents, endTime);
		Uri queryUri = builderevents.build();
		
		cursorEvents = cr.query(queryUri, 
				fields,
				null, 
				null, 
				null);
		return cursorEvents;
	}
}
