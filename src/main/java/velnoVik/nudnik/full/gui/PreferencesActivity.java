/*
 * Shows the app's settings, loaded from a full or lite preference XML depending on
 * PreferencesAccessor.isFullVersion and stored in the shared preferences file named in onCreate.
 * onPreferenceTreeClick intercepts a few keys to open dialogs or act directly: choosing calendars,
 * quiet hours, a notification keyword, resetting the calendar app, showing the carousel and
 * toggling the upcoming-event notification. Each dialog reads its current value from
 * PreferencesAccessor or the calendar DAO and writes back only on OK. The change listener
 * registered in onCreate is removed in onDestroy.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarInfoEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.providers.NudnikCalendarProvider;
import velnoVik.nudnik.full.service.CalendarInfoDaoService;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      setTheme(android.R.style.Theme_Light);
      // Set before addPreferencesFromResource so that the preference widgets read and write this
      // file instead of the default one.
      getPreferenceManager().setSharedPreferencesName("PrefsFile"); 
	  
      if (PreferencesAccessor.isFullVersion(this)) {
		  addPreferencesFromResource(R.xml.nudnik);
	  } else {
		  addPreferencesFromResource(R.xml.nudnik_lite);
	  }

      SharedPreferences prefs = this.getPreferenceManager().getSharedPreferences();
      // Registered here and unregistered in onDestroy so the listener does not outlive the
      // activity.
      prefs.registerOnSharedPreferenceChangeListener(this);
      
      getListView().setBackgroundResource(R.drawable.settings_background);
      getListView().setPadding(15, 15, 15, 15);
      getListView().setCacheColorHint(Color.TRANSPARENT);
  }
  
  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	// A null intent leaves the stored calendar package unchanged; otherwise the package of the
	// returned component is saved.
	if (data != null) {
		PreferencesAccessor.setCalendarPackage(PreferencesActivity.this,
				data.getComponent().getPackageName());
	}
  }
  
  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	  
	  // Keys are compared against string resources, so the keys in the preference XML must match
	  // these strings.
	  if (preference.getKey().equals(getString(R.string.nudnik_reset_calendar_app_settings))) {
		  // Clearing the stored package before showing the chooser makes the user pick the
		  // calendar app again.
		  PreferencesAccessor.resetCalendarPackage(this);
		  NudnikTools.showChooseCalendarPackDialog(this);
	  } else if (preference.getKey().equals(getString(R.string.nudnik_event_show))) {
		  Intent launchIntent;
		  
		  launchIntent = new Intent(this, CarouselActivity.class);
		  startActivity(launchIntent);
	  } else if (preference.getKey().equals(getString(R.string.nudnik_calendar_choice_key))){
		  showChooseCalendarsDialog();
	  } else if (preference.getKey().equals(getString(R.string.nudnik_quite_hours_key))){
		  showQuietHoursDialog();
	  } else if (preference.getKey().equals(getString(R.string.nudnik_keyword_notify_key))){
		  showEnterKeywordDialog();
		  // Only this branch returns true, marking the click as fully handled; every other key
		  // returns false, so the default preference handling also runs.
		  return true;
	  } else if (preference.getKey().equals(getString(R.string.nudnik_ongoing_next_event_key))) {
		  // --- Operate upcoming event
		  if (PreferencesAccessor.ShouldShowUpcomingEvent(this)) {
			  // When the upcoming event should show, flag a renotify and restart the event looker
			  // alarm. Otherwise cancel the upcoming event notification.
			  NudnikTools.RenotifyUpComingEvent = true;
			  NudnikTools.startEventLookerAlarm(this);
		  } else { // if upcoming event is on and I should turn it off
			  ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NudnikTools.UPCOMING_EVENT_NOTIF_ID);
		  }
		  
		  return false;
	  }
	  
	  return false;
  }


private void showEnterKeywordDialog() {
	  AlertDialog.Builder dialogBuilder = 
			  new AlertDialog.Builder(this)
			  		.setIcon(R.drawable.nudnik_icon)
			  		.setTitle(R.string.nudnik_keyword_notify_dialog_title);

	  LayoutInflater Inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	  final ViewGroup chooseTimeViewGroup = (ViewGroup)Inflater.inflate(R.layout.custom_text_editor, null);
	  dialogBuilder.setView(chooseTimeViewGroup);
	  
	  TextView textView = (TextView)chooseTimeViewGroup.findViewById(R.id.TextView_CustomTextEditor);
	  textView.setText(R.string.nudnik_keyword_notify_dialog_text);
	  
	  final EditText edtText = (EditText)chooseTimeViewGroup.findViewById(R.id.EditText_CustomTextEditor);
	  // Pre-filled with the stored keyword, so pressing OK without edits saves it unchanged.
	  edtText.setText(PreferencesAccessor.getNotificationKeyword(getApplicationContext()));
	  
	  dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	
	            	String keyword = edtText.getText().toString();
	            	
	            	// One fixed keyword turns on the static PreferencesAccessor.DEBUG flag instead
	            	// of being saved as the notification keyword.
	            	if (keyword.equals("nudnik debug on")) {
	            		PreferencesAccessor.DEBUG = true; 
	            	} else {
	            		PreferencesAccessor.setNotificationKeyword(keyword, getApplicationContext());
	            	}
	            	
	            }
	        }
	  		);
	  dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel
	  		, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// do nothing
	            }
	        }
	  		).create(); 
	  
	  dialogBuilder.show();
}


private void showQuietHoursDialog() {
	  AlertDialog.Builder dialogBuilder = 
			  new AlertDialog.Builder(this.getParent())
			  		.setIcon(R.drawable.nudnik_icon)
			  		.setTitle(R.string.nudnik_quite_hours_dialog_title);

	  LayoutInflater Inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	  final ViewGroup chooseTimeViewGroup = (ViewGroup)Inflater.inflate(R.layout.set_quite_hours_component, null);
	  dialogBuilder.setView(chooseTimeViewGroup);
	  
	  TextView textView = (TextView)chooseTimeViewGroup.findViewById(R.id.QuiteHoursTextViewDesc);
	  textView.setText(R.string.nudnik_quite_hours_dialog_text);
	  
	  textView = (TextView)chooseTimeViewGroup.findViewById(R.id.QuiteHoursTextViewFrom);
	  textView.setText(R.string.nudnik_quite_hours_from);
	  
	  textView = (TextView)chooseTimeViewGroup.findViewById(R.id.QuiteHoursTextViewTo);
	  textView.setText(R.string.nudnik_quite_hours_to);
	  
      // Quiet hours come back as four ints: start hour, start minute, end hour, end minute. The
      // same order is written back on OK.
      int[] time = PreferencesAccessor.getQuietHours(getApplicationContext());
      final TimePicker timePickerFrom = (TimePicker)chooseTimeViewGroup.findViewById(R.id.TimePickerFrom);
      final TimePicker timePickerTo = (TimePicker)chooseTimeViewGroup.findViewById(R.id.TimePickerTo);
      // The pickers follow the device's 12- or 24-hour setting; getCurrentHour still returns 0 to
      // 23 either way.
      if (DateFormat.is24HourFormat(this)) {
    	  timePickerTo.setIs24HourView(true);
    	  timePickerFrom.setIs24HourView(true);
      } else {
    	  timePickerTo.setIs24HourView(false);
    	  timePickerFrom.setIs24HourView(false);
      }
      timePickerFrom.setCurrentHour(time[0]);
      timePickerFrom.setCurrentMinute(time[1]);
      timePickerTo.setCurrentHour(time[2]);
      timePickerTo.setCurrentMinute(time[3]);
      
	  dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// Clearing focus commits a value still being typed into a picker field before
	            	// it is read.
	            	timePickerFrom.clearFocus();
	            	timePickerTo.clearFocus();
	            	int hourFrom = timePickerFrom.getCurrentHour();
	            	int minFrom = timePickerFrom.getCurrentMinute();
	            	int hourTo = timePickerTo.getCurrentHour();
	            	int minTo = timePickerTo.getCurrentMinute();
	            	int[] time = new int[4]; // in order, hour, min, hour min
	            	time[0] = hourFrom;
	            	time[1] = minFrom;
	            	time[2] = hourTo;
	            	time[3] = minTo;
	            	PreferencesAccessor.setQuietHours(getApplicationContext(), time);
	            }
	        }
	  		);
	  dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel
			  , new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// do nothing
	            }
	        }
	  		).create(); 
	  
	  dialogBuilder.show();
	  		
}

private void showChooseCalendarsDialog() {
	// Calendars from the provider define the dialog rows; the DAO holds the subset the user has
	// chosen, matched by calendar id.
	final ArrayList<CalendarInfoEntity> calendars = new NudnikCalendarProvider().getAllCalendars(this);
	int size = calendars.size();
	final int SIZE = calendars.size();
	String[] calendarNames = new String[size];
	final ArrayList<Boolean> checkedItems = new ArrayList<Boolean>(size);

	
	final CalendarInfoDaoService calendarInfoDao = new CalendarInfoDaoService(this);
	
	ArrayList<CalendarInfoEntity> calendarInfoArrayList = new ArrayList<CalendarInfoEntity>();
	// If the stored selection cannot be read, the list stays empty and every calendar starts
	// unchecked.
	try {
		calendarInfoArrayList = calendarInfoDao.getAll();
	} catch (DBException e) {
		e.printStackTrace();
	}
	boolean[] initBool = new boolean[size];
	int calInfoSize = calendarInfoArrayList.size();
	
	// Row i is marked checked when any stored entry has the same calId; for example, three
	// calendars with only the second one stored give {false, true, false}.
	for (int i=0; i<size; i++) {
		calendarNames[i] = calendars.get(i).getDisplayName();
		initBool[i] = false;
		checkedItems.add(i, false);
		
		for (int j=0; j<calInfoSize; j++) {
			if (calendars.get(i).getCalId().equals(calendarInfoArrayList.get(j).getCalId())) {
				initBool[i] = true;
				checkedItems.set(i, true);
			}
		}
	}
	
	Dialog dialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.nudnik_icon)
		.setTitle(R.string.nudnik_calendar_choice_summary)
		.setMultiChoiceItems(calendarNames, initBool,
		new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
				// Mirrors each tap so that OK knows the final choice; initBool only seeds the
				// dialog.
				checkedItems.set(whichButton, isChecked);
			
			}
		})
		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					// The stored selection is replaced, not merged: everything is cleared, then
					// each checked calendar is saved. If a save throws, the entries saved before
					// it remain.
					calendarInfoDao.reset();
					for (int i=0; i<SIZE; i++) {
						if (checkedItems.get(i)) {
							calendarInfoDao.persistEntity(calendars.get(i));
						}
					}
				} catch (DBException e) {
					e.printStackTrace();
				}
			}
		})
		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		}).create();
		dialog.show();
}

@Override
protected void onDestroy() {
    getPreferenceManager().getSharedPreferences()
    .unregisterOnSharedPreferenceChangeListener(this);

    super.onDestroy();
}

public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	// nothing to do.
	
}

}
