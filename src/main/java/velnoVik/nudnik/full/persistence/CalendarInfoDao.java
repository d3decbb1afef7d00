/*
 * Stores CalendarInfoEntity rows through the inherited table handling, inserting an entity without
 * an id and otherwise updating or inserting depending on isEntityAlreadyExists.
 */
package velnoVik.nudnik.full.persistence;

import velnoVik.nudnik.full.nudnikEntities.CalendarInfoEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.persistence.primitives.AbstractDao;

import android.content.Context;

public class CalendarInfoDao extends AbstractDao<CalendarInfoEntity>
{
    public CalendarInfoDao(Context ctx) 
    {
        super(ctx, CalendarInfoEntity.class);
    }


    @Override
    protected CalendarInfoEntity getNewInstance() 
    {
        return new CalendarInfoEntity();
    }

    @Override
    public void persistEntity(CalendarInfoEntity entity) throws DBException 
    {
        if (entity.getId() == null)
        {
            // The new row id, narrowed to int, is stored on the entity so later saves take the
            // update path.
            Long id = insertInto(entity);
            entity.setId(id.intValue());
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

}
