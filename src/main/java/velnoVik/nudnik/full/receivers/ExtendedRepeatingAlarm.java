/*
 * Turns a fired reminder alarm back into a CalendarEventEntity and passes it on to
 * RepeatingAlarmService. The entity is rebuilt from the incoming intent's extras and then written
 * into a new intent aimed at that service. Any exception is logged at SEVERE level.
 */
package velnoVik.nudnik.full.receivers;

import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.service.RepeatingAlarmService;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.logging.Level;

public class ExtendedRepeatingAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        try
        {
            CalendarEventEntity currentReminder = new  CalendarEventEntity();
            // This must run before the entity is copied into the service intent, since the copy
            // reads the fields restored here.
            currentReminder.loadReminderFromIntent(intent.getExtras());
            Intent RepeatingAlarmServiceIntent = currentReminder.sendReminderToIntentNoFlags(context, RepeatingAlarmService.class);
            context.startService(RepeatingAlarmServiceIntent);
        }
        catch (Exception ex)
        {
        	NudnikTools.logToFile(ex.getMessage(),"ExtendedRepeatingAlarm",Level.SEVERE,context);
        }
	}
}
