/*
 * Displays the fixed nudnik_main layout, which NudnikHelpTabScreen hosts as its first tab, after
 * logging its start.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.app.Activity;
import android.os.Bundle;

import java.util.logging.Level;

public class NudnikMain extends Activity {

	CalendarEventEntity currentReminder;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NudnikTools.logToFile("start", "WhatIsNudnik (NudnikMain old name)",Level.INFO,this);
		setContentView(R.layout.nudnik_main);
	}
}
