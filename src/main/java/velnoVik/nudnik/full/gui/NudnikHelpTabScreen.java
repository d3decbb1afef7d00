/*
 * Shows the help screen as two tabs, one describing the app and one with new-version notes, with
 * the app's version name and a button that opens the overview carousel. A launching intent with
 * SELEC_WHATS_NEW set to true opens on the second tab. The options menu is the full or lite
 * variant according to the stored version flag, and items other than settings and help open a
 * market search for the app's package.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.tools.Help;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.logging.Level;

public class NudnikHelpTabScreen extends TabActivity {

	CalendarEventEntity currentReminder;
	
	public static final String SELEC_WHATS_NEW	 = "SelectWhatsNew";


	private View.OnClickListener onClickShowOverview = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(getApplicationContext(),OverviewCarouselActivity.class);
			startActivity(i);
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView, so the layout is inflated with this theme.
		setTheme(android.R.style.Theme_Light);
		NudnikTools.logToFile("start", "NudnikHelpTabScreen",Level.INFO,this);
		
		setContentView(R.layout.nudnik_help_tab_screen);

		setTitleTextView();
		setTabs();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Index 1 is the second tab added by setTabs, so this check has to run after setTabs.
			if (extras.getBoolean(SELEC_WHATS_NEW, false)){
				getTabHost().setCurrentTab(1);
			}
		}
		setVersionTextView();
		
		Button buttonOverview = (Button) findViewById(R.id.button_overview);
		buttonOverview.setOnClickListener(onClickShowOverview);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setTabs() {
		TabHost tabHost = getTabHost();
	    tabHost.addTab(tabHost.newTabSpec("tab1")
	            .setIndicator(getString(R.string.what_is_nudnik))
	            .setContent(new Intent(this, NudnikMain.class)));
	  
	    tabHost.addTab(tabHost.newTabSpec("tab2")
	            .setIndicator(getString(R.string.new_version_notif_title))
	            .setContent(new Intent(this, NewVersionActivity.class)));
	}

	private void setVersionTextView() {
		TextView VersionEntry = (TextView) findViewById(R.id.TextView_versionName);
		
		try{
			PackageManager pm = getPackageManager();
			// Reads this package's own info; any exception is only printed, and the text view
			// keeps whatever the layout gives it.
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
	
			VersionEntry.setText(pi.versionName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Full and lite builds get different menu resources; returning true shows the menu either
		// way.
		if (PreferencesAccessor.isFullVersion(this))
			inflater.inflate(R.menu.menu_main, menu);
		else
			inflater.inflate(R.menu.menu_main_lite, menu);
		return true;
	}
	
	private void setTitleTextView() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.menu_settings_item:
	        startActivity(new Intent(this, PreferencesMainTabScreen.class));
	        break;
	    case R.id.menu_help_item:
	    	Help.show(this);
	    	break;
	    default:
	    	// Any item other than settings and help opens a market search for the package name
	    	// held in the resources.
	    	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pname:" + getString(R.string.nudnikPackage))));
	    }
	    return true;
	}
}
