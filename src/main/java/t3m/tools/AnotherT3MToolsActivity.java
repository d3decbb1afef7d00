/*
 * Shows the main layout and writes a fixed greeting into its akai text view; T3MToolsActivity
 * opens it as the first tab.
 */
package t3m.tools;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AnotherT3MToolsActivity extends Activity
{
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		TextView txtNum = (TextView) findViewById(R.id.akai);
		txtNum.setText("Hey Sam, Here as well?");

	}
}
