/*
 * Stores ignored calendar events keyed by the pair of eventID and alarmStartTime, the same key
 * that IgnoredCalendarEventEntity.IsEqual compares. persistEntity and isEntityAlreadyExists both
 * go through getRemindersInDB, so saving an already ignored occurrence updates its stored row
 * instead of adding a second one.
 */
package velnoVik.nudnik.full.persistence;

import velnoVik.nudnik.full.nudnikEntities.IgnoredCalendarEventEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.persistence.primitives.AbstractDao;

import android.content.Context;

import java.util.ArrayList;

public class IgnoredCalendarEventDao extends AbstractDao<IgnoredCalendarEventEntity>
{

    public IgnoredCalendarEventDao(Context ctx) 
    {
        super(ctx, IgnoredCalendarEventEntity.class);
    }

    @Override
    protected IgnoredCalendarEventEntity getNewInstance() 
    {
        return new IgnoredCalendarEventEntity();
    }

    @Override
    public void persistEntity(IgnoredCalendarEventEntity entity) throws DBException 
    {
        // An entity without an id is matched by its event and alarm pair; if a row exists, the
        // entity takes the first row's id so the update writes over that row.
        if (entity.getId() == null)
        {
            ArrayList<IgnoredCalendarEventEntity> ignoredEventsDB = getRemindersInDB(entity);
            if (ignoredEventsDB != null && ignoredEventsDB.size() > 0)
            {
                entity.setId(ignoredEventsDB.get(0).id);
                updateEntity(entity);
            }
            else
            {
                insertInto(entity);     
            }
        }
        else if (isEntityAlreadyExists(entity)) 
        {
            updateEntity(entity);
        } 
        else 
        {
            insertInto(entity);
        }
    }

    @Override
    public boolean isEntityAlreadyExists(IgnoredCalendarEventEntity entity)
            throws DBException {
        ArrayList<IgnoredCalendarEventEntity> ignoredEventsDB = getRemindersInDB(entity);
        if (ignoredEventsDB != null && ignoredEventsDB.size() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public ArrayList<IgnoredCalendarEventEntity> getRemindersInDB(IgnoredCalendarEventEntity ignoredCalendarEvent) throws DBException 
    {
        // Selection text built by concatenation; eventID 7 and alarmStartTime 3600000 give
        // "eventID = 7 AND alarmStartTime = 3600000".
        return queryList(FIELDS, 
                "eventID = " + ignoredCalendarEvent.getEventID() + " AND " + "alarmStartTime = " + ignoredCalendarEvent.getAlarmStartTime(),
                null, null, null, null, null);
    }
}
