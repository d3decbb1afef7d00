/*
 * Builds, without showing, a Toast that uses the app's toast_layout view instead of the default
 * look. The two overloads differ only in taking a string resource id or a literal string, and each
 * places the toast at the bottom, lifted 100 px, for the given duration.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public abstract class NudnikToast {
	
	/**
	 * MUST CALL t.show () yourself!
	 */
	public static Toast makeText(final Context context, int resId, final int duration) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_layout, null);
		TextView  tv = (TextView)layout.findViewById(R.id.text);
		tv.setText(resId);		
		
		// The toast is built with its own view through setView rather than Toast.makeText, so both
		// its text and its position come from here.
		Toast t = new Toast(context);
	    t.setGravity(Gravity.BOTTOM, 0, 100); // 100 px from bottom
	    t.setDuration(duration);
	    t.setView(layout);
	    		
	    return t;
	}
	
	public static Toast makeText(final Context context, String text, final int duration) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_layout, null);
		TextView  tv = (TextView)layout.findViewById(R.id.text);
		tv.setText(text);		
		
		Toast t = new Toast(context);
	    t.setGravity(Gravity.BOTTOM, 0, 100); // 100 px from bottom
	    t.setDuration(duration);
	    t.setView(layout);
	    		
	    return t;
	}
}
