/*
 * Common base type for every Nudnik entity handled by the DAOs.
 */
package velnoVik.nudnik.full.nudnikEntities;

import velnoVik.nudnik.full.persistence.primitives.DaoEntity;

public abstract class NudnikEntity extends DaoEntity
{
}
