/*
 * Offers a start screen with four image buttons that open the main tab screen, the same screen on
 * its tasks tab, the settings screen or the help screen. The activity is kept in a field so the
 * anonymous click listeners can start the next screen.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class NudnikPortalActivity extends Activity {

	Context context;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// Applied before setContentView so the inflated layout uses this theme.
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		setContentView(R.layout.nudnik_portal_screen);

		final ImageButton btn_reminders = (ImageButton) findViewById(R.id.RemindersButton);
		btn_reminders.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, NudnikMainTabScreen.class);
				context.startActivity(intent);
			}
		});

		final ImageButton btn_tasks = (ImageButton) findViewById(R.id.TasksButton);
		btn_tasks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, NudnikMainTabScreen.class);
				// NudnikMainTabScreen reads this extra in onResume, switches to the tasks tab and
				// removes the extra.
				intent.putExtra(NudnikMainTabScreen.SELECT_TASKS, true);
				context.startActivity(intent);
			}
		});

		final ImageButton btn_settings = (ImageButton) findViewById(R.id.SettingsButton);
		btn_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, PreferencesMainTabScreen.class);
				context.startActivity(intent);
			}
		});

		final ImageButton btn_help = (ImageButton) findViewById(R.id.HelpButton);
		btn_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, NudnikHelpTabScreen.class);
				context.startActivity(intent);
			}
		});

	}
}
