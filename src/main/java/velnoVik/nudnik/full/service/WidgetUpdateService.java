/*
 * Handles one command for the reminders-list app widget on each start, then stops itself. The
 * caller puts an Action code and a WIDGET_ID in the intent extras. Refresh updates every widget,
 * while show or hide stores that widget's commands-view option and redraws only that widget.
 * Unknown codes, a missing Action and no extras at all do nothing.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.full.appwidget.RemindersListAppwidgetProvider;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.logging.Level;

public class WidgetUpdateService extends Service {
	public static final String WIDGET_ID = "WIDGET_ID";
	/**
	 * Action codes read from the ACTION extra; 0, which getInt returns for a missing key, matches
	 * none of them.
	 */
	public static final int EXTRA_REFRESH = 1;
	public static final int EXTRA_SHOW_COMMANDS_VIEW = 2;
	public static final int EXTRA_HIDE_COMMANDS_VIEW = 3;
	public static final String ACTION = "Action";
	
	Context context;

	@Override
	public void onCreate() {
		context = this.getApplicationContext();
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NudnikTools.logToFile("StartService",
				"WidgetUpdateService", Level.FINE, context);
		Bundle b = intent.getExtras();
		
		if(b != null){
			int action = b.getInt(ACTION);
			// widgetID is 0 when absent; only the show and hide cases use it.
			int widgetID = b.getInt(WIDGET_ID);
			switch (action){
			case EXTRA_REFRESH:
				RemindersListAppwidgetProvider.updateAll(context); //refresh
				break;
			case EXTRA_SHOW_COMMANDS_VIEW:
				PreferencesAccessor.setAppWidgetShowCommandsOption(context, true, widgetID);
				RemindersListAppwidgetProvider.updateSpecificAppWidget(context, widgetID);
				break;
			case EXTRA_HIDE_COMMANDS_VIEW:
				PreferencesAccessor.setAppWidgetShowCommandsOption(context, false, widgetID);
				RemindersListAppwidgetProvider.updateSpecificAppWidget(context, widgetID);
				break;
			}
		}

		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
