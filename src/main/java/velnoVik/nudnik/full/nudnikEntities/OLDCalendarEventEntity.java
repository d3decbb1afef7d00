package velnoVik.nudnik.full.nudnikEntities;

import velnoVik.nudnik.full.persistence.primitives.VelnoVikDaoField;

import android.content.Context;

/**
 * Object containing information of a calendar alarm.
 * Each object represents one alarm
 */
public class OLDCalendarEventEntity extends NudnikEntity
{
    /**
     * Used by getNewInstance in the DAO; every field stays null until set.
     */
    public OLDCalendarEventEntity()
    {
        
    }
    
    /**
     * Fields marked with VelnoVikDaoField are the ones the DAO reads and writes.
     */
    @VelnoVikDaoField
    public Integer eventID; //Calendar event ID
    
    @VelnoVikDaoField
    public String title; //Calendar event title
    
    @VelnoVikDaoField
    public Long eventBegin; //Calendar event begin long
    
    @VelnoVikDaoField
    public Long eventEnd; //Calendar event end long
    
    @VelnoVikDaoField
    public Integer eventReminderMinutes; //Calendar event reminder minutes
    
    @VelnoVikDaoField
    public String eventDesc; //Calendar event description
    
    @VelnoVikDaoField
    public Integer eventCalendarId; // Calendar ID
    
    @VelnoVikDaoField
    public String eventLocation; // Calendar event location
    
    /**
     * Zero means no alarm time has been assigned yet.
     */
    @VelnoVikDaoField
    public Long alarmStartTime; //Alarm start time
    
    /**
     * False from the full constructor; null from the no-argument one.
     */
    @VelnoVikDaoField
    public Boolean snooze; //Indicates snooze alert.
    
    /**
     * Constructor for reminder.
     * @param aID Calendar event ID
     * @param aTitle Calendar event title
     * @param aEventBegin Calendar Event Begin long
     * @param aEventEnd Calendar Event End long
     * @param aEventReminderMinutes Calendar Event Reminder Minutes
     * @param aEventDesc Calendar Event Description
     * @param aEventCalendarId Calendar ID
     * @param aEventLocation Calendar event location
     * @param aCtx Android Context
     */
    public OLDCalendarEventEntity(int aID, 
            String aTitle, 
            Long aEventBegin, 
            Long aEventEnd, 
            int aEventReminderMinutes, 
            String aEventDesc, 
            int aEventCalendarId, 
            String aEventLocation, 
            Context aCtx)
    {
        // The int parameters are boxed into Integer fields, so eventID, eventReminderMinutes and
        // eventCalendarId are never null after this constructor.
        eventID = aID;
        title = aTitle;
        eventBegin = aEventBegin;
        eventEnd = aEventEnd;
        eventReminderMinutes = aEventReminderMinutes;
        eventDesc = aEventDesc;
        eventCalendarId = aEventCalendarId;
        eventLocation = aEventLocation;
        
        // No alarm start time set yet.
        alarmStartTime = 0L; 
        
        // Not a snoozed alert yet.
        snooze = false;
    }
}
