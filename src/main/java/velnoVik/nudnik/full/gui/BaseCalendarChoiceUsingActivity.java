package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.full.tools.NudnikTools;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * An activity that lets the user choose a date and time with pickers, shown as text in two views.
 * The date may also be chosen in CalendarView: started for PICK_DATE_REQUEST, or, inside
 * TabHostForActivityAndCalendarChoice, in the calendar tab that ShowCalendarRequested switches to.
 */
public abstract class BaseCalendarChoiceUsingActivity extends Activity {

	static final int PICK_DATE_REQUEST = 1;

	DatePicker datePicker;
	TimePicker timePicker;
	TextView dateView;
	TextView timeView;
	ViewGroup dateViewLayout;
	ViewGroup timeViewLayout;

	/** Set by the tab host: shows its calendar tab instead of starting CalendarView. */
	public Callable<Integer> ShowCalendarRequested;

	/** Called by the tab host once a date was chosen in its calendar tab. */
	public abstract void ReturnToMainActivity();

	public void UpdateDateTime() {
		UpdateDateTime(timePicker, datePicker, timeView, dateView);
	}

	/** Shows the pickers' time and date in the two text views. */
	public void UpdateDateTime(TimePicker aTimePicker, DatePicker aDatePicker, TextView aTimeView, TextView aDateView) {
		aTimeView.setText(NudnikTools.formatTime(aTimePicker.getCurrentHour(), aTimePicker.getCurrentMinute(), this));
		Calendar c = Calendar.getInstance();
		c.set(aDatePicker.getYear(), aDatePicker.getMonth(), aDatePicker.getDayOfMonth());
		aDateView.setText(DateFormat.getDateFormat(this).format(c.getTime()));
	}

	/** The pickers' date and time, with seconds and milliseconds zero. */
	public Calendar GetCalendarFromPickers() {
		Calendar c = Calendar.getInstance();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Takes the "date" ("year-month-day", 0-based month) that CalendarView returns. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_DATE_REQUEST && resultCode == RESULT_OK && data != null) {
			String[] dateArr = data.getStringExtra("date").split("-");
			datePicker.updateDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]));
			UpdateDateTime();
		}
	}
}
