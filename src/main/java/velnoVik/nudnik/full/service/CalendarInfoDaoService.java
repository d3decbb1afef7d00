/*
 * Binds the generic DAO service to CalendarInfoDao, giving calendar info entities the base
 * persist, update, delete, lookup and reset operations.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.full.nudnikEntities.CalendarInfoEntity;
import velnoVik.nudnik.full.persistence.CalendarInfoDao;

import android.content.Context;

public class CalendarInfoDaoService extends AbstractDaoService<CalendarInfoEntity>{

	public CalendarInfoDaoService(Context context) {
		super(context);
	}

	@Override
	protected void setDAO() {
		dao = new CalendarInfoDao(context);
	}
	
}
