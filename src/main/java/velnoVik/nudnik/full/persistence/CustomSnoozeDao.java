/*
 * Saves custom snooze entries, inserting when the entity has no id and updating when
 * isEntityAlreadyExists reports a stored row.
 */
package velnoVik.nudnik.full.persistence;

import velnoVik.nudnik.full.nudnikEntities.CustomSnoozeEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.persistence.primitives.AbstractDao;

import android.content.Context;

public class CustomSnoozeDao extends AbstractDao<CustomSnoozeEntity>
{
    public CustomSnoozeDao(Context ctx) 
    {
        super(ctx, CustomSnoozeEntity.class);
    }

    @Override
    protected CustomSnoozeEntity getNewInstance() 
    {
        return new CustomSnoozeEntity();
    }

    @Override
    public void persistEntity(CustomSnoozeEntity entity) throws DBException 
    {
        if (entity.getId() == null)
        {
            // The new row id is narrowed to int and stored on the entity, so the next save of the
            // same object goes to the update branch.
            Long id = insertInto(entity);
            entity.setId(id.intValue());
        }
        else if (isEntityAlreadyExists(entity)) 
        {
            updateEntity(entity);
        } 
    }
}
