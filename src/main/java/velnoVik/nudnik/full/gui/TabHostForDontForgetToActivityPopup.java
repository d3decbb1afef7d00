/*
 * Puts DontForgetToActivity in the main tab of the date-choosing tab host. It forwards the
 * launching intent's extras, action, data and type, so the embedded activity receives the same
 * request.
 */
package velnoVik.nudnik.full.gui;

import android.content.Intent;
import android.os.Bundle;

public class TabHostForDontForgetToActivityPopup extends TabHostForActivityAndCalendarChoice {

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Class<?> getActivityClass() {
		return DontForgetToActivity.class;
	}

	@Override
	protected Intent getActivityIntent()
	{
		Intent oIntent = getIntent();
		Intent dontForgetToActivityIntent = new Intent(this, DontForgetToActivity.class);
		// With no launching intent, the embedded activity starts with no extras, action or data.
		if (oIntent!=null) {
			Bundle myDataBundle = oIntent.getExtras();
			if (myDataBundle!=null)
				dontForgetToActivityIntent.putExtras(myDataBundle);
			dontForgetToActivityIntent.setAction(oIntent.getAction());
			// Data and type are set together because setting either one alone clears the other.
			dontForgetToActivityIntent.setDataAndType(oIntent.getData(), oIntent.getType());
		}
		return dontForgetToActivityIntent;
	}

}
