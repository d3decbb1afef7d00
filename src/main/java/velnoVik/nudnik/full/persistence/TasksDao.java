/*
 * Stores TaskEntity rows in the table TaskEntity and treats taskID as the key. persistEntity and
 * isEntityAlreadyExists both go through getTaskEntity, which queries by taskID, so saving a task
 * whose taskID is already stored overwrites that row. getList turns a cursor into tasks by mapping
 * each column name to a field, and getCursor returns an unfiltered query over all DAO fields.
 */
package velnoVik.nudnik.full.persistence;

import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.persistence.primitives.AbstractDao;

import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TasksDao extends AbstractDao<TaskEntity>
{
    public TasksDao(Context ctx) 
    {
        super(ctx, TaskEntity.class);
    }


    @Override
    protected TaskEntity getNewInstance() 
    {
        return new TaskEntity();
    }
    
    @Override
    protected String getTableName()
    {
        return "TaskEntity";
    }

    @Override
    public void persistEntity(TaskEntity entity) throws DBException 
    {
        // Without an id, the entity takes the id of the first stored row with the same taskID, and
        // the update overwrites that row.
        if (entity.getId() == null)
        {
            TaskEntity alarmEntityDB = getTaskEntity(entity.getTaskID());

            if(alarmEntityDB != null)
            {
                entity.setId(alarmEntityDB.getId());
                updateEntity(entity);
            }
            else
            {
                // After the insert, the narrowed row id is stored on the entity and updateEntity
                // runs with that id on the row just added.
                Long id = insertInto(entity);
                entity.setId(id.intValue());
                updateEntity(entity);       
            }
        }
        else if (isEntityAlreadyExists(entity)) 
        {
            updateEntity(entity);
        } 
        else 
        {
            // Reached when the id is set but no row has this taskID; the entity gets the new row's
            // id in place of its old one.
            Long id = insertInto(entity);
            entity.setId(id.intValue());
            updateEntity(entity);
        }   
    }

    /**
     * Existence is decided by taskID, not by id, and depends on getTaskEntity finding a row.
     */
    @Override
    public boolean isEntityAlreadyExists(TaskEntity entity)
            throws DBException 
    {
        TaskEntity alarmEntityDB = getTaskEntity(entity.getTaskID());
        
        if (alarmEntityDB != null)
        {
            return true;
        }
        else
        {
            return false;
        }   
    }

    public ArrayList<TaskEntity> getTasksInDB(TaskEntity entity) throws DBException 
    {
        // Returns every row with the given taskID; taskID 42 gives the selection "taskID = 42".
        return queryList(FIELDS, 
                "taskID = " + entity.getTaskID(),
                null, null, null, null, null);
    }

    /**
     * Returns null when no row matches, and then persistEntity inserts a new row. When rows
     * already share the taskID, the first is returned, so a save updates it and adds none.
     */
    public TaskEntity getTaskEntity(long taskID) throws DBException 
    {
        TaskEntity retVal = null;
        ArrayList<TaskEntity> arr= queryList(FIELDS, 
                "taskID = " + taskID,
                null, null, null, null, null);

        if(arr.size() >= 1)
        {
            retVal = arr.get(0);
        }
        return retVal;
    }
    
    /**
     * Returns null when the cursor is null. On success it closes the cursor, and on any failure it
     * closes the cursor and rethrows the error wrapped in DBException. Columns are read by index
     * from 0 to the number of DAO fields minus one.
     */
    public List<TaskEntity> getList(Cursor c) throws DBException 
    {
        try{
            List<TaskEntity> entityList = null;
            if (c != null){
                String[] columns = getFields();
                int size = columns.length;
                if (size > 0){
                    entityList = new ArrayList<TaskEntity>();
                }
                while (c.moveToNext()){
                    // Each row starts from the default constructor's values, and the loop then
                    // overwrites each field that has a matching column.
                    TaskEntity ent = new TaskEntity();
                            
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
    
    /**
     * The returned cursor covers all rows and stays open; passing it to getList closes it.
     */
    public Cursor getCursor() throws DBException {
        Cursor cursor = query(FIELDS,null, null, null, null, null, null);
        
        return cursor;
    }
    

}
