/*
 * Builds a two-tab screen: it applies a light theme, fills in a greeting, and adds tabs that each
 * start one of the two other activities by intent.
 */
package t3m.tools;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

public class T3MToolsActivity extends TabActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView so that the views inflated there take it.
		this.setTheme(android.R.style.Theme_Light);
		
		setContentView(R.layout.nudnik_main_screen);

		TextView txtNum = (TextView) findViewById(R.id.akai);
		txtNum.setText("Hey Sam, Do you read me?");
		
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("First Tab").setContent(new Intent(this,AnotherT3MToolsActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("Second Tab").setContent(new Intent(this,YetAnotherT3MToolsActivity.class)));
	}
}
