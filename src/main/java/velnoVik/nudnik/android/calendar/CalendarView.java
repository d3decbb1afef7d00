package velnoVik.nudnik.android.calendar;

import velnoVik.nudnik.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * A month calendar to pick a day from. It opens on the month of the "date" extra
 * ("year-month-day", 0-based month). A picked day calls SelectedDateChanged when a tab host set
 * it, or else goes back to the caller as the "date" result.
 */
public class CalendarView extends Activity {

	public Calendar SelectedDate;
	public Callable<Integer> SelectedDateChanged;

	private MonthAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);

		SelectedDate = Calendar.getInstance();
		String date = getIntent().getStringExtra("date");
		if (date != null) {
			String[] dateArr = date.split("-");
			SelectedDate.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]));
		}

		adapter = new MonthAdapter();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int day = adapter.getDay(position);
				if (day > 0) {
					SelectedDate.set(Calendar.DAY_OF_MONTH, day);
					dateSelected();
				}
			}
		});

		findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectedDate.add(Calendar.MONTH, -1);
				refreshCalendar();
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectedDate.add(Calendar.MONTH, 1);
				refreshCalendar();
			}
		});
		refreshCalendar();
	}

	/** Shows the month of SelectedDate. */
	public void refreshCalendar() {
		((TextView) findViewById(R.id.title)).setText(DateFormat.format("MMMM yyyy", SelectedDate));
		adapter.notifyDataSetChanged();
	}

	private void dateSelected() {
		if (SelectedDateChanged != null) {
			try {
				SelectedDateChanged.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Intent result = new Intent();
			result.putExtra("date", SelectedDate.get(Calendar.YEAR) + "-" + SelectedDate.get(Calendar.MONTH) + "-"
					+ SelectedDate.get(Calendar.DAY_OF_MONTH));
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/** The days of SelectedDate's month, after blank cells up to the weekday of the 1st. */
	private class MonthAdapter extends BaseAdapter {

		private int firstDayOffset() {
			Calendar first = (Calendar) SelectedDate.clone();
			first.set(Calendar.DAY_OF_MONTH, 1);
			return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		/** The day of the month at this cell, or 0 for a blank cell. */
		int getDay(int position) {
			int day = position - firstDayOffset() + 1;
			return day > 0 ? day : 0;
		}

		@Override
		public int getCount() {
			return firstDayOffset() + SelectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Object getItem(int position) {
			return getDay(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.calendar_item, parent, false);
			int day = getDay(position);
			TextView dateText = (TextView) item.findViewById(R.id.date);
			dateText.setText(day > 0 ? String.valueOf(day) : "");
			item.setBackgroundResource(day == SelectedDate.get(Calendar.DAY_OF_MONTH)
					? R.drawable.calendar_selected_item_background : R.drawable.calendar_item_background);
			return item;
		}
	}
}
