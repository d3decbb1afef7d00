/*
 * Manages OLDCalendarEventEntity rows and rebuilds their table on construction under the name
 * CalendarEventEntity, the same name CalendarEventDao returns. Saving inserts an entity without an
 * id and updates one that isEntityAlreadyExists finds.
 */
package velnoVik.nudnik.full.persistence;

import velnoVik.nudnik.full.nudnikEntities.OLDCalendarEventEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.persistence.primitives.AbstractDao;

import android.content.Context;

public class OLDCalendarEventDao extends AbstractDao<OLDCalendarEventEntity>
{

    public OLDCalendarEventDao(Context ctx) throws DBException 
    {
        super(ctx, OLDCalendarEventEntity.class);
        // dropTable runs while TABLE_NAME still holds the value set during super construction;
        // createTable runs only after the name changes. Every construction calls both, so the
        // table is recreated each time this DAO is built.
        this.dropTable();
        TABLE_NAME = "CalendarEventEntity";
        this.createTable();
    }

    @Override
    protected OLDCalendarEventEntity getNewInstance() 
    {
        return new OLDCalendarEventEntity();
    }

    @Override
    public void persistEntity(OLDCalendarEventEntity entity) throws DBException 
    {
        if (entity.getId() == null)
        {
            Long id = insertInto(entity);
            entity.setId(id.intValue());
        }
        else if (isEntityAlreadyExists(entity)) 
        {
            updateEntity(entity);
        } 
    }

}
