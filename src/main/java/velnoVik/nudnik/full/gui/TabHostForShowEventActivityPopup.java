/*
 * Shows ShowEventTabbed inside the date-choosing tab host and fits the window to the preferences
 * and to the lock state. The full theme is used on the lock screen or when dialog mode is off.
 * Otherwise the window fills the width and takes the height of its content. Further flags can wake
 * the screen or show the window over the keyguard.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class TabHostForShowEventActivityPopup extends TabHostForActivityAndCalendarChoice	{
	Context activityContext = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		if (!PreferencesAccessor.getShowEventAsDialog(this) || km.inKeyguardRestrictedInputMode())
			super.setTheme(android.R.style.Theme);
		super.onCreate(savedInstanceState);
		if (PreferencesAccessor.ShouldTurnOnScreen(this))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// The dialog sizing applies only when dialog mode is on and the keyguard is not
		// restricting input.
		if (!km.inKeyguardRestrictedInputMode() && PreferencesAccessor.getShowEventAsDialog(this))
		{
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			getWindow().setAttributes(lp);
		}
		// The window shows over the keyguard only when the popup and unlock preferences are both
		// on and the device is currently locked.
		if (PreferencesAccessor.ShouldPopupScreen(activityContext) 
				&& PreferencesAccessor.ShouldUnlockScreen(activityContext) 
				&& km.inKeyguardRestrictedInputMode())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
	@Override 
	protected Class<?> getActivityClass() {
		return ShowEventTabbed.class;
	}

	@Override
	protected Intent getActivityIntent() 
	{
		Intent oIntent = new Intent(this, ShowEventTabbed.class);
		Bundle myDataBundle = getIntent().getExtras();
		// The launching extras carry the reminder's fields to the embedded ShowEventTabbed.
		oIntent.putExtras(myDataBundle );
		return oIntent;
	}
}
