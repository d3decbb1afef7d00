/*
 * Builds the plain widget that offers a single set-reminder button. updateAppWidget inflates the
 * appwidget_provider layout into a RemoteViews, makes the button open
 * TabHostForDontForgetToActivityPopup through a PendingIntent, and hands the views to
 * AppWidgetManager for the given id. onUpdate runs that for every id in the batch. The other
 * lifecycle callbacks only write a log line. LargeAppwidgetProvider and SmallAppwidgetProvider
 * reuse the static updateAppWidget from their own onEnabled.
 */
package velnoVik.nudnik.full.appwidget;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.TabHostForDontForgetToActivityPopup;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.logging.Level;

public class AppwidgetProvider extends AppWidgetProvider {
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		NudnikTools
				.logToFile("onUpdate", "WidgetProvider", Level.INFO, context);
		// Every id in the batch gets an identical view; nothing here depends on which widget is
		// drawn.
		for (int i = 0; i < appWidgetIds.length; i++) {

			updateAppWidget(context, appWidgetManager, appWidgetIds[i], "");
		}

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		NudnikTools
				.logToFile("onDelete", "WidgetProvider", Level.INFO, context);

	}

	@Override
	public void onEnabled(Context context) {
		NudnikTools
				.logToFile("onEnabled", "WidgetProvider", Level.INFO, context);

	}

	@Override
	public void onDisabled(Context context) {
		NudnikTools.logToFile("onDisabled", "WidgetProvider", Level.INFO,
				context);

	}

	static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, String titlePrefix) {

		// Get the layout for the App Widget and attach an on-click listener
		// to the button
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.appwidget_provider);

		// DontForget
		Intent intent = new Intent(context, TabHostForDontForgetToActivityPopup.class);
		// NEW_TASK is required because the PendingIntent is fired from the home screen rather than
		// from an activity. NO_HISTORY keeps the popup off the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// The request code is 0 and the flags are 0, and the intent carries no per-widget data. A
		// matching PendingIntent that already exists is therefore reused, and all widgets share
		// it.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		views.setOnClickPendingIntent(R.id.button_SetReminder, contentIntent);

		// Tell the AppWidgetManager to perform an update on the current app
		// widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
