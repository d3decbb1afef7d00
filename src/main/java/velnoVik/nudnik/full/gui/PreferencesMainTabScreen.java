/*
 * Hosts the settings screen as four tabs, each running one preference activity, plus a button that
 * schedules a test alarm. Every pause saves the preferences through PreferencesManager under
 * PrefsFile, marks them as initialised and shows a toast. The options menu either resets the
 * settings or loads saved ones, then closes the screen; any other item opens the market search for
 * the app's package. NudnikTools.ExitApplication is cleared on create and checked on each resume,
 * which finishes the screen when the flag is set.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;
import velnoVik.nudnik.full.tools.PreferencesManager;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.Toast;

import java.util.Calendar;

public class PreferencesMainTabScreen extends TabActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set background + text color theme
		setTheme(android.R.style.Theme_Light);

		// The theme is applied above, before setContentView, so the inflated layout picks it up.
		setContentView(R.layout.prefs_main_tab_screen);
		setTitleTextView();
		setTabs();
		Button buttonTest = (Button) findViewById(R.id.button_test_notification);
		buttonTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startTestNotification();
			}
		});

	    // The flag is cleared here so the check in onResume does not close a freshly opened
	    // screen.
	    NudnikTools.ExitApplication = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
    	// nudnik bail out
    	if(NudnikTools.ExitApplication)
    		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// save preferences
		PreferencesManager m = new PreferencesManager();
		// This runs on every pause, including when the screen finishes. The same PrefsFile name is
		// used by all four tabs.
		m.SavePreferences(this.getApplicationContext(), "PrefsFile");
		PreferencesAccessor.setPrefInit(this, true);

		NudnikToast.makeText(this, this.getString(R.string.nudnik_preferences_saved),
				Toast.LENGTH_SHORT).show();

	}

	private void setTitleTextView() {
	}

	private void startTestNotification() {
		// start test notification
		long now = Calendar.getInstance().getTimeInMillis();
		
		// Builds a placeholder event with a fixed id that starts one second from now and ends a
		// second later. Snooze is turned on just below.
		CalendarEventEntity eventEntity = new CalendarEventEntity(-123456, "Test...",
				now+1000, now+2000, 0, "Test Desc",
				0, "Test Location", this);
		
		eventEntity.snooze = true;
		
		// The quiet-hours and off toasts only inform the user; neither stops the test alarm from
		// being scheduled below.
		if(NudnikTools.isInQuietHours(this))
		{
			NudnikToast.makeText(this, R.string.nudnik_is_in_quite_mode,
						 		 Toast.LENGTH_SHORT).show();
		}

		if(!PreferencesAccessor.isNudnikOn(this))
		{
			NudnikToast.makeText(this, R.string.nudnik_is_off, 
		 			 		     Toast.LENGTH_SHORT).show();
		}		
		
		// The alarm is set for the reminder time the event computes from its own fields.
		NudnikTools.scheduelAlarm(
				eventEntity.getAbsoluteReminderTime().getTimeInMillis(),
				eventEntity, this);
	}
	
	private void setTabs() {
		TabHost tabHost = getTabHost(); // The activity TabHost

		// Any tabs already present are removed before the four below are added. Each tab runs its
		// own activity through an Intent.
		tabHost.clearAllTabs();
		tabHost = getTabHost();

		// set Tabs
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator("General")
				.setContent(new Intent(this, PreferencesActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator("Repeating Alarm")
				.setContent(
						new Intent(this, PreferencesActivity_RepeatingAlarm.class)));

		tabHost.addTab(tabHost.newTabSpec("tab3")
				.setIndicator("Alarm")
				.setContent(new Intent(this, PreferencesActivity_Alarm.class)));

		tabHost.addTab(tabHost.newTabSpec("tab4")
				.setIndicator("Shake")
				.setContent(new Intent(this, PreferencesActivity_Shake.class)));

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		if (PreferencesAccessor.isFullVersion(this)) {
			inflater.inflate(R.menu.menu_settings, menu);
		} else {
			inflater.inflate(R.menu.menu_settings_lite, menu);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Reset and load both finish the screen after acting. Finishing passes through onPause,
		// which runs the save step again.
		case R.id.menu_reset_item:		
			PreferencesAccessor.resetSettings(this);
			finish();
			break;
		case R.id.menu_load_settings_item:
			PreferencesManager m = new PreferencesManager();
			m.LoadPreferences(this.getApplicationContext(), "PrefsFile");
			NudnikToast.makeText(this, this.getString(R.string.nudnik_preferences_loaded),
					Toast.LENGTH_SHORT).show();
			finish();
			break;
		// Any item other than reset or load lands here and opens a market search for the package
		// named by the nudnikPackage string.
		default:
			// open the app's page in the market
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pname:"
							+ this.getString(R.string.nudnikPackage))));
			break;
		}
		return true;
	}
}
