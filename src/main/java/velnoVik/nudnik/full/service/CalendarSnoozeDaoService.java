/*
 * Service for CustomSnoozeEntity records that plugs a CustomSnoozeDao into the generic
 * AbstractDaoService.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.full.nudnikEntities.CustomSnoozeEntity;
import velnoVik.nudnik.full.persistence.CustomSnoozeDao;

import android.content.Context;

public class CalendarSnoozeDaoService extends AbstractDaoService<CustomSnoozeEntity>{

	public CalendarSnoozeDaoService(Context context) {
		super(context);
	}

	@Override
	protected void setDAO() {
		// Fills the inherited dao field, building the DAO from the inherited context.
		dao = new CustomSnoozeDao(context);
	}
	
}
