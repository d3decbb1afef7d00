/*
 * Wraps CalendarEventDao and adds calendar-event queries the base class lacks. Each query casts
 * the inherited dao field, which setDAO fills with a CalendarEventDao.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.persistence.CalendarEventDao;
import velnoVik.nudnik.full.persistence.exceptions.DBException;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class CalendarEventDaoService extends AbstractDaoService<CalendarEventEntity>{

	public CalendarEventDaoService(Context context) {
		super(context);
	}
	
	public List<CalendarEventEntity> getList(Cursor c) throws DBException{
		return ((CalendarEventDao) dao).getList(c);
	}

	@Override
	protected void setDAO() {
		dao = new CalendarEventDao(context);
	}
	
	public ArrayList<CalendarEventEntity> getRemindersInDB(CalendarEventEntity entity) throws DBException{
		return ((CalendarEventDao)dao).getRemindersInDB(entity);
	}

	public ArrayList<CalendarEventEntity> getOrderedReminders(long fromTime) throws DBException{
		// Returns rows whose alarmStartTime is strictly greater than fromTime, sorted ascending by
		// that column. fromTime is concatenated into the selection text, so 5000 gives
		// "alarmStartTime > 5000".
		return ((CalendarEventDao)dao).queryList(((CalendarEventDao)dao).getFields(), "alarmStartTime > " + fromTime, null, null, null, "alarmStartTime", null);
	}
}
