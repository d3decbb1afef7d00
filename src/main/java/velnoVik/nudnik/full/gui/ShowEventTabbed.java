/*
 * Shows one fired reminder on screen and lets the user stop its alarm, clear it, snooze it or open
 * it for editing. onCreate rebuilds the reminder from the intent extras into currentReminder,
 * picks the layout and theme, and fills the text views. It also shows either the button bar or a
 * slide bar, depending on the lock screen and preferences. Every handler shares currentReminder
 * and canResetAlarm; while canResetAlarm is false, resetNotificationAlarm and
 * clearNotificationFromBar do nothing. The snooze paths chain dialogs (presets, custom list,
 * add/remove, number entry, date/time), and each accepted choice resets the alarm, stores the
 * snooze, clears the bar notification and finishes the activity.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.CustomSnoozeEntity;
import velnoVik.nudnik.full.nudnikEntities.TaskEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.service.CalendarProviderService;
import velnoVik.nudnik.full.service.CalendarSnoozeDaoService;
import velnoVik.nudnik.full.service.ShakeIt_service;
import velnoVik.nudnik.full.service.TasksDaoService;
import velnoVik.nudnik.full.service.WidgetUpdateService;
import velnoVik.nudnik.full.tools.ContactAccessor;
import velnoVik.nudnik.full.tools.ContactInfo;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;

/**
 * This activity will show the message (notification) screen of Nudnik.
 */
public class ShowEventTabbed extends BaseCalendarChoiceUsingActivity {

    /**
     *  Intent extra helper, telling Nudnik to not reset (or stop) the alarm in this ShowEvent activity
     */
    public static final String EXTRA_RESET_ALARM = "EXTRA_RESET_ALARM";

    /**
     * Built in onCreate from the launching intent's extras and read by every handler; its event id
     * decides between calendar editing and DontForgetTo editing, and it is also the notification
     * id.
     */
    CalendarEventEntity currentReminder;

    /**
     *  The calling context
     */
    Activity activityContext = this;

    /**
     * Locking objects
     */
    KeyguardManager.KeyguardLock newKeyguardLock = null;

    /**
     * Whether this activity may reset (stop) the alarm
     */
    private Boolean canResetAlarm = true;

    /**
     * The theme is set before super.onCreate, and the window feature before setContentView,
     * because either call has no effect once the window content exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keyguard check is made once here and used twice: for the theme choice and for
        // swapping in the slide bar.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);

        // The plain full-screen theme is applied when the dialog look is turned off in
        // preferences, or whenever the phone is locked, even if the dialog look is on.
        if ((!PreferencesAccessor.getShowEventAsDialog(this)) || (keyguardManager.inKeyguardRestrictedInputMode())) {
            // if this is activity, and the phone is locked- apply workaround.
            super.setTheme(android.R.style.Theme);
        }

        super.onCreate(savedInstanceState);

        // force the screen to turn on
        if (PreferencesAccessor.ShouldTurnOnScreen(this)) {
            // Only wakes the display; showing over the lock screen is a separate flag added
            // further down.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        // No Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // get the current reminder info (from it's intent extras)
        currentReminder = new CalendarEventEntity();
        // getExtras() returns null for an intent with no extras, and that null still goes to
        // loadReminderFromIntent; the EXTRA_RESET_ALARM read below checks for it separately.
        Bundle bundle = this.getIntent().getExtras();
        // Everything below reads from currentReminder, so it must be loaded before any view is
        // filled.
        currentReminder.loadReminderFromIntent(bundle);

        // PreferencesAccessor.getLayout returns the layout chosen in settings; the rest of
        // onCreate looks up views by id in it.
        try {
            this.setContentView(PreferencesAccessor.getLayout(getApplicationContext()));
        } catch (Exception e) {
            NudnikToast.makeText(this, "Installation problem!! Please uninstall Nudnik, Restart your phone and reinstall Nudnik.", Toast.LENGTH_LONG).show();
            NudnikTools.logToFile(e.getMessage(), "ShowEvent - Set content", Level.SEVERE, this);
            // On failure nothing else is wired: no listeners, no text, and canResetAlarm stays at
            // its default of true.
            return;
        }

        // control buttons
        // slide it buttons.
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both groups are inflated without a parent and later added to LinearLayout_extras. Only
        // one of them is visible at a time: the buttons by default, the slide bar when the
        // locked-screen branch swaps them.
        final ViewGroup controlsViewGroup = (ViewGroup) vi.inflate(R.layout.event_controls_component, null);
        controlsViewGroup.setVisibility(View.VISIBLE);
        final ViewGroup slideitViewGroup = (ViewGroup) vi.inflate(R.layout.slide_component, null);
        slideitViewGroup.setVisibility(View.GONE);
        final SeekBar slideBar = (SeekBar) slideitViewGroup.findViewById(R.id.SlideBar);
        // The tag arms the slider. It turns true only after progress passes through 11 to 19 and
        // back to false below 10, so a tap that jumps straight near the end does not count.
        slideBar.setTag(Boolean.valueOf(false));
        slideBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // On release, a thumb at 80 or more that was armed on the way stops the alarm; any
            // other release snaps back to 0. For example, dragging 0→15→85 stops the alarm, while
            // tapping at 85 only resets to 0.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() >= 80 && ((Boolean) seekBar.getTag()).booleanValue()) {
                    // reinvoke the main buttons
                    slideitViewGroup.setVisibility(View.GONE);
                    controlsViewGroup.setVisibility(View.VISIBLE);
                    resetNotificationAlarm();
                } else {
                    // Returning to 0 also sends progress below 10 through onProgressChanged, which
                    // disarms the tag for the next attempt.
                    seekBar.setProgress(0);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Progress of exactly 10, and anything from 20 to 79, leaves the tag as it is, so a
            // slow drag stays armed on its way to 80.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 10 && progress < 20) {
                    seekBar.setTag(Boolean.valueOf(true));
                } else if (progress < 10) {
                    seekBar.setTag(Boolean.valueOf(false));
                } else if (seekBar.getProgress() >= 80 && ((Boolean) seekBar.getTag()).booleanValue()) {
                    slideitViewGroup.setVisibility(View.GONE);
                    controlsViewGroup.setVisibility(View.VISIBLE);
                    resetNotificationAlarm();
                }
            }
        });

        // One params object is shared by both added groups; each fills the extras container when
        // visible.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        ViewGroup rootView = (ViewGroup) findViewById(R.id.LinearLayout_extras);
        rootView.addView(controlsViewGroup, params);
        rootView.addView(slideitViewGroup, params);

        // The extra defaults to true. When the launcher passes false, stop, clear and snooze
        // actions leave the running alarm and the bar notification alone until ClearNotification
        // flips it back.
        if (bundle != null) {
            canResetAlarm = bundle.getBoolean(EXTRA_RESET_ALARM, true);
        } else {
            canResetAlarm = true;
        }

        // With popups on, the alarm keeps sounding until the user stops it. With popups off, it is
        // reset at once in the else branch.
        if (PreferencesAccessor.ShouldPopupScreen(activityContext)) {
            if (PreferencesAccessor.ShouldUnlockScreen(activityContext)) {
                // if phone is locked, bring forward the slide control.
                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                    // Lets this window appear above the keyguard. The slide bar then replaces the
                    // buttons, so a pocket touch cannot press them.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

                    slideitViewGroup.setVisibility(View.VISIBLE);
                    controlsViewGroup.setVisibility(View.GONE);
                }
            }
            // A layout without Button_StopAlarm makes findViewById return null, and the resulting
            // exception is swallowed by the catch.
            try {
                View btn = this.findViewById(R.id.Button_StopAlarm);
                btn.setOnClickListener(onClickStopAlarm);
                btn.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // this control is not found in the current layout .. we're fine with that
            }

        } else {
            // no popup: hide the stop button, where the layout has one, and reset the alarm right away
            View btn = this.findViewById(R.id.Button_StopAlarm);
            // Here the missing button is tested for null instead of caught.
            if (btn != null)
                btn.setVisibility(View.GONE);
            resetNotificationAlarm();
        }

        // These views are not null-checked, so every layout that getLayout can return must contain
        // all of them.
        TextView eventTitle = (TextView) findViewById(R.id.TextView_EventTitle);
        TextView eventTime = (TextView) findViewById(R.id.TextView_EventTime);
        TextView eventReminder = (TextView) findViewById(R.id.TextView_EventReminder);
        TextView eventLocation = (TextView) findViewById(R.id.TextView_EventLocation);
        TextView eventDescription = (TextView) findViewById(R.id.TextView_EventDescription);
        TextView eventCalendar = (TextView) findViewById(R.id.TextView_EventCalendar);
        LinearLayout colorLayout = (LinearLayout) findViewById(R.id.showEvent_colorLayout);

        // FontSize
        float textSize = PreferencesAccessor.getTextFontSize(this);
        // Each view's current size is raised by the preference offset. An offset of 0 keeps the
        // value getTextSize reports, and a negative offset shrinks the text.
        eventTitle.setTextSize(eventTitle.getTextSize() + textSize);
        eventTime.setTextSize(eventTime.getTextSize() + textSize);
        eventReminder.setTextSize(eventReminder.getTextSize() + textSize);
        eventLocation.setTextSize(eventLocation.getTextSize() + textSize);
        eventDescription.setTextSize(eventDescription.getTextSize() + textSize);
        eventCalendar.setTextSize(eventCalendar.getTextSize() + textSize);


        // time display lines
        // default date time
        StringBuilder dateTimeFormat = dateTimeFormmater();
        // The formatter returns a StringBuilder; setText accepts it as a CharSequence.
        eventTime.setText(dateTimeFormat);

        eventTitle.setText(currentReminder.getTitle());
        // DONT_FORGET_TO_CALL_ID marks reminders whose location field holds a contact URI instead
        // of a place. The same check below turns that URI into the contact button.
        if (currentReminder.getEventID() == TaskEntity.DONT_FORGET_TO_CALL_ID) {
            // for these reminders the eventLocation field holds no location
            eventLocation.setText("");
        } else {
            // For every other reminder the location field is shown as stored.
            eventLocation.setText(currentReminder.getEventLocation());
        }

        // whole hours are shown in hours, anything else in minutes
        if (currentReminder.getEventReminderMinutes() >= 60 && (currentReminder.getEventReminderMinutes() % 60) == 0) {
            // A multiple of 60 is shown in hours, anything else in minutes: 120 gives "2h", 90
            // gives "90min", and 0 gives "0min", because the first test needs at least 60.
            String reminder = currentReminder.getEventReminderMinutes() / 60 + "h";
            eventReminder.setText(getString(R.string.reminder_at) + " " + reminder);
        } else {
            String reminder = currentReminder.getEventReminderMinutes() + "min";
            eventReminder.setText(getString(R.string.reminder_at) + " " + reminder);
        }

        // Event Description
        eventDescription.setText(currentReminder.getTitle() + ":\n\n" + currentReminder.getEventDesc());

        // Calendar and color
        int calendarID = currentReminder.getEventCalendarId();
        try {
            // Index 0 of the returned list is shown as the calendar name and index 1 is parsed as
            // a color integer. An empty list blanks the label, and any exception, including a
            // one-item list or an unparsable color, is logged and blanks it too.
            ArrayList<String> calendarInfo = new CalendarProviderService().getCalendarColor(activityContext, calendarID);

            if (calendarInfo.size() > 0) {
                eventCalendar.setText(getString(R.string.calednar) + calendarInfo.get(0));
                // Integer.parseInt accepts a negative decimal string, so an ARGB color with the
                // alpha bit set can come through here.
                colorLayout.setBackgroundColor(Integer.parseInt(calendarInfo.get(1)));
            } else {
                eventCalendar.setText("");
            }
        } catch (Exception e) {
            eventCalendar.setText("");
            NudnikTools.logToFile(e.getMessage(), "Problem loading Calendar info in ShowEvent", Level.SEVERE, this);
        }

        // button listeners
        View button = this.findViewById(R.id.Button_ShowCalendar);
        // The same listener is used by the edit menu item: full version only, with positive ids
        // going to the calendar editor.
        button.setOnClickListener(onClickShowCalendar);

        button = this.findViewById(R.id.Button_ClearNotif);
        button.setOnClickListener(onClickClearNotif);
        // The long-click listener returns false, so the long press is not consumed.
        button.setOnLongClickListener(onLongClickClearAlarm);

        button = this.findViewById(R.id.Button_Snooze);
        button.setOnClickListener(onClickSnoozeCalendar);

        // Here the location field holds a contact URI, not a place; an empty field leaves the
        // contact button as the layout defines it.
        if (currentReminder.getEventID() == TaskEntity.DONT_FORGET_TO_CALL_ID) {
            // here the eventLocation field holds a contact uri
            if (currentReminder.getEventLocation().length() > 0) {
                Uri contactUri = Uri.parse(currentReminder.getEventLocation());
                // The contact is loaded once here only to get the id for its photo.
                ContactInfo contactInfo = ContactAccessor.loadContact(getContentResolver(), contactUri);

                ImageButton imageButtonContact = (ImageButton) findViewById(R.id.imageButton_contact);

                // The photo is looked up by the contact id just loaded; the button image is
                // whatever loadContactPhoto returns.
                imageButtonContact.setImageBitmap(ContactAccessor.loadContactPhoto(getContentResolver(), contactInfo.getId()));
                imageButtonContact.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        // The contact is loaded again on each tap instead of reusing the one from
                        // onCreate. Its id is appended to the Contacts content URI to open that
                        // contact.
                        Uri contactUri = Uri.parse(currentReminder.getEventLocation());
                        ContactInfo contactInfo = ContactAccessor.loadContact(getContentResolver(), contactUri);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + contactInfo.getId()));
                        startActivity(intent);
                    }
                });
            }
        } else {
            // Every reminder that is not a DontForgetTo call hides the contact button.
            ImageButton imageButtonContact = (ImageButton) findViewById(R.id.imageButton_contact);
            imageButtonContact.setVisibility(View.GONE);
        }

        // ClearNotification sets this shared flag to true when the alarm may be reset; each new
        // screen starts it at false.
        NudnikTools.ExitApplication = false;
    }

    /**
     * When a keyguard lock is held, it is re-enabled on pause and the keyguard is exited securely
     * with no callback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (newKeyguardLock != null) {
            newKeyguardLock.reenableKeyguard();
            ((KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE)).exitKeyguardSecurely(null);
        }
    }

    /**
     * Builds the "when" line. A one-off reminder gets "<date> <begin> - [<end date>] <end>", where
     * the end date appears only when the day or month differs. A recurring one gets "every <days>
     * at <begin>" and no end time.
     */
    private StringBuilder dateTimeFormmater() {
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        calStart.setTimeInMillis(currentReminder.getEventBegin());

        Integer eventBeginH = calStart.get(Calendar.HOUR_OF_DAY);
        Integer eventBeginM = calStart.get(Calendar.MINUTE);
        Integer eventBeginDay = calStart.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, hence the +1. The value is only compared with the end month,
        // so the offset does not change the result.
        Integer eventBeginMonth = calStart.get(Calendar.MONTH) + 1;

        calEnd.setTimeInMillis(currentReminder.getEventEnd());

        Integer eventEndH = calEnd.get(Calendar.HOUR_OF_DAY);
        Integer eventEndM = calEnd.get(Calendar.MINUTE);
        Integer eventEndDay = calEnd.get(Calendar.DAY_OF_MONTH);
        Integer eventEndMonth = calEnd.get(Calendar.MONTH) + 1;

        // Hours and minutes go through NudnikTools.formatTime with this context, so the time
        // format can follow the device settings.
        String eventBegin = NudnikTools.formatTime(eventBeginH, eventBeginM, this);
        String eventEnd = NudnikTools.formatTime(eventEndH, eventEndM, this);

        StringBuilder dateTimeFormat = new StringBuilder();

        // date
        dateTimeFormat.append(getString(R.string.when));
        dateTimeFormat.append(" ");
        // if this is NOT a recurrent reminder, show the date as well
        if (currentReminder.getAlarmDays().intValue() == 0) {
            dateTimeFormat.append(DateFormat.format("E, dd MMM,", calStart));
            dateTimeFormat.append(" ");

            // time
            dateTimeFormat.append(eventBegin);

            dateTimeFormat.append(" - ");
            // if this event monthDay is different than the start month day, show the end month date
            if (!eventBeginDay.equals(eventEndDay) || !(eventBeginMonth.equals(eventEndMonth))) {
                dateTimeFormat.append(DateFormat.format("E, dd MMM,", calEnd));
                dateTimeFormat.append(" ");
            }
            dateTimeFormat.append(eventEnd);

        } else { // if this is recurrent reminder, show the appropriate days of the week.
            dateTimeFormat.append(getString(R.string.every));
            dateTimeFormat.append(" ");
            // For example, a mask with the SUNDAY and WEDNESDAY bits gives "every Sun, Wed at
            // 10:00" (with the localized strings).
            dateTimeFormat.append(getItemRepeatText(currentReminder));
            dateTimeFormat.append(" ");

            dateTimeFormat.append(getString(R.string.at));
            dateTimeFormat.append(" ");
            // time
            dateTimeFormat.append(eventBegin);
        }
        return dateTimeFormat;
    }

    /**
     * Turns the AlarmDays bitmask into localized day names, Sunday first and Saturday last, joined
     * by ", ". A mask of 0 gives an empty string.
     */
    private String getItemRepeatText(CalendarEventEntity alarmEntity) {
        StringBuilder dayNames = new StringBuilder();

        // first tracks whether a name has been written yet, so ", " goes only between names and
        // never at the start.
        boolean first = true;
        if ((alarmEntity.getAlarmDays().intValue() & NudnikTools.SUNDAY) != 0) {
            dayNames.append(getString(R.string.sun));
            first = false;
        }

        if ((alarmEntity.getAlarmDays().intValue() & NudnikTools.MONDAY) != 0) {
            if (!first) {
                dayNames.append(", ");
            }
            dayNames.append(getString(R.string.mon));
            first = false;
        }

        if ((alarmEntity.getAlarmDays().intValue() & NudnikTools.TUESDAY) != 0) {
            if (!first) {
                dayNames.append(", ");
            }
            dayNames.append(getString(R.string.tue));
            first = false;
        }

        if ((alarmEntity.getAlarmDays().intValue() & NudnikTools.WEDNESDAY) != 0) {
            if (!first) {
                dayNames.append(", ");
            }
            dayNames.append(getString(R.string.wed));
            first = false;
        }

        if ((alarmEntity.getAlarmDays().intValue() & NudnikTools.THURSDAY) != 0) {
            if (!first) {
                dayNames.append(", ");
            }
            dayNames.append(getString(R.string.thu));
            first = false;
        }

        if ((alarmEntity.getAlarmDays().intValue() & NudnikTools.FRIDAY) != 0) {
            if (!first) {
                dayNames.append(", ");
            }
            dayNames.append(getString(R.string.fri));
            first = false;
        }

        if ((alarmEntity.getAlarmDays().intValue() & NudnikTools.SATURDAY) != 0) {
            if (!first) {
                dayNames.append(", ");
            }
            // Saturday is the last check, so first is not updated after it.
            dayNames.append(getString(R.string.sat));
        }

        return dayNames.toString();
    }

    /**
     * Does nothing while canResetAlarm is false. Otherwise it cancels this reminder's alarm,
     * restarts event polling, resets the increasing alarm, restores the ringer mode and stops the
     * ShakeIt service.
     */
    private void resetNotificationAlarm() {
        if (canResetAlarm) {
            NudnikTools.cancelAlarm(activityContext, currentReminder);

            long now = Calendar.getInstance().getTimeInMillis();
            // Saves the current time as the last reminder retrieval before the looker alarm is
            // restarted.
            PreferencesAccessor.setLastRetrivedRemindersTimestamp(activityContext, now);
            NudnikTools.startEventLookerAlarm(activityContext);
            NudnikTools.resetIncreasingAlarm(activityContext);
            NudnikTools.putBackSilentOrVibrateMode(activityContext);

            // handle shekIt
            if (PreferencesAccessor.useShakeIt(activityContext)) {
                // The intent names the ShakeIt service and carries the reminder, so stopService
                // can identify the running service.
                Intent shakeItIntent = currentReminder.sendReminderToIntentNoFlags(activityContext, ShakeIt_service.class);
                stopService(shakeItIntent);
            }
        }
    }

    /**
     * The full and lite builds inflate different menus; both share the item ids handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        if (PreferencesAccessor.isFullVersion(this)) {
            inflater.inflate(R.menu.menu_showevent, menu);
        } else {
            inflater.inflate(R.menu.menu_showevent_lite, menu);
        }
        return true;
    }

    /**
     * Returning true for every item, the default branch included, means no item is passed on to
     * the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.menu_settings_item:
                startActivity(new Intent(activityContext, PreferencesMainTabScreen.class));
                break;
            case R.id.menu_help_item:
                startActivity(new Intent(this, NudnikHelpTabScreen.class));
                break;
            case R.id.menu_edit_event_item:
                // full version event editing
                if (PreferencesAccessor.isFullVersion(this)) {
                    // calendar events have a positive id, the rest are DontForgetTo reminders
                    if (currentReminder.getEventID() > 0) {
                        editCalendarEvent();
                    } else {
                        editDontForgetToReminder();
                    }
                } else {
                    NudnikToast.makeText(activityContext, R.string.nudnik_fullversion_avaliable_text, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_snooze_item:
                showRemindeMeInDialog();

                break;
            default:
                // Any item without its own case opens a market search for the package named in the
                // nudnikPackage string.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pname:" + getString(R.string.nudnikPackage))));
                break;
        }

        return true;
    }

    /**
     * PICK_DATE_REQUEST returns the date picked in the calendar view as "year-month-day". The month
     * is 0-based, as DatePicker.getMonth() gives it. Every other request code is treated as a
     * chosen calendar app: its package is stored and its intent is started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent ends the method before requestCode is read, so even a cancelled
        // calendar-app choice does nothing.
        if (data == null) {
            return;
        }
        if (requestCode == PICK_DATE_REQUEST) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("date");
                // The date string is split on "-"; showRemindeMeATDialog applies it only when
                // there are exactly three parts and otherwise keeps the picker's date.
                String[] dateArr = result.split("-");
                showRemindeMeATDialog(dateArr);
            }
        } else {
            // For every other request code, the chosen app's package is remembered and the
            // returned intent is started as is.
            PreferencesAccessor.setCalendarPackage(this, data.getComponent().getPackageName());
            startActivity(data);
        }
    }

    /**
     * Sends the reminder, packed into an intent, to TabHostForDontForgetToActivityPopup with
     * ACTION_EDIT and this app's own MIME type. If no activity is found, a toast is shown instead
     * of a crash.
     */
    private void editDontForgetToReminder() {
        // start TabHostForDontForgetToActivityPopup

        Intent intent = currentReminder.sendReminderToIntent(activityContext, TabHostForDontForgetToActivityPopup.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.setType("velnoVik.nudnik/dont_forget_to_reminder");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NudnikToast.makeText(activityContext, getString(R.string.edit_event_activity_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the system calendar editor for the event id appended to the content_calendar_events
     * string, passing begin and end times as extras.
     */
    private void editCalendarEvent() {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");

        Uri eventUri = Uri.parse(getString(R.string.content_calendar_events) + currentReminder.eventID);

        intent.setData(eventUri);
        // NEW_TASK with CLEAR_TOP and NO_HISTORY starts the editor in its own task, and it is not
        // kept in the back stack once left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // eventBegin and eventEnd are read directly as fields here, while the rest of the class
        // uses the getters.
        intent.putExtra("beginTime", currentReminder.eventBegin);
        intent.putExtra("endTime", currentReminder.eventEnd);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NudnikToast.makeText(activityContext, getString(R.string.edit_event_activity_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the current reminder. If this screen was not allowed to reset the alarm, the event is
     * toggled to ignored and the widget is refreshed instead.
     */
    private void ClearNotification() {
        // When resets were blocked, the event is marked ignored, the widget refreshed and
        // canResetAlarm set to true. Because that comes first, the notification cancel and alarm
        // reset below do run in this branch too.
        if (!canResetAlarm) {
            NudnikTools.toggleIgnoreEvent(activityContext, currentReminder);

            Intent widgetUpdateServiceIntent = new Intent(activityContext, WidgetUpdateService.class);
            widgetUpdateServiceIntent.putExtra(WidgetUpdateService.ACTION, WidgetUpdateService.EXTRA_REFRESH);
            startService(widgetUpdateServiceIntent);

            canResetAlarm = true;
        } else {
            // The shared exit flag is set only when the screen could reset the alarm from the
            // start.
            NudnikTools.ExitApplication = true;
        }

        clearNotificationFromBar();

        // Either branch calls resetNotificationAlarm, so the popup preference does not change the
        // result here.
        if (PreferencesAccessor.ShouldPopupScreen(activityContext)) {
            resetNotificationAlarm();
        } else {
            resetNotificationAlarm();
        }
    }

    /**
     * Clears straight away when the reminder has no task (object id -1) or when its task is not
     * found in the database (task id -1). Only a real task gets the delete/dismiss popup. Any
     * exception, such as a failed lookup, is logged and the screen stays open.
     */
    private OnClickListener onClickClearNotif = new OnClickListener() {

        public void onClick(View v) {
            TasksDaoService tasksDaoService = new TasksDaoService(getApplicationContext());
            try {
                if (currentReminder.getObjectID() == -1) {
                    ClearNotification();
                    activityContext.finish();
                } else {
                    // check if this is a real task reminder
                    TaskEntity currentTaskEntity = tasksDaoService.getTaskEntity(currentReminder.getObjectID());
                    if (currentTaskEntity.getTaskID() == -1) {
                        // if this is not a real task reminder, just clear the notification
                        ClearNotification();
                        activityContext.finish();
                    } else {
                        // if this is (and was detected in database as) a real task reminder, display the popup
                        int[] location = new int[2];
                        // The button's screen position anchors the popup; see the offsets in
                        // showPopup.
                        v.getLocationOnScreen(location);

                        // Initialize the Point with x, and y positions
                        Point p = new Point();
                        p.x = location[0];
                        p.y = location[1];
                        showPopup(ShowEventTabbed.this, p);
                    }
                }
            } catch (Exception e) {
                NudnikTools.logToFile(e.getMessage(), "ShowEvent", Level.WARNING, getApplicationContext());
            }
        }
    };

    /**
     * The popup is a fixed 250×230 pixels, placed 30 pixels right of the anchor and a full popup
     * height above it, so its bottom edge lines up with the top of the pressed button.
     */
    private void showPopup(Activity context, Point p) {
        int popupWidth = 250;
        int popupHeight = 230;

        // Inflate the popup_layout_clear_task.xml
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_layout_clear_task, viewGroup);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        // A focusable popup takes key and touch input while it is open.
        popup.setFocusable(true);

        // Offset the popup to the right of and above the button's position.
        final int OFFSET_X = 30;
        final int OFFSET_Y = -popupHeight;

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.AnimationPopup);

        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

        // Delete button: clear the notification, delete the task and close the popup.
        Button deleteButton = (Button) layout.findViewById(R.id.DeleteButton);
        deleteButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The notification is cleared before the task lookup, so a failed delete still
                // leaves the reminder cleared and the screen finishing.
                ClearNotification();
                TasksDaoService tasksDaoService = new TasksDaoService(getApplicationContext());
                try {
                    TaskEntity currentTaskEntity = tasksDaoService.getTaskEntity(currentReminder.getObjectID());
                    // The task is fetched again at delete time and skipped when the lookup gives
                    // task id -1.
                    if (currentTaskEntity.getTaskID() != -1) {
                        NudnikTools.deleteTaskIfExists(getApplicationContext(), currentTaskEntity);
                    }
                } catch (Exception e) {
                    NudnikTools.logToFile(e.getMessage(), "ShowEvent", Level.WARNING, getApplicationContext());
                }

                // The activity finish is requested before the popup is dismissed; both happen on
                // this click.
                activityContext.finish();

                popup.dismiss();
            }
        });

        // Dismiss button: only clear the notification and close the popup.
        Button dismissButton = (Button) layout.findViewById(R.id.DismissButton);
        dismissButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ClearNotification();
                activityContext.finish();
                popup.dismiss();
            }
        });

    }

    /**
     * The snooze button opens the preset list; the menu's snooze item opens the same dialog.
     */
    private OnClickListener onClickSnoozeCalendar = new OnClickListener() {

        public void onClick(View v) {
            showRemindeMeInDialog();
        }
    };

    /**
     * The long-click handler consumes nothing and has no side effect.
     */
    private OnLongClickListener onLongClickClearAlarm = new OnLongClickListener() {
        public boolean onLongClick(View v) {
            return false;
        }
    };

    private OnClickListener onClickShowCalendar = new OnClickListener() {

        public void onClick(View v) {
            // Same check as the edit menu item: lite builds get a toast, and full builds choose
            // the editor by the sign of the event id.
            if (PreferencesAccessor.isFullVersion(getApplicationContext())) {
                // full version event editing
                // calendar events have a positive id, the rest are DontForgetTo reminders
                if (currentReminder.getEventID() > 0) {
                    editCalendarEvent();
                } else {
                    editDontForgetToReminder();
                }
            } else {
                NudnikToast.makeText(activityContext, R.string.nudnik_fullversion_avaliable_text, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Volume and camera keys stop the alarm and are consumed by returning true, so they do not
        // also change the volume. The toast appears only when the reset actually ran.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ||
                (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ||
                (keyCode == KeyEvent.KEYCODE_CAMERA)) {
            resetNotificationAlarm();
            if (canResetAlarm) {
                NudnikToast.makeText(activityContext, getString(R.string.nudnik_alarm_stop_toast), Toast.LENGTH_SHORT).show();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Cancels the status-bar notification that was posted under the reminder's event id, and only
     * when resets are allowed.
     */
    private void clearNotificationFromBar() {
        if (canResetAlarm) {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
            mNotificationManager.cancel(currentReminder.getEventID());
        }
    }

    /**
     * The stop button silences the alarm but leaves the screen and the bar notification in place.
     */
    private OnClickListener onClickStopAlarm = new OnClickListener() {
        public void onClick(View v) {
            if (canResetAlarm) {
                resetNotificationAlarm();
                NudnikToast.makeText(activityContext, getString(R.string.nudnik_alarm_stop_toast), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Opens the date/time dialog with today's date and the current time.
     */
    private void showRemindeMeATDialog() {
        showRemindeMeATDialog(null);
    }

    /**
     * Builds the absolute "remind me at" dialog. Both pickers start at the current time, and the
     * date comes from dateArr when it holds year, 0-based month and day. The picker fields are
     * kept on the activity so ReturnToMainActivity can reopen with the same date.
     */
    private void showRemindeMeATDialog(String[] dateArr) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityContext).setIcon(R.drawable.nudnik_icon).setTitle(R.string.remind_me_at);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup chooseTimeViewGroup = (ViewGroup) inflater.inflate(R.layout.choose_time_date_component, null);
        dialogBuilder.setView(chooseTimeViewGroup);

        // These fields are overwritten each time the dialog opens, so they always refer to the
        // latest dialog's pickers.
        datePicker = (DatePicker) chooseTimeViewGroup.findViewById(R.id.DatePicker);
        timePicker = (TimePicker) chooseTimeViewGroup.findViewById(R.id.TimePicker);
        timeView = (TextView) chooseTimeViewGroup.findViewById(R.id.textView_TimeView);
        dateView = (TextView) chooseTimeViewGroup.findViewById(R.id.textView_DateView);

        timeViewLayout = (ViewGroup) chooseTimeViewGroup.findViewById(R.id.timeViewLayout);
        dateViewLayout = (ViewGroup) chooseTimeViewGroup.findViewById(R.id.dateViewLayout);

        // The time picker follows the device's 12/24-hour setting.
        if (DateFormat.is24HourFormat(this)) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }

        Calendar c = Calendar.getInstance();
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        if ((dateArr != null) && (dateArr.length == 3)) {
            // dateArr values come from DatePicker.getMonth() or the calendar result, both 0-based,
            // so they fit updateDate directly; parseInt throws on any non-numeric part.
            datePicker.updateDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]));
        }

        UpdateDateTime(timePicker, datePicker, timeView, dateView);

        // Tapping the time summary swaps it for the time picker; tapping the date summary switches
        // back.
        timeViewLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                timePicker.setVisibility(View.VISIBLE);
                timeViewLayout.setVisibility(View.GONE);
            }
        });

        dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // clearFocus makes the pickers commit any value typed but not yet applied before
                // their values are read.
                timePicker.clearFocus();
                datePicker.clearFocus();

                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                int hour = timePicker.getCurrentHour();
                int minutes = timePicker.getCurrentMinute();

                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minutes);
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.SECOND, 0); // difference between times should not result from seconds.

                // Absolute epoch milliseconds. This goes to the long overload of setSnooze, while
                // the preset lists pass a minutes int.
                long snoozeTo = c.getTimeInMillis();

                // Lite builds cannot snooze to a chosen time; they get the upgrade toast and the
                // dialog simply closes.
                if (PreferencesAccessor.isFullVersion(activityContext)) {
                    // reset alarm
                    resetNotificationAlarm();
                    currentReminder.setSnooze(snoozeTo, activityContext);
                    NudnikToast.makeText(activityContext, getString(R.string.nudnik_snooze_toast), Toast.LENGTH_LONG).show();

                    // The alarm reset comes first, then the snooze is stored, then the
                    // notification is cleared; the last two are skipped inside their methods when
                    // resets are blocked.
                    clearNotificationFromBar();
                    activityContext.finish();
                } else {
                    NudnikToast.makeText(activityContext, R.string.nudnik_fullversion_avaliable_text, Toast.LENGTH_LONG).show();
                }

            }
        });
        dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // cancel
            }
        });
        dialogBuilder.create();

        // show() returns the dialog it built; the reference is kept so the date-summary handler
        // can close it before starting the calendar view.
        final AlertDialog alertDialog = dialogBuilder.show();

        dateViewLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The summaries are refreshed from the pickers before the calendar view opens.
                UpdateDateTime(timePicker, datePicker, timeView, dateView);
                timeViewLayout.setVisibility(View.VISIBLE);
                timePicker.setVisibility(View.GONE);
                // ShowCalendarRequested is optional. When it is set, this dialog is dismissed
                // first, and an exception from the call is logged, not thrown.
                if (ShowCalendarRequested != null) {
                    try {
                        alertDialog.dismiss();
                        ShowCalendarRequested.call();
                    } catch (Exception e) {
                        NudnikTools.logToFile(e.getMessage(), "ShowEventTabbed", Level.SEVERE, getApplicationContext());
                    }
                }
            }
        });
    }

    /**
     * Reopens the date/time dialog with the last picker date as strings; the month stays 0-based,
     * which updateDate expects. Nothing happens if the dialog has never been built.
     */
    @Override
    public void ReturnToMainActivity() {
        if (datePicker != null) {
            showRemindeMeATDialog(new String[]{datePicker.getYear() + "", datePicker.getMonth() + "", datePicker.getDayOfMonth() + ""});
        }
    }

    /**
     * Shows the preset snooze list, full or lite, preselecting the position saved from the last
     * accepted snooze.
     */
    private void showRemindeMeInDialog() {
        int remind_me_in_minutes_array_id;

        if (PreferencesAccessor.isFullVersion(activityContext)) {
            remind_me_in_minutes_array_id = R.array.remind_me_in_minutes;
        } else {
            remind_me_in_minutes_array_id = R.array.remind_me_in_minutes_lite;
        }

        int pos = PreferencesAccessor.getSnoozeLastPosition(activityContext);

        final Dialog dialog = new AlertDialog.Builder(activityContext).setIcon(R.drawable.nudnik_icon).setTitle(R.string.remind_me_in)
                .setSingleChoiceItems(remind_me_in_minutes_array_id, pos, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AlertDialog d = (AlertDialog) dialog;
                        // Parsed into an Integer only to index the values array and to be saved as
                        // the next preselection.
                        Integer selectedButton = d.getListView().getCheckedItemPosition();

                        String[] mSnoozeValuesArray;
                        if (PreferencesAccessor.isFullVersion(activityContext)) {
                            mSnoozeValuesArray = getResources().getStringArray(
                                    R.array.remind_me_in_minutes_values);
                        } else {
                            mSnoozeValuesArray = getResources().getStringArray(
                                    R.array.remind_me_in_minutes_values_lite);
                        }

                        // The values array runs parallel to the labels array, so the checked row's
                        // index picks its minutes value.
                        int snoozeFor = Integer.parseInt(mSnoozeValuesArray[selectedButton.intValue()]);

                        // The condition comes down to "full build, or a value of exactly 1". A
                        // lite build can snooze only for the item whose value is 1, and any other
                        // choice shows the upgrade toast.
                        if (PreferencesAccessor.isFullVersion(activityContext) || ((!PreferencesAccessor.isFullVersion(activityContext)) && (snoozeFor == 1))) {
                            // The position is saved only for an accepted snooze, so a rejected
                            // lite choice does not change the next preselection.
                            PreferencesAccessor.setSnoozeLastPosition(activityContext, selectedButton);
                            resetNotificationAlarm();
                            currentReminder.setSnooze(snoozeFor, activityContext);
                            NudnikToast.makeText(activityContext, getString(R.string.nudnik_snooze_toast), Toast.LENGTH_LONG).show();

                            clearNotificationFromBar();
                            activityContext.finish();
                        } else {
                            NudnikToast.makeText(activityContext, R.string.nudnik_fullversion_avaliable_text, Toast.LENGTH_LONG).show();
                        }
                }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // cancel
                    }
                })
                .setNeutralButton(R.string.alert_dialog_user_defined, new DialogInterface.OnClickListener() {
                    // The user-defined button leaves the presets for the list of stored custom
                    // snoozes.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showPersonnalizedRemindeMeInDialog();
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Lists the stored custom snoozes whose isRelevantToEventStartTime is false, then adds an "add
     * or remove" entry at the end. A load failure is logged, and then no dialog appears.
     */
    private void showPersonnalizedRemindeMeInDialog()
    {
        try {
            // load the custom snoozes
            ArrayList<String> customSnoozeArray = new ArrayList<String>();
            // Holds one minutes value per listed label, so row i of the dialog maps to index i
            // here for every row except the last.
            final ArrayList<Integer> customSnoozeValuesArray = new ArrayList<Integer>();

            CalendarSnoozeDaoService customSnoozeDao = new CalendarSnoozeDaoService(activityContext);
            // try to load the client data from the database
            ArrayList<CustomSnoozeEntity> customSnoozeEntities = customSnoozeDao.getAll();

            if ((customSnoozeEntities != null) && (customSnoozeEntities.size() != 0)) {
                int snoozeSize = customSnoozeEntities.size();
                NudnikTools.logToFile("found " + snoozeSize + " custom snoozes in database", "ShowEvent", Level.INFO, activityContext);
                for (int j=0; j < snoozeSize; j++) {
                    if (!customSnoozeEntities.get(j).isRelevantToEventStartTime()) {
                        customSnoozeArray.add(customSnoozeEntities.get(j).getTextPresentation(activityContext));
                        customSnoozeValuesArray.add(customSnoozeEntities.get(j).getReminderTime());
                    }
                }
            }
            else {
                // nothing in the database
                NudnikTools.logToFile("no custom snoozes found in database", "ShowEvent", Level.INFO, activityContext);
            }

            customSnoozeArray.add(getString(R.string.custom_snooze_add_or_remove));

            // The count excludes the trailing add/remove row. For example, with 3 snoozes rows 0–2
            // are snoozes and row 3 is add/remove; 3+1 > 3 sends it to the add/remove dialog.
            final int customSnoozeSize = customSnoozeValuesArray.size();

            ArrayAdapter<String> arrayAdapter =
                    new ArrayAdapter<String>(activityContext, android.R.layout.select_dialog_singlechoice, customSnoozeArray);

            final Dialog dialog = new AlertDialog.Builder(activityContext).setIcon(R.drawable.nudnik_icon).setTitle(R.string.remind_me_in)
                    .setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AlertDialog d = (AlertDialog) dialog;
                            Integer selectedButton = d.getListView().getCheckedItemPosition();

                            if (selectedButton.intValue()+1 > customSnoozeSize) {
                                // custom add or remove was chosen
                                showCustomSnoozeAddRemoveDialog();
                            }
                            else
                            {
                                int snoozeFor = customSnoozeValuesArray.get(selectedButton);

                                // Same lite rule as the presets: only a value of 1 is accepted
                                // outside the full build.
                                if (PreferencesAccessor.isFullVersion(activityContext) || ((!PreferencesAccessor.isFullVersion(activityContext)) && (snoozeFor == 1))) {
                                    // Unlike the preset list, this path does not save a last
                                    // position.
                                    resetNotificationAlarm();
                                    currentReminder.setSnooze(snoozeFor, activityContext);
                                    NudnikToast.makeText(activityContext, getString(R.string.nudnik_snooze_toast), Toast.LENGTH_LONG).show();

                                    clearNotificationFromBar();
                                    activityContext.finish();
                                } else {
                                    NudnikToast.makeText(activityContext, R.string.nudnik_fullversion_avaliable_text, Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // cancel
                        }
                    })
                    .setNeutralButton(R.string.alert_dialog_user_defined, new DialogInterface.OnClickListener() {
                        // The user-defined button here moves on to the absolute date/time dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            showRemindeMeATDialog();
                        }
                    })
                    .create();
            dialog.show();
        } catch (Exception e) {
            NudnikTools.logToFile(e.getMessage(), "ShowEvent", Level.SEVERE, activityContext);
        }
    }

    /**
     * Shows the same filtered custom-snooze list with Add, Back and Remove. Remove deletes the
     * checked entity and reopens this dialog, so the list is rebuilt from the database after each
     * change.
     */
    private void showCustomSnoozeAddRemoveDialog() {
        try {
            ArrayList<String> customSnoozeArray = new ArrayList<String>();
            // Keeps whole entities, not minutes, so Remove can hand the exact object to
            // deleteEntity.
            final ArrayList<CustomSnoozeEntity> customSnoozeValuesArray = new ArrayList<CustomSnoozeEntity>();

            CalendarSnoozeDaoService customSnoozeDao = new CalendarSnoozeDaoService(activityContext);
            // try to load the client data from the database
            ArrayList<CustomSnoozeEntity> customSnoozeEntities = customSnoozeDao.getAll();

            if ((customSnoozeEntities != null) && (customSnoozeEntities.size() != 0)) {
                int snoozeSize = customSnoozeEntities.size();
                NudnikTools.logToFile("found " + snoozeSize + " custom snoozes in database", "ShowEvent", Level.INFO, activityContext);
                for (int j=0; j < snoozeSize; j++) {
                    if (!customSnoozeEntities.get(j).isRelevantToEventStartTime()) {
                        customSnoozeArray.add(customSnoozeEntities.get(j).getTextPresentation(activityContext));
                        customSnoozeValuesArray.add(customSnoozeEntities.get(j));
                    }
                }
            }
            else {
                // nothing in the database
                NudnikTools.logToFile("no custom snoozes found in database", "ShowEvent", Level.INFO, activityContext);
            }

            ArrayAdapter<String> arrayAdapter =
                    new ArrayAdapter<String>(activityContext, android.R.layout.select_dialog_singlechoice, customSnoozeArray);

            final Dialog dialog = new AlertDialog.Builder(activityContext).setIcon(R.drawable.nudnik_icon).setTitle(R.string.remind_me_in)
                    .setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setPositiveButton(R.string.alert_dialog_add, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            showChooseCustomSnoozeDialog();
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_back, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            showPersonnalizedRemindeMeInDialog();
                        }
                    })

                    .setNeutralButton(R.string.alert_dialog_remove, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AlertDialog d = (AlertDialog) dialog;
                            Integer selectedButton = d.getListView().getCheckedItemPosition();

                            // When the list has no rows, no delete is tried and the dialog just
                            // reopens.
                            if (d.getListView().getChildCount() > 0) {
                                CalendarSnoozeDaoService customSnoozeDao = new CalendarSnoozeDaoService(activityContext);
                                try {
                                    // A database error is logged, and the dialog reopens either
                                    // way and shows the list as it now stands.
                                    customSnoozeDao.deleteEntity(customSnoozeValuesArray.get(selectedButton));
                                } catch (DBException e) {
                                    NudnikTools.logToFile(e.getMessage(), "ShowEvent", Level.SEVERE, activityContext);
                                }
                            }

                            showCustomSnoozeAddRemoveDialog();
                        }
                    })
                    .create();
            dialog.show();
        } catch (Exception e) {
            NudnikTools.logToFile(e.getMessage(), "ShowEvent", Level.SEVERE, activityContext);
        }
    }

    /**
     * Asks for a minute count, starting at 0, with plus/minus buttons. OK stores it as a new
     * custom snooze, and every exit path returns to the add/remove list.
     */
    private void showChooseCustomSnoozeDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setIcon(R.drawable.nudnik_icon).setTitle(R.string.custom_snooze_add_dialog_title);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup chooseTimeViewGroup = (ViewGroup) inflater.inflate(R.layout.custom_picker, null);
        dialogBuilder.setView(chooseTimeViewGroup);

        // add the text query
        TextView textView = (TextView)chooseTimeViewGroup.findViewById(R.id.TextView_CustomPicker);
        textView.setText(R.string.custom_snooze_add_dialog_text);

        final EditText edtText = (EditText) chooseTimeViewGroup.findViewById( R.id.EditText_CustomPicker);
        // The start value 0 is shown in the field and set as the first tag of both buttons.
        Integer  number =0;
        edtText.setText(number.toString());

        final Button btnPls = (Button)chooseTimeViewGroup.findViewById(R.id.ButtonPlus);
        btnPls.setTag(number);
        btnPls.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The field is parsed on every step; text that is not an integer changes nothing.
                Integer number;
                try {
                    number = Integer.parseInt(edtText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                number++;
                edtText.setText(number.toString());
                // The tag mirrors the last value this button wrote to the field.
                v.setTag(number);
            }
        });

        final Button btnMns = (Button)chooseTimeViewGroup.findViewById(R.id.ButtonMinus);
        btnMns.setTag(number);
        btnMns.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Integer number;
                try {
                    number = Integer.parseInt(edtText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // No lower bound is applied, so repeated minus presses go below zero.
                number--;
                edtText.setText(number.toString());
                v.setTag(number);
            }
        });


        dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // The number is persisted as typed; its range is not checked here. Text that is
                // not an integer stores nothing and goes back to the list, as Cancel does.
                int minutes;
                try {
                    minutes = Integer.parseInt(edtText.getText().toString());
                } catch (NumberFormatException e) {
                    showCustomSnoozeAddRemoveDialog();
                    return;
                }
                // The typed minutes go into a new entity with false as the second argument.
                CustomSnoozeEntity customSnoozeEntity = new CustomSnoozeEntity(minutes, false);
                CalendarSnoozeDaoService customSnoozeDao = new CalendarSnoozeDaoService(activityContext);
                try {
                    customSnoozeDao.persistEntity(customSnoozeEntity);
                } catch (DBException e) {
                    NudnikTools.logToFile(e.getMessage(), "ShowEvent", Level.SEVERE, activityContext);
                }

                // Reopening the list re-reads the database, so the new entry shows up, or not,
                // according to what was actually stored.
                showCustomSnoozeAddRemoveDialog();
            }
        });
        dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                showCustomSnoozeAddRemoveDialog();
            }
        });
        dialogBuilder.create();
        dialogBuilder.show();
    }
}
