/*
 * Handles a license-check failure broadcast. When the extras hold the completion keyword under the
 * completion key, the app is marked as not full version and LicenseFailedActivity is launched. A
 * broadcast with no extras or another value is only logged.
 */
package velnoVik.nudnik.full.receivers;

import velnoVik.nudnik.full.gui.LicenseFailedActivity;
import velnoVik.nudnik.full.tools.KeyAppChecker;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.logging.Level;

public class LicenseCheckerFail extends BroadcastReceiver {
	Context context;
	@Override
	public void onReceive(Context recContext, Intent intent) {
		context = recContext;
		NudnikTools.logToFile("Broadcast received", "LicenseCheckerFail", Level.FINE,context);
		Log.i("Nudnik","LicenseCheckerFail");
		
		if(intent!=null)
		{
			Bundle bundleWithExtras = intent.getExtras();	
			if (bundleWithExtras != null)
			{
				String InAppLogic = bundleWithExtras.getString(t3m.tools.T3MConsts.LicenseCheckCompletedKey);
				// The null check comes first, so a missing key skips the downgrade instead of
				// throwing.
				if (InAppLogic != null && InAppLogic.equals(t3m.tools.T3MConsts.LicenseCheckCompletedKeyword))
				{
					KeyAppChecker.SetIsFullVersion(false);
					Intent LicenseFailedActivityIntent = new Intent(context, LicenseFailedActivity.class);
					// A receiver context has no activity task, so NEW_TASK is required for
					// startActivity to work from here.
					LicenseFailedActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(LicenseFailedActivityIntent);
				}
			}
		}
	}
}
