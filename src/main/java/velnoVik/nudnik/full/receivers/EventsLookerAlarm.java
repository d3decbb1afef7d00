/*
 * Receives an alarm broadcast, logs it, and starts EventsLookerService, which rescans reminders
 * and schedules the next alarms. If starting the service throws, the exception message is logged
 * at SEVERE level and the exception does not propagate.
 */
package velnoVik.nudnik.full.receivers;

import velnoVik.nudnik.full.service.EventsLookerService;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.logging.Level;

public class EventsLookerAlarm extends BroadcastReceiver{
	/**
	 * Holds the context from the latest onReceive call so the logging calls can use it.
	 */
	Context context ;
	
	@Override
	public void onReceive(Context recContext, Intent intent) {
		context = recContext;
		NudnikTools.logToFile("Event Looker Alarm received","EventsLookerAlarm",Level.FINE,context);
		try
		{
			Intent EventsLookerServiceIntent = new Intent(context, EventsLookerService.class);
			context.startService(EventsLookerServiceIntent);
		}
		catch (Exception ex)
		{
			NudnikTools.logToFile(ex.getMessage(),"EventsLookerAlarm",Level.SEVERE,context);
		}
	}
}
