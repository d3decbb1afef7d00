/*
 * Lets the user create, edit or delete one reminder: a description, a time, and either a one-off
 * date or a set of repeat days, optionally tied to a contact. onCreate wires up the views and
 * listeners and starts from a blank TaskEntity. onResume then fills the screen from the launching
 * intent: an existing reminder to edit, or a contact shared or viewed from elsewhere. The repeat
 * days are kept as a bit mask in currentTaskEntity's alarm days, kept in step with the day check
 * boxes. The save and delete buttons cancel any edited reminder's alarm, store or remove the task,
 * restart the event looker alarm, refresh the list widgets and close the screen.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.android.calendar.CalendarView;
import velnoVik.nudnik.full.appwidget.RemindersListAppwidgetProvider;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.service.TasksDaoService;
import velnoVik.nudnik.full.tools.ContactAccessor;
import velnoVik.nudnik.full.tools.ContactInfo;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.logging.Level;

/**
 * The date and time pickers, their text views and layouts, UpdateDateTime, GetCalendarFromPickers
 * and the calendar hooks used here all come from the base activity.
 */
public class DontForgetToActivity extends BaseCalendarChoiceUsingActivity {
	EditText editText;
	/**
	 * Set by onResume for contact intents or for an edited contact reminder. When it is non-null,
	 * saving stores the contact's lookup URI and saves the reminder as a call reminder.
	 */
	ContactInfo contactInfo;
	CheckBox cbSun,cbMon,cbTue, cbWed, cbThu, cbFri, cbSat, cbRecurrent;
	ImageView imageContact;
	/**
	 * Ticking it puts 0x7F into the mask. updateRepeatDaily ticks it whenever all seven day bits
	 * are present.
	 */
	CheckBox cbDaily;

	
		
	/**
	 * Each day check box carries its day's bit as an Integer tag. Checking ORs that bit into the
	 * mask and unchecking clears it with AND NOT. For example, a mask of 5 with tag 2 checked
	 * gives 7, and a mask of 7 with tag 4 unchecked gives 3.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
			if(isChecked) {
				currentTaskEntity.setAlarmDays(currentTaskEntity.getAlarmDays()|(Integer)cb.getTag());
			} else {
				currentTaskEntity.setAlarmDays(currentTaskEntity.getAlarmDays()&(~(Integer)cb.getTag()));	
			}
		}
		
	};

	// touching a check box closes the time picker and shows the chosen time again
	View.OnTouchListener timerVisibilityTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			timePicker.setVisibility(View.GONE);
			timeViewLayout.setVisibility(View.VISIBLE);
			UpdateDateTime();
			// Returning false leaves the touch unconsumed, so the check box still toggles as
			// usual.
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout picks it up.
		setTheme(android.R.style.Theme_Light);
		NudnikTools.logToFile("Start", "DontForgetToActivity", Level.INFO,   this);
		setContentView(R.layout.dont_forget_to);
		

	    // The time and date controls live in a stub. Once inflated, their views are looked up
	    // through the returned group rather than the stub.
	    ViewStub stub = (ViewStub) findViewById(R.id.viewStub1); 
        ViewGroup chooseTimeViewGroup = (ViewGroup) stub.inflate();
	    timeView = (TextView) chooseTimeViewGroup.findViewById(R.id.textView_TimeView);
	    dateView = (TextView) chooseTimeViewGroup.findViewById(R.id.textView_DateView);
	    datePicker = (DatePicker)chooseTimeViewGroup.findViewById(R.id.DatePicker);  
	    timePicker = (TimePicker)chooseTimeViewGroup.findViewById(R.id.TimePicker);  
	    timeViewLayout = (ViewGroup)chooseTimeViewGroup.findViewById(R.id.timeViewLayout);
	    dateViewLayout = (ViewGroup)chooseTimeViewGroup.findViewById(R.id.dateViewLayout);
		cbSun = (CheckBox)findViewById(R.id.CheckBox_Sun);
		cbMon = (CheckBox)findViewById(R.id.CheckBox_mon);
		cbTue = (CheckBox)findViewById(R.id.CheckBox_tue);
		cbWed = (CheckBox)findViewById(R.id.CheckBox_wed);
		cbThu = (CheckBox)findViewById(R.id.CheckBox_thu);
		cbFri = (CheckBox)findViewById(R.id.CheckBox_fri);
		cbSat = (CheckBox)findViewById(R.id.CheckBox_sat);
		cbRecurrent = (CheckBox)findViewById(R.id.CheckBox_Recurrent);
		cbDaily = (CheckBox)findViewById(R.id.CheckBox_dailyAlarm);
	    
	    if(DateFormat.is24HourFormat(this)) {
		    timePicker.setIs24HourView(true);
	    } else {
		    timePicker.setIs24HourView(false);
	    }
	    
	    // set the current hour/minute
	    Calendar c = Calendar.getInstance();
	    timePicker.setCurrentHour(Integer.valueOf(c.get(Calendar.HOUR_OF_DAY)));
	    timePicker.setCurrentMinute(Integer.valueOf(c.get(Calendar.MINUTE)));
	    
	    //Set the current time and date to the views
	    UpdateDateTime();

	    // Tapping the time text swaps it for the picker. The handlers on the other controls swap
	    // them back.
	    timeViewLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			    timePicker.setVisibility(View.VISIBLE);
			    timeViewLayout.setVisibility(View.GONE);
			}
		});
		
		dateViewLayout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				UpdateDateTime();
			    timeViewLayout.setVisibility(View.VISIBLE);
			    timePicker.setVisibility(View.GONE);
				// Without a calendar hook from the base activity, the built-in CalendarView is
				// opened for a result. With a hook, the hook is called instead, and any failure is
				// only logged.
				if (ShowCalendarRequested == null) {
					Intent intent = new Intent(getApplication(),CalendarView.class);
					// DatePicker months count from zero, so a picker on the fifth day of the third
					// month sends "year-2-5" as the date.
					intent.putExtra("date", datePicker.getYear() + "-" + datePicker.getMonth() + "-" + datePicker.getDayOfMonth());
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(intent, PICK_DATE_REQUEST);
				} else {
					try {
						ShowCalendarRequested.call();
					} catch (Exception e) {
						NudnikTools.logToFile(e.getMessage(), "DontFotgetToActivity", Level.SEVERE, getApplicationContext());
					}
				}
			}
		});

	    
		editText = (EditText) findViewById(R.id.editText_DontForgetToDesc);
		// Any key typed in the description closes the time picker and refreshes the shown date and
		// time. Returning false lets the key still reach the text field.
		editText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				UpdateDateTime();
			    timeViewLayout.setVisibility(View.VISIBLE);
			    timePicker.setVisibility(View.GONE);
				return false;
			}
		});
		
		
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					UpdateDateTime();
				    timeViewLayout.setVisibility(View.VISIBLE);
				    timePicker.setVisibility(View.GONE);
				}
			}
		});
		

		Button setReminderButton = (Button) findViewById(R.id.button_SetReminder);
		setReminderButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					UpdateDateTime();
				    timeViewLayout.setVisibility(View.VISIBLE);
				    timePicker.setVisibility(View.GONE);
				}
				
			}
		});
		// Saving validates the time, builds the calendar event, applies the full-version rule,
		// then creates or rewrites the TaskEntity and closes the screen.
		setReminderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UpdateDateTime();
			    timeViewLayout.setVisibility(View.VISIBLE);
			    timePicker.setVisibility(View.GONE);
				// The moment is read from the pickers only after UpdateDateTime has refreshed the
				// views.
				Calendar aSetTime = GetCalendarFromPickers();
				
				Calendar rightNow = Calendar.getInstance();                    
				
				// A past time is rejected only for a one-off reminder (alarm days 0). A repeating
				// reminder may start in the past because it recurs on its days.
				if (currentTaskEntity.getAlarmDays()==0 && rightNow.after(aSetTime)){
					NudnikToast.makeText(DontForgetToActivity.this.getApplication(),R.string.reminder_must_be_set_to_future,Toast.LENGTH_SHORT).show();
				

				} else {
					
					// The alarm time and the start time are the same moment.
					Long millisecondsAlarmStart = aSetTime.getTimeInMillis();
					Long millisecondsAlarm = millisecondsAlarmStart;
					String eventDesc = editText.getText().toString();
					
					// DONT_FORGET_TO_ID marks a plain reminder and DONT_FORGET_TO_CALL_ID one
					// linked to a contact. For a contact, extraInfo carries the contact's lookup
					// URI. onResume reads that back from the event location for such an event ID.
					int eventID = TaskEntity.DONT_FORGET_TO_ID;
					// A plain reminder keeps an empty extraInfo. Only a loaded contact supplies a
					// lookup URI here.
					String extraInfo = "";
					if(contactInfo != null) {
						extraInfo = contactInfo.getLookupURI();
						eventID = TaskEntity.DONT_FORGET_TO_CALL_ID;
					}
					
					CalendarEventEntity calendarEventEntity = new CalendarEventEntity(
							eventID ,
							getString(R.string.dont_forget_to_str) + eventDesc, 
							millisecondsAlarm, 
							millisecondsAlarmStart, 
							0, 
							eventDesc,
							-1,
							extraInfo,
							getApplicationContext()
					);
					
					// Repeat days are only accepted in the full version. Otherwise the activity
					// shows a notice and stays open without saving, and the edited reminder keeps
					// its alarm.
					if (!PreferencesAccessor.isFullVersion(getApplicationContext()) && currentTaskEntity.getAlarmDays() > 0 ){
						NudnikToast.makeText(getApplicationContext(), R.string.nudnik_fullversion_avaliable_text, Toast.LENGTH_LONG).show();
						
					} else {
						// Cancels the alarm of the reminder being edited before the new one is
						// saved, so the old alarm does not fire as well.
						cancelCurrentReminderIfExists();

						// The task stores the hour and minute separately from the full start time,
						// taken from the same Calendar.
						Integer aAlarmHours = aSetTime.get(Calendar.HOUR_OF_DAY);
						Integer aAlarmMinutes = aSetTime.get(Calendar.MINUTE);
						TasksDaoService tasksDaoService = new TasksDaoService(getApplicationContext());
						// A task ID of -1 means the task was never stored, so a new TaskEntity is
						// built. Otherwise the loaded task is updated in place.
						if (currentTaskEntity.getTaskID() == -1){
							TaskEntity aTaskEntity = new TaskEntity(
									calendarEventEntity.getReminderUniqueIdentifier(), 
									eventDesc, 
									aAlarmHours, 
									aAlarmMinutes, 
									eventDesc, 
									currentTaskEntity.getAlarmDays(), 
									Long.valueOf(aSetTime.getTimeInMillis()),
									getApplicationContext());
							aTaskEntity.setTaskType(eventID);
							aTaskEntity.setExtraInfo(extraInfo);
							// Replacing currentTaskEntity makes the single persistEntity call
							// below store the new task.
							currentTaskEntity = aTaskEntity;
						} else {
							currentTaskEntity.setAlarmHours(aAlarmHours);	
							currentTaskEntity.setAlarmMinutes(aAlarmMinutes);
							currentTaskEntity.setReminderStartTime(aSetTime.getTimeInMillis());
							currentTaskEntity.setTitle(eventDesc);
							currentTaskEntity.setEventDesc(eventDesc);
							currentTaskEntity.setTaskType(eventID);
							currentTaskEntity.setExtraInfo(extraInfo);
							// An existing task is rewritten by deleting it and then persisting it
							// again. A failed delete is only logged, and the persist still runs.
							try {
								tasksDaoService.deleteEntity(currentTaskEntity);
							} catch (Exception e) {
								NudnikTools.logToFile(e.getMessage(), "DontFotgetToActivity", Level.SEVERE, getApplicationContext());
							}
						}
							try {
								tasksDaoService.persistEntity(currentTaskEntity);
							} catch (DBException e) {
								NudnikTools.logToFile(e.getMessage(), "DontFotgetToActivity", Level.SEVERE, getApplicationContext());
								NudnikToast.makeText(getApplication(), "!!! PROBLEM SAVING TASK !!!" , Toast.LENGTH_SHORT).show();
								return; // not reported as set: the screen stays open
							}
						
						
						
						// The event is linked to whatever task ID the entity holds after
						// persistEntity.
						calendarEventEntity.setObjectID(currentTaskEntity.getTaskID());
							
						NudnikToast.makeText(getApplication(), getString(R.string.reminder_set) , Toast.LENGTH_SHORT).show();
						
						// After every successful save, the event looker alarm is restarted and all
						// reminder list widgets are refreshed before the screen closes.
						NudnikTools.startEventLookerAlarm(getApplicationContext());
						RemindersListAppwidgetProvider.updateAll(getApplicationContext());
						finish();

					}
				}
			}
		});

		Button deleteReminderButton = (Button) findViewById(R.id.Button_DeleteReminder);
		deleteReminderButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					UpdateDateTime();
				    timeViewLayout.setVisibility(View.VISIBLE);
				    timePicker.setVisibility(View.GONE);
				}
				
			}
		});
		// Deleting cancels the edited reminder's alarm even when there is no stored task. It then
		// shows the cancelled notice and closes the screen in every case.
		deleteReminderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelCurrentReminderIfExists();
				
				// -1 marks a task that was never stored, so there is nothing to remove.
				if (currentTaskEntity.getTaskID() != -1)
				NudnikTools.deleteTaskIfExists(getApplicationContext(), currentTaskEntity);
				
				NudnikToast.makeText(getApplication(), getString(R.string.reminder_canceled) , Toast.LENGTH_SHORT).show();
				NudnikTools.startEventLookerAlarm(getApplicationContext());
				RemindersListAppwidgetProvider.updateAll(getApplicationContext());
				finish();
			}
		});
	
		ImageButton openCalendarImageButton = (ImageButton)chooseTimeViewGroup.findViewById(R.id.imageButton_OpenCalendar);
		openCalendarImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ShowCalendarRequested == null) {
					Intent intent = new Intent(getApplication(),CalendarView.class);
					intent.putExtra("date", datePicker.getYear() + "-" + datePicker.getMonth() + "-" + datePicker.getDayOfMonth());
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(intent, PICK_DATE_REQUEST);
				} else {
					try {
						ShowCalendarRequested.call();
					} catch (Exception e) {
						NudnikTools.logToFile(e.getMessage(), "DontFotgetToActivity", Level.SEVERE, getApplicationContext());
					}
				}
			}
		});
	
		// The contact photo stays hidden until onResume loads a contact.
		imageContact = (ImageView) findViewById(R.id.imageView_Contact);
		imageContact.setVisibility(View.GONE);
		contactInfo = null;
		
		//
		// make repeat check boxes invisible, untill it's found if it's a new recurrent or an old recurrent
		//
		currentTaskEntity = new TaskEntity();
		// This runs before the day tags and listeners are attached, so its setChecked calls reach
		// no listener and the mask is not touched.
		updateRepeatDays(currentTaskEntity);
		// Each tag is set before its listener. onCheckedListener unboxes the tag, so a box without
		// a tag could not be handled.
		cbSun.setTag(Integer.valueOf(NudnikTools.SUNDAY));
		cbSun.setOnCheckedChangeListener(onCheckedListener);
		cbSun.setOnTouchListener(timerVisibilityTouchListener);
		cbMon.setTag(Integer.valueOf(NudnikTools.MONDAY));
		cbMon.setOnCheckedChangeListener(onCheckedListener);
		cbMon.setOnTouchListener(timerVisibilityTouchListener);
		cbTue.setTag(Integer.valueOf(NudnikTools.TUESDAY));
		cbTue.setOnCheckedChangeListener(onCheckedListener);
		cbTue.setOnTouchListener(timerVisibilityTouchListener);
		cbWed.setTag(Integer.valueOf(NudnikTools.WEDNESDAY));
		cbWed.setOnCheckedChangeListener(onCheckedListener);
		cbWed.setOnTouchListener(timerVisibilityTouchListener);
		cbThu.setTag(Integer.valueOf(NudnikTools.THURSDAY));
		cbThu.setOnCheckedChangeListener(onCheckedListener);
		cbThu.setOnTouchListener(timerVisibilityTouchListener);
		cbFri.setTag(Integer.valueOf(NudnikTools.FRIDAY));
		cbFri.setOnCheckedChangeListener(onCheckedListener);
		cbFri.setOnTouchListener(timerVisibilityTouchListener);
		cbSat.setTag(Integer.valueOf(NudnikTools.SATURDAY));
		cbSat.setOnCheckedChangeListener(onCheckedListener);
		cbSat.setOnTouchListener(timerVisibilityTouchListener);
		
		cbDaily.setOnTouchListener(timerVisibilityTouchListener);
		// The mask is set to all days or none, then the boxes are refreshed. The resulting
		// setChecked calls fire onCheckedListener, which reapplies each box's bit, so the mask and
		// the boxes end up agreeing.
		cbDaily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					currentTaskEntity.setAlarmDays(0x7F);
				} else {
					currentTaskEntity.setAlarmDays(0x00);
				}
				updateRepeatDays(currentTaskEntity);
				
			}
		} );

		cbRecurrent.setOnTouchListener(timerVisibilityTouchListener);
		// Checking Recurrent swaps the date row for the repeat-days row. Unchecking swaps them
		// back and clears the mask, so the reminder is saved as one-off.
		cbRecurrent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					View aView = chooseTimeViewGroup.findViewById(R.id.dateViewLayout);
					aView.setVisibility(View.GONE);
					aView = findViewById(R.id.ReccurentDaysView);
					aView.setVisibility(View.VISIBLE);
				} else {
					dateViewLayout.setVisibility(View.VISIBLE);
					View aView = findViewById(R.id.ReccurentDaysView);
					aView.setVisibility(View.GONE);
					currentTaskEntity.setAlarmDays(0x00);
				}
				updateRepeatDays(currentTaskEntity);
			}
		} );
		// The screen opens in one-off mode: the days row is hidden and the mask is empty until
		// onResume checks Recurrent for a repeating reminder.
		View aView = findViewById(R.id.ReccurentDaysView);
		aView.setVisibility(View.GONE);
		currentTaskEntity.setAlarmDays(0x00);
		
		
	} 
	
	/**
	 * Ticks each day box whose bit is set in the task's mask, then the Daily box. Any change fires
	 * the boxes' own listeners.
	 */
	private void updateRepeatDays(TaskEntity aTaskEntity) {
		cbSun.setChecked( (aTaskEntity.getAlarmDays() & NudnikTools.SUNDAY)!=0 );
		cbMon.setChecked((aTaskEntity.getAlarmDays() & NudnikTools.MONDAY)!=0);
		cbTue.setChecked((aTaskEntity.getAlarmDays() & NudnikTools.TUESDAY)!=0);
		cbWed.setChecked((aTaskEntity.getAlarmDays() & NudnikTools.WEDNESDAY)!=0);
		cbThu.setChecked((aTaskEntity.getAlarmDays() & NudnikTools.THURSDAY)!=0);
		cbFri.setChecked((aTaskEntity.getAlarmDays() & NudnikTools.FRIDAY)!=0);
		cbSat.setChecked((aTaskEntity.getAlarmDays() & NudnikTools.SATURDAY)!=0);		
		updateRepeatDaily(aTaskEntity);
	}
	
	/**
	 * Daily is ticked only when all seven day bits are present. If any bit is missing, it is
	 * unticked.
	 */
	private void updateRepeatDaily(TaskEntity aTaskEntity) {
		cbDaily.setChecked( ((aTaskEntity.getAlarmDays() & NudnikTools.SUNDAY)!=0) &&
							((aTaskEntity.getAlarmDays() & NudnikTools.MONDAY)!=0) &&
							((aTaskEntity.getAlarmDays() & NudnikTools.TUESDAY)!=0) &&
							((aTaskEntity.getAlarmDays() & NudnikTools.WEDNESDAY)!=0) &&
							((aTaskEntity.getAlarmDays() & NudnikTools.THURSDAY)!=0) &&
							((aTaskEntity.getAlarmDays() & NudnikTools.FRIDAY)!=0) &&
							((aTaskEntity.getAlarmDays() & NudnikTools.SATURDAY)!=0) );
	}
	
	/**
	 * The reminder being edited. It is set only for an ACTION_EDIT intent and stays null for new
	 * reminders, so cancelCurrentReminderIfExists then does nothing.
	 */
	CalendarEventEntity currentReminder;
	/**
	 * The task being created or edited. Its alarm days hold the repeat mask, and a task ID of -1
	 * means it is not yet stored.
	 */
	TaskEntity currentTaskEntity;

	@Override
	public void ReturnToMainActivity() {
	}

	/**
	 * Result handling, including picked dates, is left to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	

	
	/**
	 * Runs on every resume, not only the first. For an edit intent, the text, pickers and task are
	 * reloaded from the intent each time the screen comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		if (intent != null){
			String action = intent.getAction();
			if (Intent.ACTION_EDIT.equals(action)){
				currentReminder = new CalendarEventEntity();
				Bundle extras = getIntent().getExtras();
				// The reminder's fields come from the intent extras, not from storage.
				currentReminder.loadReminderFromIntent(extras);
				
				editText.setText(currentReminder.getEventDesc()); 

				Calendar c = Calendar.getInstance();
				// Both pickers are set from the reminder's start time. The date listener is passed
				// as null.
				c.setTimeInMillis(currentReminder.getAlarmStartTime());
			    timePicker.setCurrentHour(Integer.valueOf(c.get(Calendar.HOUR_OF_DAY)));
			    timePicker.setCurrentMinute(Integer.valueOf(c.get(Calendar.MINUTE)));
			    datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
			    UpdateDateTime();
			    
			    TasksDaoService tasksDaoService = new TasksDaoService(getApplicationContext());
			    
			    
			    try {
					// The task is looked up by the reminder's object ID. A database error is
					// logged and then treated the same as no task found.
					currentTaskEntity = tasksDaoService.getTaskEntity(currentReminder.getObjectID());
				} catch (DBException e) {
					NudnikTools.logToFile(e.getMessage(), "DontFotgetToActivity", Level.SEVERE, getApplicationContext());
					currentTaskEntity = null;
				}
			    // Without a stored task, one is built from the reminder's own description, days
			    // and start time.
			    if (currentTaskEntity == null){
			    	// old existence - need vonversion
					Integer aAlarmDays = currentReminder.getAlarmDays();
					Integer aAlarmHours = Integer.valueOf(c.get(Calendar.HOUR_OF_DAY));
					Integer aAlarmMinutes = Integer.valueOf(c.get(Calendar.MINUTE));
					currentTaskEntity = new TaskEntity(
							currentReminder.getReminderUniqueIdentifier(), 
							currentReminder.getEventDesc(), 
							aAlarmHours, 
							aAlarmMinutes, 
							currentReminder.getEventDesc(), 
							aAlarmDays, 
							Long.valueOf(c.getTimeInMillis()),
							getApplicationContext());
					// -1 keeps this rebuilt task on the create path when saved, so the save does
					// not try to delete a row that is not there.
					currentTaskEntity.setTaskID(-1);
					if (aAlarmDays > 0 )cbRecurrent.setChecked(true);
			    } 
			    // Checking Recurrent fires its listener, which shows the days row before the boxes
			    // are refreshed from the task's mask.
			    if (currentReminder.getAlarmDays()>0) cbRecurrent.setChecked(true);
				updateRepeatDays(currentTaskEntity);	
			    
				
				// Cleared first, so an edited reminder without a contact URI is saved as a plain
				// reminder.
				contactInfo = null;
				// Only a contact reminder (DONT_FORGET_TO_CALL_ID) with a non-empty location has a
				// contact URI to load.
				if ( currentReminder.getEventID() == TaskEntity.DONT_FORGET_TO_CALL_ID &&
						currentReminder.getEventLocation().length() > 0){
					imageContact.setVisibility(View.VISIBLE);
					Uri contactUri = Uri.parse(currentReminder.getEventLocation());
					contactInfo = ContactAccessor.loadContact(getContentResolver(), contactUri);
					imageContact = (ImageView) findViewById(R.id.imageView_Contact); 
					imageContact.setImageBitmap(ContactAccessor.loadContactPhoto(getContentResolver(),contactInfo.getId()));
				}
			} else if (Intent.ACTION_SEND.equals(action) && intent.hasExtra(Intent.EXTRA_STREAM)){
				imageContact.setVisibility(View.VISIBLE);
				Bundle extras = intent.getExtras();
				String s = ((Uri)extras.getParcelable(Intent.EXTRA_STREAM)).toString();
				Uri uri = Uri.parse(s.replace("as_vcard", "lookup"));
				contactInfo = ContactAccessor.loadContact(getContentResolver(), uri);
				imageContact.setImageBitmap(ContactAccessor.loadContactPhoto(getContentResolver(),contactInfo.getId()));
				String phone = contactInfo.getPhoneNumber();
				// A placeholder stands in when the contact has no phone number, so the prefilled
				// text never contains "null".
				if(phone == null)
					phone = "(no phone number listed)";
				editText.setText("Call: " + contactInfo.getDisplayName() + ": " +  phone);
			} else if (Intent.ACTION_VIEW.equals(action)) {
				// A contact opened for viewing passes its URI as the intent data. Without data,
				// the screen stays blank.
				Uri uri = intent.getData();
				if(uri != null) {
					imageContact.setVisibility(View.VISIBLE);
					contactInfo = ContactAccessor.loadContact(getContentResolver(), uri);
					imageContact.setImageBitmap(ContactAccessor.loadContactPhoto(getContentResolver(),contactInfo.getId()));
					String phone = contactInfo.getPhoneNumber();
					if(phone == null)
						phone = "(no phone number listed)";
					editText.setText("Call: " + contactInfo.getDisplayName() + ": " +  phone);
				}
			}
		} // intent is not null
	}

	/**
	 * Cancels the alarm of the reminder being edited, if there is one, through NudnikTools.
	 */
	private void cancelCurrentReminderIfExists() {
		if (currentReminder != null){
			NudnikTools.cancelAlarm(getApplicationContext(), currentReminder);
		}
	}
}
