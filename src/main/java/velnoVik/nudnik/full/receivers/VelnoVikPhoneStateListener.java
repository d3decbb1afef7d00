package velnoVik.nudnik.full.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's call state from the PHONE_STATE broadcast, so that sound and vibration wait
 * while a call is on.
 */
public class VelnoVikPhoneStateListener extends BroadcastReceiver {

	/** One of TelephonyManager.CALL_STATE_*; idle until a broadcast says otherwise. */
	public static int PHONE_STATE = TelephonyManager.CALL_STATE_IDLE;

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			PHONE_STATE = TelephonyManager.CALL_STATE_RINGING;
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			PHONE_STATE = TelephonyManager.CALL_STATE_OFFHOOK;
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			PHONE_STATE = TelephonyManager.CALL_STATE_IDLE;
		}
	}
}
