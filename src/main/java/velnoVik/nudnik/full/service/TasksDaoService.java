/*
 * Data access service for task entities, built on AbstractDaoService with a TasksDao as its dao.
 * Typed lookups cast dao to TasksDao. addAllTasksReminders turns enabled tasks into calendar
 * reminders inside a window of minutes from now. Each reminder is inserted into a caller-supplied
 * list through NudnikCalendarProvider.addSortArray.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.persistence.TasksDao;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.providers.NudnikCalendarProvider;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;
import java.util.List;

public class TasksDaoService extends AbstractDaoService<TaskEntity> {

	public TasksDaoService(Context context) {
		super(context);
	}

	public List<TaskEntity> getList(Cursor cursor) throws DBException {
		return ((TasksDao) dao).getList(cursor);
	}

	@Override
	protected void setDAO() {
		this.dao = new TasksDao(context);

	}

	public TaskEntity getTaskEntity(long taskId) throws DBException {
		return ((TasksDao) dao).getTaskEntity(taskId);

	}

	public void addAllTasksReminders(List<CalendarEventEntity> remindersList,int fromTime, int toTime) {
		addAllTasksReminders(remindersList, fromTime, toTime, true); 
	}
	
	/**
	 * fromTime and toTime are minute offsets from now; for example 0 and 1440 collect reminders
	 * due in the next 24 hours. getRepeating false skips weekly tasks entirely.
	 */
	public void addAllTasksReminders(List<CalendarEventEntity> remindersList,int fromTime, int toTime,boolean getRepeating) {
		Calendar cFrom = Calendar.getInstance();
		cFrom.add(Calendar.MINUTE, fromTime);
		Calendar cTo = Calendar.getInstance();
		cTo.add(Calendar.MINUTE, toTime);
		try {
			List<TaskEntity> tasks = getAll();
			int size = tasks.size();
			
			for (int i = 0; i < size; i++) {
				TaskEntity task = tasks.get(i);
				int days = task.getAlarmDays();
				if(task.getEnabled()){
					// A positive days bitmask marks a weekly repeating task; otherwise the task
					// fires once at its reminder start time.
					if(days>0){
						if(getRepeating){
							Calendar c = Calendar.getInstance();
							// Walks day by day from today, moving c to the task time on each day
							// and keeping days whose bit is set. Example: an 08:00 weekday task,
							// now Monday 10:00, window 0..1440: Monday 08:00 is before cFrom and
							// skipped, Tuesday 08:00 is added, then Wednesday 08:00 fails
							// c.before(cTo) and the loop ends.
							while(c.before(cTo)){
								int currentDay = NudnikTools.getBitwiseDayFromCalendarDay(c.get(Calendar.DAY_OF_WEEK));
								c.set(Calendar.HOUR_OF_DAY, task.getAlarmHours());
								c.set(Calendar.MINUTE, task.getAlarmMinutes());
								c.set(Calendar.SECOND, 0);
								c.set(Calendar.MILLISECOND, 0);
								if( (days & currentDay) != 0){
									// Only times strictly after cFrom and before cTo count. A time
									// equal to cFrom is skipped.
									if (cFrom.before(c) && c.before(cTo)){
										CalendarEventEntity calendarEventEntity = NudnikTools.getReminderForTask(task,context,c.getTimeInMillis());
										NudnikCalendarProvider.addSortArray(remindersList,calendarEventEntity,context);
									}	
								}
								// Adding to DAY_OF_WEEK advances the date by one day, and the hour
								// and minute are set again at the top of the next pass.
								c.add(Calendar.DAY_OF_WEEK,1);
							}
						}
					}else{
						Calendar reminderTime = Calendar.getInstance();
						reminderTime.setTimeInMillis(task.getReminderStartTime());
						if (cFrom.before(reminderTime) && reminderTime.before(cTo))	{
							CalendarEventEntity calendarEventEntity = NudnikTools.getReminderForTask(task,context,reminderTime.getTimeInMillis());
							NudnikCalendarProvider.addSortArray(remindersList,calendarEventEntity,context);
						}
					}
				}
			}
			
		} catch (DBException e) {
			// Errors are only printed; the caller gets no signal and keeps whatever the list
			// holds.
			e.printStackTrace();
		}
	}
}
