/*
 * Holds one reminder: the event's times and text, plus its alarm state. The fields marked with
 * VelnoVikDaoField are persisted, and the whole entity moves between components as intent extras
 * through sendReminderToIntentNoFlags and loadReminderFromIntent. The reminder time is eventBegin
 * minus eventReminderMinutes. alarmStartTime records when the alarm starts, and snoozing moves it,
 * schedules a new alarm and refreshes the widget. The time checks compare against the current
 * clock. A number built from alarmStartTime and eventID gives each alert its own intent URI, and
 * the icon getters choose drawables by task ID and by repetition.
 */
package velnoVik.nudnik.full.nudnikEntities;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.persistence.primitives.VelnoVikDaoField;
import velnoVik.nudnik.full.service.WidgetUpdateService;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Calendar;

/**
 * A reminder for one calendar event. A task's eventID (TaskEntity.DONT_FORGET_TO_ID or
 * DONT_FORGET_TO_CALL_ID) marks entries that use the
 * dont_forget_to icons.
 */
public class CalendarEventEntity extends NudnikEntity 
{
	/**
	 * -1 by default; matched against the task IDs in the icon getters.
	 */
	@VelnoVikDaoField public Integer eventID;
	@VelnoVikDaoField public String title;
	/**
	 * eventBegin and eventEnd are epoch milliseconds, compared directly with
	 * Calendar.getTimeInMillis.
	 */
	@VelnoVikDaoField public Long eventBegin;
	@VelnoVikDaoField public Long eventEnd;
	@VelnoVikDaoField public Integer eventReminderMinutes; //0 if no reminder
	@VelnoVikDaoField public String eventDesc;
	@VelnoVikDaoField public Integer eventCalendarId;
	@VelnoVikDaoField public String eventLocation;
	/**
	 * 0 means not yet set. getAbsoluteAlarmStartTime then fills it from the reminder time, and
	 * isAlarmPassedTimeLimit treats 0 as never expiring.
	 */
	@VelnoVikDaoField public Long alarmStartTime; //Keeps the starting time of an alarm, to know when to give up on it
	@VelnoVikDaoField public Boolean snooze; //true if it a snoozed event
	/**
	 * Appended to the intent URI, so each showing of the same reminder gets a distinct URI.
	 */
	@VelnoVikDaoField public Integer numAlerts;//Keep count how many times the alert was actually shown
	@VelnoVikDaoField public Long objectID;//Holds a unique ID for the DB
	/**
	 * Any value above 0 selects the repeating icons.
	 */
	@VelnoVikDaoField public Integer alarmDays; //Number of days to repeat this alarm

	public int getNumAlerts() {
		return numAlerts;
	}

	/**
	 * A looser match than equals: only eventID, eventBegin and eventReminderMinutes must agree.
	 * The class must be exactly CalendarEventEntity, so a subclass instance never matches.
	 */
	public boolean same(Object o)
	{
		boolean b = false;

		if(o.getClass().equals(CalendarEventEntity.class))
		{
			CalendarEventEntity oCal = (CalendarEventEntity)o;
			if(this.eventID.equals(oCal.eventID) && this.eventBegin.equals(oCal.eventBegin) && this.eventReminderMinutes.equals(oCal.eventReminderMinutes))
			{
				b = true;
			}
			else
			{
				b = false;
			}
		}

		return b;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean b = false;

		// Requires exactly this class. The fields that can be null are compared null-safely.
		// eventID, title, eventBegin, eventEnd and alarmStartTime use equals directly. numAlerts,
		// alarmDays and objectID are ignored, so the same reminder at different alert counts
		// compares equal.
		if(o.getClass().equals(CalendarEventEntity.class))
		{
			CalendarEventEntity oCal = (CalendarEventEntity)o;
			if(this.eventID.equals(oCal.eventID) 
					&& this.title.equals(oCal.title)
					&& this.eventBegin.equals(oCal.eventBegin)
					&& this.eventEnd.equals(oCal.eventEnd)
					&& 
					((this.eventReminderMinutes == null && oCal.eventReminderMinutes == null) 
							||
							(this.eventReminderMinutes != null && oCal.eventReminderMinutes != null 
							&& this.eventReminderMinutes.equals(oCal.eventReminderMinutes)))
							&&
							((this.eventDesc == null && oCal.eventDesc == null) 
									||
									(this.eventDesc != null && oCal.eventDesc != null 
									&& this.eventDesc.equals(oCal.eventDesc)))
									&&
									((this.eventCalendarId == null && oCal.eventCalendarId == null) 
											||
											(this.eventCalendarId != null && oCal.eventCalendarId != null 
											&& this.eventCalendarId.equals(oCal.eventCalendarId)))
											&&
											((this.eventLocation == null && oCal.eventLocation == null) 
													||
													(this.eventLocation != null && oCal.eventLocation != null 
													&& this.eventLocation.equals(oCal.eventLocation)))
													&&
													this.alarmStartTime.equals(oCal.alarmStartTime)
													&&
													((this.snooze == null && oCal.snooze == null) 
															||
															(this.snooze != null && oCal.snooze != null 
															&& this.snooze.equals(oCal.snooze)))
							)
			{
				b = true;
			}
			else
			{
				b = false;
			}
		}

		return b;
	}

	public void setNumAlerts(int numAlerts) {
		this.numAlerts = numAlerts;
	}

	/**
	 * Uses -1 for the unset IDs, empty strings and zero times. Because alarmStartTime is 0, it is
	 * filled in later on demand.
	 */
	public CalendarEventEntity() {
		eventID = -1;//initialise to invalid value
		title = "";
		eventBegin = 0L;
		eventEnd = 0L;
		eventReminderMinutes = 0;
		eventDesc = "";
		eventCalendarId = -1;
		eventLocation = "";
		alarmStartTime = 0L;
		snooze = false;
		numAlerts = 0;
		setAlarmDays(0);
		objectID = -1L;
	}

	public CalendarEventEntity(int aID, String aTitle, Long aEventBegin, Long aEventEnd, int aEventReminderMinutes, String aEventDesc, int aEventCalendarId, String aEventLocation, Context context) {

		eventID = aID;
		title = aTitle;
		eventBegin = aEventBegin;
		eventEnd = aEventEnd;
		eventReminderMinutes = aEventReminderMinutes;
		eventDesc = aEventDesc;
		eventCalendarId = aEventCalendarId;
		eventLocation = aEventLocation;
		// The alarm starts at the reminder time, so eventBegin and eventReminderMinutes must be
		// assigned before this line.
		alarmStartTime = getAbsoluteReminderTime().getTimeInMillis();
		snooze = false;
		numAlerts = 0;
		setAlarmDays(0);
		objectID = -1L;
	}

	public Boolean isAlarmPassedTimeLimit(Context context)
	{
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		// Example: with a limit of 3600000 and a start 90 minutes ago, now - alarmStartTime is
		// 5400000, which is over the limit, so the result is true.
		if (this.alarmStartTime == 0)
			return false;
		else if (now - alarmStartTime > PreferencesAccessor.getMaxRepeatingAlarmTime(context))
			return true;
		else return false;
	}

	public Boolean isReminderStarted() {
		Calendar c = Calendar.getInstance();
		Long now = c.getTimeInMillis();
		Calendar cReminderTime = getAbsoluteReminderTime();
		// The comparison includes equality, so a reminder due at this exact millisecond counts as
		// started.
		if(cReminderTime.getTimeInMillis() <= now)
			return true;
		else
			return false;
	}

	public Boolean isEventStarted() {
		Calendar c = Calendar.getInstance();
		Long now = c.getTimeInMillis();

		if(eventBegin <= now)
			return true;
		else
			return false;
	}

	public Boolean isEventFinished() {
		Calendar c = Calendar.getInstance();
		Long now = c.getTimeInMillis();

		// The check is strict: an event ending at this exact millisecond is not yet finished.
		if(eventEnd < now)
			return true;
		else
			return false;
	}

	public Intent sendReminderToIntent(Context context, Class<?> aClass) 
	{
		Intent i = sendReminderToIntentNoFlags(context, aClass);
		// NEW_TASK is needed to start an activity from a context that is not an activity, such as
		// a service or receiver. NO_HISTORY keeps the alert off the back stack.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		return i;
	}

	public Intent sendReminderToIntentNoFlags(Context context, Class<?> aClass) 
	{
		// These keys must match those read in loadReminderFromIntent.
		Intent i = new Intent(context, aClass);//Declare the intent
		i.putExtra("CurrentReminderID", this.eventID);
		i.putExtra("CurrentReminderTitle", this.title);
		i.putExtra("CurrentReminderBegin", this.eventBegin);
		i.putExtra("CurrentReminderEnd", this.eventEnd);
		i.putExtra("CurrentReminderReminder", this.eventReminderMinutes);
		i.putExtra("CurrentReminderDesc", this.eventDesc);
		i.putExtra("CurrentReminderCalendarId", this.eventCalendarId);
		i.putExtra("CurrentReminderLocation", this.eventLocation);
		i.putExtra("AlarmStartTime", this.alarmStartTime);
		i.putExtra("CURRENT_REMINDER_SNOOZE", this.snooze);
		i.putExtra("CURRENT_REMINDER_NB_ALERTS", this.numAlerts);
		i.putExtra("CURRENT_REMINDER_ALARM_DAYS", this.getAlarmDays());
		i.putExtra("CURRENT_REMINDER_OBJECT_ID", this.objectID);
		i.setData(Uri.parse("foobar://"+this.getReminderUniqueIdentifier().toString() + numAlerts));//makes sure the message also has a unique Uri connected to it
		return i;
	}

	public void loadReminderFromIntent(Bundle extras)
	{
		// A null bundle leaves every field unchanged.
		if(extras != null)
		{
			// Missing keys fall back to 0, not to the constructor's -1. Missing strings come back
			// null.
			this.eventID = extras.getInt("CurrentReminderID", 0);
			this.title = extras.getString("CurrentReminderTitle");
			this.eventBegin = extras.getLong("CurrentReminderBegin", 0);
			this.eventEnd = extras.getLong("CurrentReminderEnd", 0);
			this.eventReminderMinutes = extras.getInt("CurrentReminderReminder", 0);
			this.eventDesc = extras.getString("CurrentReminderDesc");
			this.eventCalendarId = extras.getInt("CurrentReminderCalendarId", 0);
			this.eventLocation = extras.getString("CurrentReminderLocation");
			this.alarmStartTime = extras.getLong("AlarmStartTime", 0);
			this.snooze = extras.getBoolean("CURRENT_REMINDER_SNOOZE", false);
			this.numAlerts = extras.getInt("CURRENT_REMINDER_NB_ALERTS", 0);
			this.setAlarmDays(extras.getInt("CURRENT_REMINDER_ALARM_DAYS", 0));
			this.objectID = extras.getLong("CURRENT_REMINDER_OBJECT_ID", 0);
		}
	}

	/**
	 * The value is in minutes; for example, 10 becomes a snooze to 600000 ms from now.
	 */
	public void setSnooze(int snoozeFor, Context context)
	{
		long snoozeTo = getSnoozeInMillis(snoozeFor);
		setSnooze(snoozeTo,context);
	}
	/**
	 * alarmStartTime and snooze are set before the entity is handed to scheduling. The widget
	 * refresh and the event-looker restart follow.
	 */
	public void setSnooze(long snoozeTo, Context context)
	{
		this.alarmStartTime = snoozeTo;
		this.snooze = true;
		NudnikTools.scheduelAlarm(snoozeTo, this, context); //calls the reminder, overriding the original alarm

		//let the world (and the widget) know that a reminder has just been snoozed
		Intent intent = new Intent(context, WidgetUpdateService.class);
		intent.putExtra(WidgetUpdateService.ACTION, WidgetUpdateService.EXTRA_REFRESH);
		context.startService(intent);
		NudnikTools.startEventLookerAlarm(context);
	}
	private long getSnoozeInMillis(int snoozeFor)
	{
		// The cast to long comes before the multiplication; with int arithmetic, anything over
		// 35791 minutes would overflow.
		return getSnoozeInMillis((long)snoozeFor*60*1000);
	}
	private long getSnoozeInMillis(long snoozeFor)
	{
		long ret=0;
		// A positive offset counts from now. Zero or a negative offset counts from eventBegin, so
		// -300000 means five minutes before the event begins and 0 means exactly at its start.
		if (snoozeFor > 0)
		{
			Calendar c = Calendar.getInstance();
			ret = c.getTimeInMillis() + snoozeFor;
		}
		else
			ret = eventBegin + snoozeFor;
		return ret;
	}
	public void setEventID(int iD) {
		this.eventID = iD;
	}

	public int getEventID() {
		return eventID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setEventBegin(Long aEventBegin) {
		eventBegin = aEventBegin;
	}

	public Long getEventBegin() {
		return eventBegin;
	}

	public void setEventReminderMinutes(int eventReminderMinutes) {
		this.eventReminderMinutes = eventReminderMinutes;
	}

	public int getEventReminderMinutes() {
		return eventReminderMinutes;
	}

	/**
	 * Compares computed reminder times strictly, so equal times return false.
	 */
	public Boolean isAfter(CalendarEventEntity calE2) {
		Calendar rTimeE1 = getAbsoluteReminderTime();
		Calendar rTimeE2 = calE2.getAbsoluteReminderTime();
		return rTimeE1.after(rTimeE2);
	}

	public Boolean isAlarmAfter(CalendarEventEntity calE2) {
		// Either entity may have its alarmStartTime filled in as a side effect.
		Calendar rTimeE1 = getAbsoluteAlarmStartTime();
		Calendar rTimeE2 = calE2.getAbsoluteAlarmStartTime();
		return rTimeE1.after(rTimeE2);
	}

	public Calendar getAbsoluteReminderTime() {
		Long currentEventTime = getEventBegin();
		int currentReminderTime = getEventReminderMinutes();

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(currentEventTime);
		// Subtracting through Calendar gives begin minus the minutes. For example, an event at
		// 10:00 with 15 minutes gives a reminder at 9:45.
		c.add(Calendar.MINUTE, - currentReminderTime);

		return c;
	}

	public Calendar getAbsoluteAlarmStartTime() {
		// This call writes the computed time into the entity.
		if (this.alarmStartTime == 0)
			this.alarmStartTime = getAbsoluteReminderTime().getTimeInMillis();

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarmStartTime);

		return c;
	}

	public void setEventEnd(Long aEventEnd) {
		eventEnd = aEventEnd;
	}

	public Long getEventEnd() {
		return eventEnd;
	}

	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public void setEventCalendarId(int eventCalendarId) {
		this.eventCalendarId = eventCalendarId;
	}

	public int getEventCalendarId() {
		return eventCalendarId;
	}

	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}

	public String getEventLocation() {
		return eventLocation;
	}

	public void setObjectID(Long objectID) {
		this.objectID = objectID;
	}

	public Long getObjectID() {
		return objectID;
	}
	public void setAlarmDays(Integer alarmDays) {
		this.alarmDays = alarmDays;
	}

	public Integer getAlarmDays() {
		return alarmDays;
	}
	public void setAlarmStartTime(long alarmStartTime) {
		this.alarmStartTime = alarmStartTime;
	}

	public Long getAlarmStartTime() {
		return alarmStartTime;
	}

	public void setSnooze(Boolean snooze) { this.snooze = snooze; }

	public Boolean isSnooze() { return this.snooze; }

	public Long getReminderUniqueIdentifier() 
	{
		Long uniqueIdentifier;
		// The decimal strings are joined and parsed: 1000 and -3 give "10003", which parses to
		// 10003. When the joined text does not parse as a long, for example when it is too long,
		// alarmStartTime alone is used.
		try{uniqueIdentifier = Long.parseLong(alarmStartTime.toString()+Math.abs(eventID));}
		catch (Exception e)	{uniqueIdentifier = alarmStartTime;}
		return uniqueIdentifier;
	}

	/**
	 * @return The icon ID according to the event type
	 */
	public int getIcon()
	{
		// Task entries use the forget-to icons, with a repeating variant when alarmDays is above
		// 0. Every other entry uses the app icon.
		if(eventID!=null && (eventID.intValue()==TaskEntity.DONT_FORGET_TO_ID || eventID.intValue()==TaskEntity.DONT_FORGET_TO_CALL_ID))
		{
			if(getAlarmDays().intValue()>0)//if event is repeating use repeating icon
				return R.drawable.dont_forget_to_icon_repeat;
			else
				return R.drawable.dont_forget_to_icon;
		}	
		else
			return R.drawable.nudnik_icon_back_small;
	}

	/**
	 * Same choice as getIcon, using the small 3D drawables.
	 */
	public int getActive3DIcon()
	{
		if(eventID!=null && (eventID.intValue()==TaskEntity.DONT_FORGET_TO_ID || eventID.intValue()==TaskEntity.DONT_FORGET_TO_CALL_ID))
		{
			if(getAlarmDays().intValue()>0)//if event is repeating use repeating icon
				return R.drawable.dont_forget_to_icon_3d_small_repeat;
			else
				return R.drawable.dont_forget_to_icon_3d_small;
		}	
		else
			return R.drawable.calendar_icon_3d_small;
	}
	/**
	 * Same choice again, using the grey small 3D drawables.
	 */
	public int getNonActive3DIcon()
	{
		if(eventID!=null && (eventID.intValue()==TaskEntity.DONT_FORGET_TO_ID||eventID.intValue()==TaskEntity.DONT_FORGET_TO_CALL_ID))
		{
			if(getAlarmDays().intValue()>0)//if event is repeating use repeating icon
				return R.drawable.dont_forget_to_icon_3d_small_gray_repeat;
			else
				return R.drawable.dont_forget_to_icon_3d_small_gray;
		}	
		else
			return R.drawable.calendar_icon_3d_small_gray;
	}
}
