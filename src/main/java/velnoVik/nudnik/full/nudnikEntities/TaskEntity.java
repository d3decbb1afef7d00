/*
 * Holds a user reminder task whose annotated fields are the columns the DAO layer reads and
 * writes. Both constructors set every stored field, and the default one also serves TasksDao when
 * it builds rows from a cursor. Two comparisons use different keys: same matches on task ID and
 * alarm time only, while equals also checks title, days, description and reminder start time.
 * getReminderUniqueIdentifier packs hours, minutes and task ID into one number.
 */
package velnoVik.nudnik.full.nudnikEntities;

import velnoVik.nudnik.full.persistence.primitives.VelnoVikDaoField;

import android.content.Context;

public class TaskEntity extends NudnikEntity
{
    /**
     * Default taskType that both constructors assign.
     */
    public static final int DONT_FORGET_TO_ID = -1000;
    public static final int DONT_FORGET_TO_CALL_ID = -1001;
    
    /**
     * Compares the same three values that getReminderUniqueIdentifier packs together, so two tasks
     * that are the same here get the same identifier.
     */
    public boolean same(Object o) {
        boolean isSame = false;
        // Uses an exact class match rather than instanceof, so an instance of a subclass never
        // counts as the same.
        if (o.getClass().equals(TaskEntity.class)) {
            TaskEntity tsk = (TaskEntity) o;
            isSame = taskID.equals(tsk.taskID)
                    && getAlarmHours().equals(tsk.getAlarmHours())
                    && getAlarmMinutes().equals(tsk.getAlarmMinutes());
        }
        return isSame;
    };
    
    /**
     * Treats two null descriptions as equal and a null against a non-null as different. The id,
     * enabled, taskType and extraInfo values are not compared, so two tasks that differ only in
     * enabled are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean isEqual = false;
        
        if (o.getClass().equals(TaskEntity.class))
        {
            TaskEntity tsk = (TaskEntity)o;
            isEqual = 
                           taskID.equals(tsk.taskID)
                        && title.equals(tsk.title)
                        && getAlarmDays().equals(tsk.getAlarmDays())
                        && ((desc == null && tsk.desc == null)
                            || (desc != null && tsk.desc != null && desc.equals(tsk.desc)))
                        && getAlarmHours().equals(tsk.getAlarmHours())
                        && getAlarmMinutes().equals(tsk.getAlarmMinutes())
                        && getReminderStartTime().equals(tsk.getReminderStartTime());
        }
    
        return isEqual;
    }
    
    /**
     * Fills every stored field so the getters do not return null on a fresh instance: taskID -1,
     * empty texts, zero alarm time and days, enabled, type DONT_FORGET_TO_ID, reminder start time
     * 0.
     */
    public TaskEntity()
    {
        taskID = (long) -1;
        title = "";
        desc = "";
        setAlarmMinutes(0);
        setAlarmHours(0);
        setAlarmDays(0);
        setEnabled(true);
        setTaskType(DONT_FORGET_TO_ID);
        setExtraInfo("");
        setReminderStartTime((long) 0);
    }

    @VelnoVikDaoField
    public Long taskID;
    
    @VelnoVikDaoField
    public String title;
    
    @VelnoVikDaoField
    public String desc;
    
    @VelnoVikDaoField
    public Integer alarmHours;
    
    @VelnoVikDaoField
    public Integer alarmMinutes;
    
    @VelnoVikDaoField
    public Integer alarmDays;
    
    @VelnoVikDaoField
    public Boolean enabled;
    
    @VelnoVikDaoField
    public Integer taskType;
    
    @VelnoVikDaoField
    public String extraInfo;
    
    @VelnoVikDaoField
    public Long reminderStartTime;
    
    /**
     * Whatever the arguments, the task starts enabled with type DONT_FORGET_TO_ID and empty
     * extraInfo. The Context argument is not stored.
     */
    public TaskEntity(Long aID,
                        String aTitle, 
                        Integer aAlarmHours, 
                        Integer aAlarmMinutes,
                        String aEventDesc,
                        int aAlarmDays, 
                        Long ReminderStartTime,
                         Context aCtx)
    {
        taskID = aID;
        title = aTitle;
        desc = aEventDesc;
        this.setAlarmHours(aAlarmHours);
        this.setAlarmMinutes(aAlarmMinutes);
        this.setAlarmDays(aAlarmDays);
        this.setEnabled(true);
        this.setTaskType(DONT_FORGET_TO_ID);
        this.setExtraInfo("");
        this.setReminderStartTime(ReminderStartTime);
    }

    public void setTaskID(long taskID)
    {
        this.taskID = taskID;
    }

    /**
     * Unboxes the Long field, so it throws NullPointerException if taskID was set to null through
     * the public field.
     */
    public long getTaskID()
    {
        return this.taskID;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setEventDesc(String eventDesc)
    {
        this.desc = eventDesc;
    }

    public String getEventDesc()
    {
        return this.desc;
    }

    /**
     * Hours and minutes also feed same, equals and getReminderUniqueIdentifier, so changing them
     * changes how this task compares and what identifier it gets.
     */
    public void setAlarmHours(Integer alarmHours)
    {
        this.alarmHours = alarmHours;
    }

    public Integer getAlarmHours()
    {
        return this.alarmHours;
    }

    public void setAlarmMinutes(Integer alarmMinutes)
    {
        this.alarmMinutes = alarmMinutes;
    }

    public Integer getAlarmMinutes()
    {
        return this.alarmMinutes;
    }

    public void setAlarmDays(Integer alarmDays)
    {
        this.alarmDays = alarmDays;
    }

    public Integer getAlarmDays()
    {
        return this.alarmDays;
    }

    public void setEnabled(Boolean enabled)
    {
        this.enabled = enabled;
    }

    public Boolean getEnabled()
    {
        return this.enabled;
    }

    public void setTaskType(Integer taskType)
    {
        this.taskType = taskType;
    }

    public Integer getTaskType()
    {
        return this.taskType;
    }

    public void setExtraInfo(String extraInfo)
    {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo()
    {
        return this.extraInfo;
    }
    
    public void setReminderStartTime(Long reminderStartTime)
    {
        this.reminderStartTime = reminderStartTime;
    }

    public Long getReminderStartTime()
    {
        return this.reminderStartTime;
    }

    /**
     * Joins the decimal text of hours, minutes (two digits) and the absolute task ID. For example,
     * 9, 5 and -1000 give "9051000", which is 9051000, so 1:15 and 11:05 differ. Long.parseLong
     * throws NumberFormatException if the joined text is outside the long range.
     */
    public Long getReminderUniqueIdentifier()
    {
        return Long.parseLong(getAlarmHours().toString() + String.format("%02d", getAlarmMinutes()) + Math.abs(taskID));
    }
    
}
