/*
 * Binds the generic DAO service to IgnoredCalendarEventDao, so ignored calendar event entities get
 * the base persist, update, delete, lookup and reset operations.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.full.nudnikEntities.IgnoredCalendarEventEntity;
import velnoVik.nudnik.full.persistence.IgnoredCalendarEventDao;

import android.content.Context;

public class IgnoredCalendarEventDaoService extends AbstractDaoService<IgnoredCalendarEventEntity>{

	public IgnoredCalendarEventDaoService(Context context) {
		super(context);
	}

	@Override
	protected void setDAO() {
		dao = new IgnoredCalendarEventDao(context);
	}
	
}
