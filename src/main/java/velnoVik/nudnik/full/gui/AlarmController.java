/*
 * Shows the upcoming reminders in a list under a header that holds a checkbox and its explanation.
 * The list merges calendar events and task reminders. onResume schedules the event-looking alarm
 * and rebuilds the list through setListeViewAndAlarm, unless NudnikTools.ExitApplication is set.
 * Toggling the checkbox saves the preference and rebuilds the list as well. CalendarEventsList is
 * shared by the adapter and both list listeners, so list position p maps to event p-1 because the
 * header takes position 0. A plain click opens an event or loads one more week, and a long click
 * toggles whether the event is ignored and refreshes the widget.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.service.CalendarProviderService;
import velnoVik.nudnik.full.service.TasksDaoService;
import velnoVik.nudnik.full.service.WidgetUpdateService;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AlarmController extends Activity {
	
	/**
	 * Backing list handed to NudnikEventsListAdapter; rebuilds clear and refill this same object
	 * in place, and more weeks are appended to it.
	 */
	List<CalendarEventEntity> CalendarEventsList = null;
	ViewGroup HeaderView = null;
	ArrayList<String> EventsDisplayArray = null;
	NudnikEventsListAdapter listAdapter = null;
	/**
	 * Number of weeks loaded so far; the click handler derives the next range from it, and every
	 * rebuild resets it to 1.
	 */
	int numberOfWeeksAdded = 1;
	/**
	 * Refers to the activity itself so the anonymous listeners can pass it wherever a Context is
	 * needed.
	 */
	Context context = this;
	
	ListView getListView() {
		return (ListView)findViewById(R.id.listView_list);
	}
	
	/* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Light);
		setContentView(R.layout.nudnik_reminders_list);
		// A zero cache color hint makes the hint transparent, so rows are drawn over the window
		// background while scrolling.
		getListView().setCacheColorHint(0);

		//Create main Header that is the Title, the checkbox and its description.
		TextView infoOnNudnikRemindersList =  new TextView(this);
		infoOnNudnikRemindersList.setTextSize(15);
		infoOnNudnikRemindersList.setText(getString(R.string.nudnik_reminders_list_checkbox_explanation));

		CheckBox checkBoxForListStartTime = new CheckBox(this);
		checkBoxForListStartTime.setTextSize(25);
		checkBoxForListStartTime.setText(getString(R.string.nudnik_reminders_list_title));
		// The initial state comes from the stored preference, so the header shows the saved choice
		// each time the activity is created.
		checkBoxForListStartTime.setChecked(PreferencesAccessor.getRemindersListStartTimeOption(context));
		checkBoxForListStartTime
		.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PreferencesAccessor.setRemindersListStartTimeOption(context,
						isChecked);
				// The list is rebuilt right after the new value is stored.
				setListeViewAndAlarm();
			}
		});
		HeaderView = new LinearLayout(this);
		((LinearLayout)HeaderView).setOrientation(LinearLayout.VERTICAL);
		HeaderView.addView(checkBoxForListStartTime);
		HeaderView.addView(infoOnNudnikRemindersList);
		EventsDisplayArray = new ArrayList<String>();
		ListView lv = getListView();
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int selectedEvantIndex, long id) {

				// The header is list item 0 and has no event behind it.
				if (selectedEvantIndex > 0 && CalendarEventsList.size() >= selectedEvantIndex) {
					CalendarEventEntity eventToToggle = CalendarEventsList
							.get(selectedEvantIndex - 1);
					NudnikTools.toggleIgnoreEvent(context, eventToToggle);
					listAdapter.notifyDataSetChanged();
					// Ask the widget to refresh.
					Intent app_intent = new Intent(context,WidgetUpdateService.class);
					app_intent.putExtra(WidgetUpdateService.ACTION, WidgetUpdateService.EXTRA_REFRESH);
					context.startService(app_intent);					
				}
				// Returning true consumes the long press in every case, including on the header,
				// so no plain click follows it.
				return true;
			}
		}
				);

		lv.setOnItemClickListener(itemClickListener);
		
		lv.setOnTouchListener(new View.OnTouchListener() 
		{
		    public boolean onTouch(View v, MotionEvent event) {
		         // Returning false leaves the touch unconsumed, so the list still scrolls and
		         // reports clicks itself.
		         return false;
		    }
		 });
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While ExitApplication is set, resuming neither schedules the alarm nor reloads the list.
		if (NudnikTools.ExitApplication == false)
		{
			//update next alarm if you need
			NudnikTools.startEventLookerAlarm(this);
			setListeViewAndAlarm();
		}
	}

	/**
	 * Rebuilds the list from scratch by clearing both lists and reloading one week of calendar
	 * events and task reminders, so the next load of more starts at the second week again. The
	 * same list object is reused rather than replaced.
	 */
	private void setListeViewAndAlarm() {
		numberOfWeeksAdded = 1;
		EventsDisplayArray.clear();
		if (CalendarEventsList != null) {
			CalendarEventsList.clear();
		} else {
			CalendarEventsList = new ArrayList<CalendarEventEntity>();
		}
		CalendarProviderService calProvider = new CalendarProviderService();
		// Calendar events for offsets 0 to WEEK_IN_MINUTES come first, then task reminders for 0
		// to 10080 minutes (7 × 1440) are appended to the same list.
		CalendarEventsList.addAll(calProvider.readCalendar(this, 0L,
				CalendarProviderService.WEEK_IN_MINUTES));
		//Add reminders from tasks for the coming week.
		TasksDaoService tasksDaoService = new TasksDaoService(this);
		tasksDaoService.addAllTasksReminders(CalendarEventsList, 0, 10080);
		ListView listView = getListView();
		listView.setItemsCanFocus(false);
		try {
			// The header is added only when none exists, because this method runs on every resume
			// and every checkbox change and would otherwise stack headers.
			if (getListView().getHeaderViewsCount() == 0)
				getListView().addHeaderView(HeaderView);
			// A new adapter is built over the reused list each time.
			listAdapter = new NudnikEventsListAdapter(this,
					CalendarEventsList);
			getListView().setAdapter(listAdapter);
		} catch (Exception e) {

			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Position 0 is the header and is ignored; positions 1 to size open the matching event, and
	 * any later position loads one more week.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> l, View v, int position,
				long id) {

			// Not allowing click on the header.
			if (position != 0) {
				if (CalendarEventsList.size() >= position) {					
					CalendarEventEntity eventToView = CalendarEventsList
							.get(position - 1);
					
					Intent calendarIntent = eventToView.sendReminderToIntentNoFlags(context, TabHostForShowEventActivityPopup.class);
					calendarIntent.putExtra("EXTRA_RESET_ALARM", false);
					
					startActivity(calendarIntent);
					
				} else {
					// Load one more week of reminders.
					numberOfWeeksAdded++;
					CalendarProviderService calProvider = new CalendarProviderService();
					// With two weeks loaded before the click, the counter becomes 3. The calendar
					// is then read with -2 and 3 times WEEK_IN_MINUTES, and tasks from 20160 to
					// 30240. All results are appended to the existing list.
					CalendarEventsList.addAll(calProvider.readCalendar(
							context, -CalendarProviderService.WEEK_IN_MINUTES
							* (numberOfWeeksAdded - 1),
							CalendarProviderService.WEEK_IN_MINUTES * numberOfWeeksAdded));
					TasksDaoService tasksDaoService = new TasksDaoService(getApplicationContext()); 		 
					tasksDaoService.addAllTasksReminders(CalendarEventsList,
							(numberOfWeeksAdded - 1) * 10080,  
							numberOfWeeksAdded * 10080);
					// Only a notify is needed here, because the adapter already holds
					// CalendarEventsList and sees the appended entries.
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result is ignored. Otherwise the package of the returned component is saved as
		// the calendar package, and that intent is launched at once.
		if (data != null)
		{
			PreferencesAccessor.setCalendarPackage(this,data.getComponent().getPackageName());
			startActivity(data);
		}
	}

	

}
