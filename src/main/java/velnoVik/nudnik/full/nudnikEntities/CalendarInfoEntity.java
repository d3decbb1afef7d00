/*
 * Pairs a calendar's numeric ID with its display name, and both fields are persisted through
 * VelnoVikDaoField. The no-argument constructor leaves both null for the setters to fill.
 */
package velnoVik.nudnik.full.nudnikEntities;

import velnoVik.nudnik.full.persistence.primitives.VelnoVikDaoField;

public class CalendarInfoEntity extends NudnikEntity 
{
	@VelnoVikDaoField public Integer calId;
	@VelnoVikDaoField public String displayName;
	
	public CalendarInfoEntity(){};
	public CalendarInfoEntity(Integer calId, String displayName) 
	{
		this.calId = calId;
		this.displayName = displayName;
	}
	
	public void setCalId(Integer calId) {
		this.calId = calId;
	}

	public Integer getCalId() {
		return calId;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
