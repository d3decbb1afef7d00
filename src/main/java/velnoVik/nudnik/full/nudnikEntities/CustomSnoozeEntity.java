package velnoVik.nudnik.full.nudnikEntities;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.persistence.primitives.VelnoVikDaoField;

import android.content.Context;

/**
 * Entity class for saving custom snooze time
 *
 */
public class CustomSnoozeEntity extends NudnikEntity
{
    @VelnoVikDaoField
    public Integer reminderTime;
    @VelnoVikDaoField
    public Boolean isRelevantToEventStartTime;
    
    public CustomSnoozeEntity()
    {
        
    }
    
    /**
     * Entity constructor
     * @param aReminderTime - reminder time in minutes
     * @param aIsRelevantToEventStartTime if true - relevant to event start time, else - turn on now
     */
    public CustomSnoozeEntity(Integer aReminderTime, Boolean aIsRelevantToEventStartTime)
    {
        this.reminderTime = aReminderTime;
        this.isRelevantToEventStartTime = aIsRelevantToEventStartTime;
    }

    public Integer getReminderTime()
    {
        return this.reminderTime;
    }

    public void setReminderTime(Integer aReminderTime)
    {
        this.reminderTime = aReminderTime;
    }

    public Boolean isRelevantToEventStartTime()
    {
        return this.isRelevantToEventStartTime;
    }

    /**
     * @param fromNowOrRelevantToStartTime If true - let alert relevant to start of event, if false - let alert from now
     */
    public void setIsRelevantToEventStartTime(Boolean fromNowOrRelevantToStartTime)
    {
        this.isRelevantToEventStartTime = fromNowOrRelevantToStartTime;
    }
    
    public String getTextPresentation(Context context)
    {
        // The number shows only the magnitude; the sign comes back as the suffix added below.
        String ret = "";
        
        // Unboxing means a null reminderTime throws here.
        int reminderAbsTime = Math.abs(reminderTime);

        // Whole units only, because integer division truncates: 59 gives "59 minute", 90 gives "1
        // hour", 2000 gives "1 day".
        if (reminderAbsTime < 60) // minutes
        {
            ret = reminderAbsTime + " " + context.getString(R.string.minute);
        }
        else if ((reminderAbsTime >= 60) && (reminderAbsTime < 1440)) // hours
        {
            ret = reminderAbsTime/60 + " " + context.getString(R.string.hour);
        }
        else // days
        {
            ret = reminderAbsTime/1440 + " " + context.getString(R.string.day);
        }

        // Zero and negative values both get the before-event suffix, so -90 reads "1 hour"
        // followed by that suffix.
        if (reminderTime <= 0)
        {
            ret += " " + context.getString(R.string.before_event_starts);
        }
        
        return ret;
    }
}
