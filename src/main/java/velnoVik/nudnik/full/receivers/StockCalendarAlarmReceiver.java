/*
 * Intercepts the calendar alarm broadcast and, while the app is switched on, aborts it so later
 * receivers do not get it.
 */
package velnoVik.nudnik.full.receivers;

import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.logging.Level;

public class StockCalendarAlarmReceiver extends BroadcastReceiver{
	Context context ;
	
	@Override
	public void onReceive(Context recContext, Intent intent) {
		context = recContext;
		NudnikTools.logToFile("Alarm received","StockCalendarAlarmReceiver",Level.FINE,context);
		if(PreferencesAccessor.isNudnikOn(recContext))
		{
			NudnikTools.logToFile("Stopping propagation","StockCalendarAlarmReceiver",Level.INFO,context);
			// This only takes effect for an ordered broadcast, where it stops delivery to
			// lower-priority receivers.
			abortBroadcast();
		}
	}

}
