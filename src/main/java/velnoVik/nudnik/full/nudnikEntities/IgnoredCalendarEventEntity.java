/*
 * Represents a calendar event occurrence the user chose to ignore, stored by the DAO layer through
 * its two annotated fields. The pair of eventID and alarmStartTime identifies an occurrence here,
 * in IsEqual and in IgnoredCalendarEventDao.
 */
package velnoVik.nudnik.full.nudnikEntities;

import velnoVik.nudnik.full.persistence.primitives.VelnoVikDaoField;

/**
 * Entity representing ignored calendar event
 */
public class IgnoredCalendarEventEntity extends NudnikEntity
{
    public IgnoredCalendarEventEntity(Integer aEventID, Long aStartTime)
    {
        this.eventID = aEventID;
        this.alarmStartTime = aStartTime;
    }

    public IgnoredCalendarEventEntity()
    {
        
    }

    @VelnoVikDaoField
    public Integer eventID;
    
    @VelnoVikDaoField
    public Long alarmStartTime;
    
    public void setAlarmStartTime(Long aAlarmStartTime)
    {
        this.alarmStartTime = aAlarmStartTime;
    }

    public Long getAlarmStartTime()
    {
        return this.alarmStartTime;
    }

    public void setEventID(Integer aEventID)
    {
        this.eventID = aEventID;
    }

    public Integer getEventID()
    {
        return this.eventID;
    }
    
    /**
     * Returns true only when both eventID and alarmStartTime equal those of the given calendar
     * event, so one ignore record matches exactly one alarm of that event; a null argument gives
     * false.
     */
    public boolean IsEqual(CalendarEventEntity b) {
        
        if (b == null)
            return false;
        
        if (this.getEventID().equals(b.getEventID()) && this.getAlarmStartTime().equals(b.getAlarmStartTime()))
        {
            return true;
        }
        else
        {
            return false;
        }

    }
    
}
