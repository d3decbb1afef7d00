/*
 * When the first instance is enabled, this variant logs and then redraws every widget registered
 * under its own class. It uses the parent's static updateAppWidget for that. onUpdate and the
 * other callbacks are inherited unchanged.
 */
package velnoVik.nudnik.full.appwidget;

import velnoVik.nudnik.full.tools.NudnikTools;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.logging.Level;

public class LargeAppwidgetProvider extends AppwidgetProvider {

	@Override
	public void onEnabled(Context context) {

		NudnikTools.logToFile("onEnabled", "WidgetProvider", Level.INFO,context);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Only ids registered for LargeAppwidgetProvider come back, so Small widgets are not
		// redrawn here. An empty array skips the loop.
		int[] allids = appWidgetManager.getAppWidgetIds(new ComponentName(context,LargeAppwidgetProvider.class));
		for (int i = 0; i < allids.length; i++) {
			AppwidgetProvider.updateAppWidget(context, appWidgetManager, allids[i], "");
		}

	}

}
