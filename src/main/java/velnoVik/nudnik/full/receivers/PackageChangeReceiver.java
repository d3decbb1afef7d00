/*
 * Reacts to package-change broadcasts. It starts NewVersionNotificationService when the changed
 * package's data URI contains this app's own package name.
 */
package velnoVik.nudnik.full.receivers;

import velnoVik.nudnik.full.service.NewVersionNotificationService;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.logging.Level;

public class PackageChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        if (intent != null)
        {
        	Uri packageUri = intent.getData();
        	NudnikTools.logToFile("Packacge is: "+packageUri.toString(), "PackageChangeReceiver", Level.INFO, context);
        	String packageString = packageUri.toString();
        	// This is a substring match on the URI text, for example "package:" followed by the
        	// app's package name, not an exact comparison.
        	if(packageString.contains(context.getPackageName()))
        	{
            	Intent NewVersionNotificationServiceIntent = new Intent(context, NewVersionNotificationService.class);
            	context.startService(NewVersionNotificationServiceIntent);
        	}
        }
	}

}
