/*
 * Stores calendar alarm entities in the table CalendarEventEntity and keys them by the pair of
 * eventID and alarmStartTime rather than by row id. persistEntity and isEntityAlreadyExists both
 * call getRemindersInDB, so saving an alarm whose pair is already stored updates that row instead
 * of adding one. getList builds entities from a cursor by mapping each column name back to a field
 * and filling it through reflection.
 */
package velnoVik.nudnik.full.persistence;

import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.persistence.primitives.AbstractDao;

import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CalendarEventDao extends AbstractDao<CalendarEventEntity>
{
    public CalendarEventDao(Context ctx) 
    {
        super(ctx, CalendarEventEntity.class);
    }


    @Override
    protected CalendarEventEntity getNewInstance() 
    {
        return new CalendarEventEntity();
    }
    
    @Override
    protected String getTableName()
    {
        return "CalendarEventEntity";
    }

    @Override
    public void persistEntity(CalendarEventEntity entity) throws DBException 
    {
        // A new entity has no id yet, so it is matched against stored rows by its event and alarm
        // pair; when a row exists, the entity takes that row's id and the update overwrites it.
        if (entity.getId() == null)
        {
            ArrayList<CalendarEventEntity> calendarRemindersDB = getRemindersInDB(entity);
            if (calendarRemindersDB != null && calendarRemindersDB.size() > 0)
            {
                entity.setId(calendarRemindersDB.get(0).id);
                updateEntity(entity);
            }
            else
            {
                Long id = insertInto(entity);
                // The long row id returned by the insert is narrowed to int to fit the entity's
                // id.
                entity.setId(id.intValue());
            }
        }
        else if (isEntityAlreadyExists(entity)) 
        {
            updateEntity(entity);
        } 
        else 
        {
            Long id = insertInto(entity);
            entity.setId(id.intValue());
        }
    }

    @Override
    public boolean isEntityAlreadyExists(CalendarEventEntity entity)
            throws DBException 
    {
        ArrayList<CalendarEventEntity> calendarRemindersDB = getRemindersInDB(entity);
        if (calendarRemindersDB != null && calendarRemindersDB.size() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public ArrayList<CalendarEventEntity> getRemindersInDB(CalendarEventEntity calendarReminder) throws DBException 
    {
        // Builds the selection text by concatenation; eventID 12 and alarmStartTime 5000 give
        // "eventID = 12 AND alarmStartTime = 5000".
        return queryList(FIELDS, 
                "eventID = " + calendarReminder.getEventID() + " AND " + "alarmStartTime = " + calendarReminder.getAlarmStartTime(),
                null, null, null, null, null);
    }
    
    /**
     * Returns null when the cursor is null. Otherwise it closes the cursor before returning, and
     * on any failure it closes the cursor and rethrows the error wrapped in DBException.
     */
    public List<CalendarEventEntity> getList(Cursor c) throws DBException 
    {
        try{
            List<CalendarEventEntity> entityList = null;
            if (c != null){
                String[] columns = getFields();
                int size = columns.length;
                if (size > 0){
                    entityList = new ArrayList<CalendarEventEntity>();
                }
                while (c.moveToNext()){
                    CalendarEventEntity ent = new CalendarEventEntity();
                            
                    // Reads columns 0 to size-1, where size is the number of DAO fields, and maps
                    // each cursor column name to an entity field name before setting the value.
                    for (int i = 0; i < size; i++)  
                    {
                        try {
                            String fieldName = getEntityFieldName(c.getColumnName(i));
                            Field field = entity.getField(fieldName);
                            putValueInField(ent, c, i, field);

                        } 
                        catch (SecurityException e) {
                            c.close();
                            throw new DBException(e);
                        } 
                        catch (NoSuchFieldException e) {
                            c.close();
                            throw new DBException(e);
                        }
                    }
                    entityList.add(ent);
                }
                c.close();
            }
            return entityList;
        } 
        catch (Exception e) {
            if (c != null){
                c.close();
            }
            throw new DBException(e);
        }
        
    }
}
