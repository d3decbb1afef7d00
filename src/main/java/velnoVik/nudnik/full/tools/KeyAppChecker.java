/*
 * Decides whether the app may run. The answer is true within one month of a first-run time saved
 * in preferences. After that, it is true only if the package named by R.string.nudnikPackage is
 * installed with the same first signature as this app. On a match, a license-check request is
 * broadcast. On a mismatch, TrialPeriodEndedActivity is started. If an exception occurs, such as
 * that package being absent, a notification is posted instead. Each of these trial-ended notices
 * is shown at most once, guarded by a saved flag, and each step is logged to a file.
 */
package velnoVik.nudnik.full.tools;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.TrialPeriodEndedActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.logging.Level;

import t3m.tools.T3MConsts;

public class KeyAppChecker {

	/**
	 * The boxed Boolean can hold null, meaning not yet set, which a plain false cannot express.
	 */
	public static Boolean IS_FULL_VERSION = null;
	
	public static void SetIsFullVersion(boolean isFull){
		IS_FULL_VERSION = isFull;
	}
	
	public static boolean IsInTrailPeriod(Context context){
		Calendar trailPeriodEnd = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		
		// Preferences are loaded first so that getInstallDateTime reads from initialized
		// preferences.
		PreferencesManager.LoadPreferencesIfNeeded(context, "PrefsFile");//provide pafiz initiation 
		long installDateTime = PreferencesAccessor.getInstallDateTime(context);
		// -1 means no start time was saved yet. The current time is then stored and persisted, and
		// this first run counts as inside the trial.
		if (installDateTime == -1) {//Trial Period yet to start:
			PreferencesAccessor.setInstallDateTime(context, now.getTimeInMillis());
			PreferencesManager pafiz = new PreferencesManager();
			pafiz.SavePreferences(context, "PrefsFile");
			PreferencesAccessor.setPrefInit(context, true);
			
			NudnikTools.logToFile("Saving Trail Period Start DateTime", "KeyAppChecker", Level.INFO, context);
			return true;
		}
		NudnikTools.logToFile("Found saved Trail Period Start DateTime", "KeyAppChecker", Level.INFO, context);
		trailPeriodEnd.setTimeInMillis(installDateTime);
		NudnikTools.logToFile("Installation Date&Time: " + trailPeriodEnd.get(Calendar.DATE) + "/"
				+ trailPeriodEnd.get(Calendar.MONTH) + "1/" + trailPeriodEnd.get(Calendar.YEAR) + " - "
				+ trailPeriodEnd.get(Calendar.HOUR_OF_DAY) + ":" + trailPeriodEnd.get(Calendar.MINUTE),
				"KeyAppChecker", Level.INFO, context);
		// An install date in the future is treated as tampering
		if (trailPeriodEnd.after(now))
			return false;
		// For example, an install time of 10 March 14:00 gives an end of 10 April 14:00. Calendar
		// clamps short months, so 31 January becomes the last day of February.
		trailPeriodEnd.add(Calendar.MONTH, 1);
		NudnikTools.logToFile("Valid until:" + trailPeriodEnd.get(Calendar.DATE) + "/"
				+ trailPeriodEnd.get(Calendar.MONTH) + "1/" + trailPeriodEnd.get(Calendar.YEAR) + " - "
				+ trailPeriodEnd.get(Calendar.HOUR_OF_DAY) + ":" + trailPeriodEnd.get(Calendar.MINUTE),
				"KeyAppChecker", Level.INFO, context);
		// The trial holds only while the end is strictly after now, so it has already ended at the
		// exact end moment.
		if (!trailPeriodEnd.after(now))
			return false;
		
		return true;
	}
	
	public static boolean IsKeyAppInstalled(Context context) {
		boolean ret = false;
		try {
			// The trial check may itself save the start time, so this method writes preferences
			// even when it returns true.
			if(IsInTrailPeriod(context)){
				NudnikTools.logToFile("Lite Version is in Trail Period", "KeyAppChecker", Level.INFO, context);
				ret = true;
			}else{
				NudnikTools.logToFile("Lite Version is no longer in Trail Period", "KeyAppChecker", Level.WARNING, context);
				
				PackageManager pManager = context.getPackageManager();
				// getPackageInfo throws if the package is not installed, which leads to the catch
				// below. GET_SIGNATURES fills the signatures array that is indexed next.
				PackageInfo keyAppInfo = pManager.getPackageInfo(context.getString(R.string.nudnikPackage), PackageManager.GET_SIGNATURES);
				NudnikTools.logToFile(
						"Full app ("
								+ context.getString(R.string.nudnikPackage)
								+ ") sig="
								+ keyAppInfo.signatures[0].toCharsString(),
						"KeyAppChecker", Level.FINE, context);
				
				PackageInfo packageInfo = pManager.getPackageInfo(
						context.getPackageName(), PackageManager.GET_SIGNATURES);
				NudnikTools.logToFile(
						"Free app (" + context.getPackageName() + ") sig="
								+ packageInfo.signatures[0].toCharsString(),
						"KeyAppChecker", Level.FINE, context);

				// Only the first signature of each package is compared.
				ret = keyAppInfo.signatures[0]
						.equals(packageInfo.signatures[0]);
				NudnikTools.logToFile("Equals? = " + ret, "KeyAppChecker", Level.FINE, context);
				if (ret) {
					Intent i = new Intent();
					i.setAction("initiate.keyapp.license.request");
					i.putExtra(T3MConsts.LicenseCheckRequestKey,
							T3MConsts.LicenseCheckRequestKeyword);
					// The broadcast asks a receiver to start the license check. Its outcome does
					// not change the value returned here.
					context.sendBroadcast(i);
				} else {
					// The saved flag lets the trial-ended screen appear at most once.
					// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
					if(!PreferencesAccessor.getNotifiedTrialVersionEnded(context)){
						NudnikTools.logToFile("Starting TrailPeriodEndedActivity" + ret, "KeyAppChecker", Level.FINE, context);
						Intent trailPeriodEnded = new Intent(context, TrialPeriodEndedActivity.class);
						trailPeriodEnded.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(trailPeriodEnded);
						PreferencesAccessor.setNotifiedTrialVersionEnded(context, true);
					}
				}
			}
			
		} catch (Exception e) {
			NudnikTools.logToFile("Full app not found", "KeyAppChecker", Level.FINE, context);

			// Any exception ends in false. Here the user is told through a notification that opens
			// the screen when tapped, again only if the flag is not yet set.
			if(!PreferencesAccessor.getNotifiedTrialVersionEnded(context)){
				NudnikTools.logToFile("Starting TrailPeriodEndedActivity" + ret, "KeyAppChecker", Level.FINE, context);
				Intent notificationIntent = new Intent(context, TrialPeriodEndedActivity.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				setNotification(context, R.drawable.nudnik_new_icon,
						intent, context.getString(R.string.trail_period_ended), context.getString(R.string.trail_period_ended), 0L, 123546);
				PreferencesAccessor.setNotifiedTrialVersionEnded(context, true);
			}
			return false;
		}
		return ret;
	}
	
	/**
	 * Builds a quiet notification with defaults set to zero, zero LED times and no sound.
	 * FLAG_AUTO_CANCEL removes it once tapped, and failures while posting it are logged rather
	 * than thrown.
	 */
	private static void setNotification(Context context, int iconId, PendingIntent intent, String ticker, String title,
			Long when, int notifyId) {
		Notification notifyMe = new Notification(iconId, ticker, when);

		notifyMe.defaults = 0;
		notifyMe.setLatestEventInfo(context, title, ticker, intent);

		notifyMe.ledOnMS = 0;
		notifyMe.ledOffMS = 0;

		notifyMe.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		notifyMe.vibrate = new long[1];
		notifyMe.sound = null;

		notifyMe.flags |= Notification.FLAG_NO_CLEAR;
		notifyMe.flags |= Notification.FLAG_AUTO_CANCEL;

		try {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(notifyId, notifyMe);
		} catch (Exception e) {
			NudnikTools.logToFile(e.getMessage(), "StandardNotification - On Going", Level.SEVERE, context);
		}

	}
}
