/*
 * Binds each TaskEntity to a list row showing its title, an enabled check box, and a schedule line
 * made of weekday names or a date followed by the alarm time. The list passed in is the same one
 * the activity indexes by position. Toggling a row's check box writes the enabled flag through
 * TasksDaoService, restarts the event looker alarm and refreshes the reminders widget. The
 * listener finds its task through the check box tag, which getView resets each time a row is
 * bound.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.appwidget.RemindersListAppwidgetProvider;
import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.service.TasksDaoService;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

public class NudnikTasksListAdapter extends ArrayAdapter<TaskEntity> {
	Activity context;
	List<TaskEntity> items;
	LayoutInflater inflater;
	TasksDaoService tasksDaoService;
	
	public NudnikTasksListAdapter(Activity context, List<TaskEntity> items) {
		super(context, R.layout.nudnik_task_list_item, items);
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// One DAO instance serves every check box listener this adapter creates.
		tasksDaoService= new TasksDaoService(context);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		
		// Rows are recycled: only a freshly inflated row gets a listener, and a reused row keeps
		// the listener it already has.
		if (convertView == null) {
			row = inflater.inflate(R.layout.nudnik_task_list_item, null);
		}
		else {
			row = convertView;
		}
		
		TextView timelabel = (TextView)row.findViewById(R.id.TextView_Time);
		TextView titleLabel = (TextView)row.findViewById(R.id.TextView_Title);
		CheckBox checkBox = (CheckBox)row.findViewById(R.id.CheckBox_AlarmEnabled);
		
		TaskEntity taskEntity = items.get(position);
		
		// set text
		if (taskEntity != null) {
			String itemText = getItemText(taskEntity);
				titleLabel.setText(itemText);
			
			// set checkbox
				checkBox.setTag(null);
				
			checkBox.setChecked(taskEntity.getEnabled());
			
			itemText = getItemTimeText(taskEntity);
				timelabel.setText(itemText);
			
			// Set after setChecked so that later taps by the user persist the task now shown in
			// this row.
			checkBox.setTag(taskEntity);
			// if view is create than create check changed listener
			if (convertView == null) {
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						TaskEntity taskEntity;
						
						taskEntity = (TaskEntity) ((CheckBox)buttonView).getTag();
						
						if (taskEntity != null) {
							taskEntity.setEnabled(isChecked);
							try {
								// The persist comes first; if it throws, the alarm restart and
								// widget refresh are skipped, while the entity in memory keeps the
								// new flag.
								tasksDaoService.persistEntity(taskEntity);
								NudnikTools.startEventLookerAlarm(context);
								RemindersListAppwidgetProvider.updateAll(context);
							} catch (DBException e) {
								e.printStackTrace();
							}
						}
					}
				});
		    }
		}
		
		return row;
	}
	
	private String getItemRepeatText(TaskEntity taskEntity) {
		StringBuilder str = new StringBuilder();
		// Any set day bit means a repeating task; zero means a one-time task shown by its start
		// date.
		if (taskEntity.getAlarmDays() > 0) {
			// Tracks whether a separator is needed, since days are joined in Sunday-to-Saturday
			// order. With SUNDAY and WEDNESDAY set, the result is the every string, a space, then
			// the sun and wed strings separated by ", ".
			boolean first = true;
			
			str.append(context.getString(R.string.every));
			str.append(" ");
			// day bit flags: Sunday = 1 ... Saturday = 0x40
			if ((taskEntity.getAlarmDays() & NudnikTools.SUNDAY) != 0) {
				str.append(context.getString(R.string.sun));
				first = false;
			}
			if ((taskEntity.getAlarmDays() & NudnikTools.MONDAY) != 0) {
				if (!first) {
					str.append(", ");}
				
				str.append(context.getString(R.string.mon));
				first = false;
			}
			if ((taskEntity.getAlarmDays() & NudnikTools.TUESDAY) != 0) {
				if (!first) {str.append(", ");}
				str.append(context.getString(R.string.tue));
				first = false;
			}
			if ((taskEntity.getAlarmDays() & NudnikTools.WEDNESDAY) != 0) {
				if (!first) {str.append(", ");}
				str.append(context.getString(R.string.wed));
				first = false;
			}
			if ((taskEntity.getAlarmDays() & NudnikTools.THURSDAY) != 0) {
				if (!first) {str.append(", ");}
				str.append(context.getString(R.string.thu));
				first = false;
			}
			if ((taskEntity.getAlarmDays() & NudnikTools.FRIDAY) != 0) {
				if (!first) {str.append(", ");
				}
				str.append(context.getString(R.string.fri));
				first = false;
			}
			if ((taskEntity.getAlarmDays() & NudnikTools.SATURDAY) != 0) {
				if (!first) {str.append(", ");
				}
				str.append(context.getString(R.string.sat));
			}

		} else {
			
			// One-time tasks show the calendar date of getReminderStartTime: weekday name, day,
			// month abbreviation and four-digit year.
			Calendar calTemp = Calendar.getInstance();			
			calTemp.setTimeInMillis(taskEntity.getReminderStartTime());
			str.append(DateFormat.format("E, dd MMM yyyy", calTemp));
		}
		
		return str.toString();
	}
	
	private String getItemText(int position) {
		TaskEntity taskEntity;
		
		taskEntity = items.get(position);
		
		return getItemText(taskEntity);
	}

	private String getItemText(TaskEntity taskEntity) {
		return taskEntity.getTitle();
	}
	
	private String getItemTimeText(TaskEntity taskEntity) {
		Calendar calTemp;
		// Only hour and minute are replaced on today's date, since only those fields are
		// formatted.
		calTemp = Calendar.getInstance();
		calTemp.set(Calendar.HOUR_OF_DAY, taskEntity.getAlarmHours());
		calTemp.set(Calendar.MINUTE, taskEntity.getAlarmMinutes());
		String wholeTime;
		
		// Follows the device's 24-hour setting, so an alarm at 14:05 shows as 14:05 or as 2:05
		// with the AM/PM marker.
		if (DateFormat.is24HourFormat(context)) {
			wholeTime = (String) DateFormat.format("kk:mm", calTemp);
		} else {
			wholeTime = (String) DateFormat.format("h:mmaa", calTemp);
		}
		
		// The result joins the schedule text, the localized "at" string and the time with single
		// spaces.
		return getItemRepeatText(taskEntity) + " " + context.getString(R.string.at) + " " + wholeTime;
	}
}
