/*
 * Shows a what's-new window. Its text comes from the asset file NewVersion, read line by line with
 * a newline after each line, and the installed version name is shown beside it. Opening the window
 * also cancels the new-version notification, and a button opens OverviewCarouselActivity.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;

public class NewVersionActivity extends Activity {
		
	CalendarEventEntity currentReminder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NudnikTools.logToFile("Start", "NewVersionActivity",Level.INFO, this);
		setContentView(R.layout.new_version_popup);
		
		// Show the "what's new" text from the assets.
		TextView textView = (TextView) findViewById(R.id.textView_whatsnew);
				
		textView.setText(readText());
		
        // Get the notification manager service.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the new-version notification if it is still showing.
        nm.cancel(NudnikTools.NEW_VERSION_NOTIF_ID);
        setVersionTextView();
        
		Button button_overview = (Button) findViewById(R.id.button_overview);
		button_overview.setOnClickListener(onClickShowOverview);

	}
	
	/**
	 * Starts OverviewCarouselActivity with the application context; this window is not finished
	 * and stays underneath it.
	 */
	private View.OnClickListener onClickShowOverview = new View.OnClickListener() {
		public void onClick(View v) 
		{
			//Start activity.
			Intent calendarIntent = new Intent(getApplicationContext(),
		    		OverviewCarouselActivity.class);
			startActivity(calendarIntent);
		}
	};

	
	
	private CharSequence readText() {
	    BufferedReader in = null;
	    try {
	        in = new BufferedReader(new InputStreamReader(getAssets().open("NewVersion")));
	        String line;
	        StringBuilder buffer = new StringBuilder();
	        // Each line is followed by '\n', so the shown text always ends in a newline when the
	        // asset has any lines.
	        while ((line = in.readLine()) != null) {
	            buffer.append(line).append('\n');
	        }
	        return buffer;
	    } catch (IOException e) {
	        // A missing or unreadable asset leaves the text view empty instead of failing
	        // onCreate.
	        return "";
	    } finally {
	        // Runs on both paths; in is still null when open threw, and closeStream skips it then.
	        closeStream(in);
	    }
	}

	/**
	 * Closes the specified stream.
	 *
	 * @param stream The stream to close.
	 */
	private void closeStream(Closeable stream) {
	    if (stream != null) {
	        try {
	            // A close failure is ignored, so it cannot replace the text already read.
	            stream.close();
	        } catch (IOException e) {
	            // Ignore
	        }
	    }
	}

/**
 * Looks up this app's own package in the PackageManager; flags 0 requests no extra details, only
 * the basic info, which includes versionName.
 */
private void setVersionTextView()
{
	TextView VersionEntry = (TextView) findViewById(R.id.TextView_versionName);
	try {	        
		PackageManager pm = getPackageManager();
        PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
        VersionEntry.setText(pi.versionName);
    }
    catch (Exception e) 		    
    {
		// On any failure the stack trace is printed and the label keeps its text from the layout.
		e.printStackTrace();
    }	
}
		
}
