/*
 * Starts StartupService on boot, but only after the user has accepted the EULA. That flag is read
 * from the private "eula" shared preferences file; without it, the receiver only logs that the
 * EULA was not accepted.
 */
package velnoVik.nudnik.full.receivers;

import velnoVik.nudnik.full.service.StartupService;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.logging.Level;

public class StartupReceiver extends BroadcastReceiver {
	private static final String PREFERENCES_EULA = "eula";
	/**
	 * The key is built from the file name, giving "eula.accepted".
	 */
	private static final String PREFERENCE_EULA_ACCEPTED = PREFERENCES_EULA + ".accepted";
	Context context ;

	@Override
	public void onReceive(Context recContext, Intent intent) {
		context = recContext;
		NudnikTools.logToFile("Boot received","StartupReceiver",Level.INFO,context);
		Log.i("Nudnik","Boot received");
		// A missing flag defaults to false, so startup is blocked until acceptance is stored.
		if(context.getSharedPreferences(PREFERENCES_EULA, Context.MODE_PRIVATE).getBoolean(PREFERENCE_EULA_ACCEPTED, false))
		{
			Intent startupService = new Intent(context, StartupService.class);
			context.startService(startupService);
		}
		else
		{
			NudnikTools.logToFile("EULA not accepted","StartupReceiver",Level.INFO,context);
		}
	}
}
