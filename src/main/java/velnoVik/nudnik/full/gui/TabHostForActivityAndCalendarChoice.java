/*
 * Hosts two embedded activities in a tab host whose tab bar is hidden: a main activity supplied by
 * the subclass at index 0, and a CalendarView at index 1. Switching between them happens only in
 * code. The tab-change listener installs a callback in each child. The main activity's
 * ShowCalendarRequested opens the calendar, and the calendar's SelectedDateChanged returns to the
 * main tab. The calendar field carries the date across each switch: entering the calendar copies
 * the picker's date into it, and returning pushes the calendar's date back into the picker.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.android.calendar.CalendarView;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.logging.Level;

public abstract class TabHostForActivityAndCalendarChoice extends TabActivity 
{
	static final int PICK_DATE_REQUEST = 1;

	CalendarEventEntity currentReminder;

	/**
	 * Always the main activity's picker, as read from tab 0; the calendar branch reads its date
	 * before the calendar is shown.
	 */
	DatePicker datePicker;
	TimePicker timePicker;
	EditText editText;
	/**
	 * Once the calendar tab has been shown, this is the CalendarView's own SelectedDate object, so
	 * a date picked there is visible here without copying.
	 */
	Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTheme(android.R.style.Theme_Light);
		NudnikTools.logToFile("Start", "TabHostForActivityAndCalendarChoice", Level.INFO, this);
		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.setContentView(R.layout.simple_tabhost);

		setTabs();
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}


	private void setTabs() 
	{
		TabHost tabHost = getTabHost();

		// Starts at the current time, so the first calendar intent carries today's date.
		calendar = Calendar.getInstance();                           
		tabHost.setOnTabChangedListener( new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) 
			{
				// The listener runs after the tab is switched, so the current tag names the
				// activity now on screen.
				String currentTabTag = getTabHost().getCurrentTabTag();
				Activity currentTab = getLocalActivityManager().getActivity(currentTabTag);
				if (currentTabTag.equals("calendar_tab"))
				{
					// Installed only when still null, so repeated switches keep the first
					// callback.
					if (((CalendarView)currentTab).SelectedDateChanged == null)
					{
						((CalendarView)currentTab).SelectedDateChanged = new Callable<Integer>()
						{
							@Override
							public Integer call() throws Exception 
							{
								// Index 0 is the main activity tab, added first below.
								getTabHost().setCurrentTab(0);
								return 0;
							}
						};
					}
					// The calendar's own object is adopted before the picker's date is written
					// into it, so the view refreshes from the picker's date.
					calendar = ((CalendarView)currentTab).SelectedDate;
					//Copy the date from the picker into the calendar's selected date
					calendar.set(Calendar.YEAR,datePicker.getYear());
					calendar.set(Calendar.MONTH,datePicker.getMonth());
					calendar.set(Calendar.DAY_OF_MONTH,datePicker.getDayOfMonth());

					((CalendarView)currentTab).refreshCalendar();
				}
				else
				{
					// Any tab other than the calendar is treated as the main activity, which must
					// extend BaseCalendarChoiceUsingActivity.
					if (((BaseCalendarChoiceUsingActivity)currentTab).ShowCalendarRequested == null)
					{
						((BaseCalendarChoiceUsingActivity)currentTab).ShowCalendarRequested = new Callable<Integer>()
						{
							@Override
							public Integer call() throws Exception 
							{
								getTabHost().setCurrentTab(1);
								return 0;
							}
						};
					}
					datePicker = ((BaseCalendarChoiceUsingActivity)currentTab).datePicker;
					// With no picker, the calendar's date is not pushed back and the main activity
					// is left as it is.
					if (datePicker != null)
					{
						// Both Calendar.MONTH and the picker use months counted from zero, so
						// March passes as 2 with no conversion.
						datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
						((BaseCalendarChoiceUsingActivity)currentTab).UpdateDateTime();
						((BaseCalendarChoiceUsingActivity)currentTab).ReturnToMainActivity();
					}
				}
			}
		});

		// tab for the main activity
		tabHost.addTab(tabHost.newTabSpec("tab2")                                      
				.setIndicator(getString(R.string.dont_forget_to_str))  
				.setContent(getActivityIntent()));

		//tab for calendar choice
		Intent calIntent = new Intent(this, CalendarView.class);
		//initial date sent is today
		calIntent.putExtra("date", calendar.get(Calendar.YEAR)+"-"+calendar.get(Calendar.MONTH)+"-"+calendar.get(Calendar.DAY_OF_MONTH));
		// The date extra above also uses a zero-based month, so the 15th of March is sent as month
		// 2. This tab gets index 1, which ShowCalendarRequested selects.
		tabHost.addTab(tabHost.newTabSpec("calendar_tab")                                      
				.setIndicator("calendar")  
				.setContent(calIntent));  


		// Right after the tabs are added, the current tab is the main activity, so its picker is
		// captured before the first switch to the calendar.
		String currentTabTag = getTabHost().getCurrentTabTag();
		Activity currentTab = getLocalActivityManager().getActivity(currentTabTag);
		datePicker = ((BaseCalendarChoiceUsingActivity)currentTab).datePicker;

		// With the bar hidden, only the two callbacks change tabs.
		getTabWidget().setVisibility(View.GONE);
	}

	protected abstract Class<?> getActivityClass();
	/**
	 * Called from onCreate while tab 0 is being built, so anything it reads must already be set by
	 * then.
	 */
	protected abstract Intent getActivityIntent();

}
