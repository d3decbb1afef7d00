/*
 * Shows the screen for after the trial period: a window that fills the width and takes the height
 * of its content. One button opens a market search for the package named in
 * R.string.nudnikPackage, and the other closes the screen.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import java.util.logging.Level;

public class TrialPeriodEndedActivity extends Activity 
{
	CalendarEventEntity currentReminder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the window is built.
		super.setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		NudnikTools.logToFile("Start", "TrailPeriodEndedActivity", Level.INFO, this);
		setContentView(R.layout.buy_nudnik);
		// The window is resized after setContentView, so the layout is shown at content height
		// instead of full screen.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(lp);

		// A handler for market: URIs must be present for this view intent to resolve.
		Button btnSnooze = (Button) findViewById(R.id.button_downloadKeyApp);
		btnSnooze.setOnClickListener(new OnClickListener()
		{@Override public void onClick(View v) 
		{ startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse("market://search?q=pname:"+getString(R.string.nudnikPackage)))); }});

		Button dismissButton = (Button) findViewById(R.id.button_dismiss);
		dismissButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Closing records nothing, so the screen can appear again the next time it is
				// started.
				finish();
			}
		});

	}

}
