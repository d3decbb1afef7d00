/*
 * Shows the app's main screen: a tab host with the reminders list at tab 0 and the tasks screen at
 * tab 1, an on/off toggle, tab-switching image buttons, and settings and help buttons. The toggle
 * reads and writes the stored on/off preference and updates its drawable and toast to match.
 * onResume finishes the activity when the shared exit flag is set. Otherwise it shows the EULA,
 * starts the event alarm when that call returns true, checks quiet hours and honours a
 * SELECT_TASKS extra. onCreate clears the exit flag so a fresh launch is not closed at once.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.tools.Eula;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.logging.Level;

public class NudnikMainTabScreen extends TabActivity {

	CalendarEventEntity currentReminder;
	/**
	 * Intent extra key; when true, onResume switches to the tasks tab, as NudnikPortalActivity's
	 * tasks button requests.
	 */
	public static final String SELECT_TASKS	 = "SelectTasks";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before the layout is inflated.
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		NudnikTools.logToFile("app start", "NudnikMainTabScreen",Level.INFO,this);
		if (PreferencesAccessor.isDebugOn(this))
			NudnikToast.makeText(this, "DEBUG ON", Toast.LENGTH_SHORT).show();
		setContentView(R.layout.nudnik_main_screen);

		// Sets the toggle's on and off labels before its checked state is restored, so both states
		// show the full or lite name.
		setTitleTextView();
		setTabs();
		final ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleButton_nudnik_on);
		// The checked state is restored before the listener is attached, so this neither writes
		// the preference nor shows a toast.
		toggleButton.setChecked(PreferencesAccessor.isNudnikOn(this));
		if (PreferencesAccessor.isNudnikOn(this)) {
			toggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nudnik_new_icon, 0, R.drawable.on_image, 0);
		}
		else {
			toggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nudnik_new_icon, 0, R.drawable.off_image, 0);
		}
		 // Add listener.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Persists the new state, then updates the drawable and shows a toast to match.
				PreferencesAccessor.setNudnikOn(getApplicationContext(), isChecked);
				if (isChecked) {
					toggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nudnik_new_icon, 0, R.drawable.on_image,0);
					NudnikToast.makeText(getApplication(), R.string.nudnik_is_on, Toast.LENGTH_SHORT).show();
				}
				else{
					toggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nudnik_new_icon, 0, R.drawable.off_image,0);	
					NudnikToast.makeText(getApplication(), R.string.nudnik_is_off, Toast.LENGTH_SHORT).show();
				}
			}
        });

		ImageView remindersListImageButton = (ImageView) findViewById(R.id.imageView_RemindersButton);
		remindersListImageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Tabs are chosen by index in setTabs' order, not by their tags.
				getTabHost().setCurrentTab(0); 
			}
		});
		
		ImageView tasksImageButton = (ImageView) findViewById(R.id.ImageView_TaskButton);
		tasksImageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getTabHost().setCurrentTab(1); 
			}
		});

		Button settingsButton = (Button) findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),PreferencesMainTabScreen.class));
			}
		});

		Button helpButton = (Button) findViewById(R.id.help_button);
		helpButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),NudnikHelpTabScreen.class));
			}
		});
		// Cleared at the end of onCreate so a flag left from an earlier exit does not finish this
		// new instance on its first onResume.
		NudnikTools.ExitApplication=false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before finishing so that the next launch starts normally.
		if (NudnikTools.ExitApplication){
			NudnikTools.ExitApplication=false;
			finish();
		}
		else{
			if (Eula.show(this))
				NudnikTools.startEventLookerAlarm(this);
	        NudnikTools.isInQuietHours(this);
	        
	        // This reads the launching intent; the extra is removed once used, so a later resume
	        // keeps the tab the user chose.
	        Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.getBoolean(SELECT_TASKS, false)){
					getTabHost().setCurrentTab(1);
					getIntent().removeExtra(SELECT_TASKS);
				}
			}
		}
	}

	private void setTabs() {
		TabHost tabHost = getTabHost();
		// Tag "tab2" is added first and is therefore index 0; the code elsewhere selects tabs by
		// index.
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(getString(R.string.Btn_Show_List))
				.setContent(new Intent(this, AlarmController.class)));

		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(getString(R.string.dont_forget_to_str))
				.setContent(new Intent(this, NudnikTasksActivity.class)));
	}

	private void setVersionTextView() {
		TextView VersionEntry = (TextView) findViewById(R.id.TextView_versionName);

		try{
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);

			VersionEntry.setText(pi.versionName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	private void setTitleTextView(){
		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleButton_nudnik_on);
		try {
			if (PreferencesAccessor.isFullVersion(this)){
				toggleButton.setTextOn(getString(R.string.nudnik_label));
				toggleButton.setTextOff(getString(R.string.nudnik_label));
			}
			else{
				toggleButton.setTextOn(getString(R.string.nudnik_label_lite));
				toggleButton.setTextOff(getString(R.string.nudnik_label_lite));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so this activity contributes no option items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_settings_item:
			startActivity(new Intent(this, PreferencesMainTabScreen.class));
			break;
		case R.id.menu_help_item:
			startActivity(new Intent(this, NudnikHelpTabScreen.class));
			break;
			default:
		    	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pname:" + getString(R.string.nudnikPackage))));
		}
		return true;
	}
}
