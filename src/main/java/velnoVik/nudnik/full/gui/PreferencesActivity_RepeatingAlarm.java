/*
 * Shows the repeating-alarm settings tab, backed by PrefsFile and the full or lite preference
 * layout. A click on the repeat-count entry opens a free-entry dialog on the custom_picker layout,
 * seeded from PreferencesAccessor.getRepeatingAlertTimes. The plus and minus buttons step the
 * count by one, and OK parses the field and stores it with setRepeatingAlertTimes.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PreferencesActivity_RepeatingAlarm extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener { 	

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Set Shared Preference name
		getPreferenceManager().setSharedPreferencesName("PrefsFile");

		// The layout is loaded after the file name is set, so its entries bind to PrefsFile. The
		// full-version flag chooses between the two XML layouts.
		if (PreferencesAccessor.isFullVersion(this)) {
			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.nudnik_settings_repeating_alarm);
		} else {
			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.nudnik_settings_repeating_alarm_lite);
		}

		// change preferences tab
		// background
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		// The padding and the transparent cache colour hint keep the background drawable showing
		// while the list scrolls.
		getListView().setBackgroundResource(R.drawable.settings_background);
		getListView().setPadding(15, 15, 15, 15);
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Only the repeat-count key opens the dialog. Returning false leaves the rest of the click
		// to the framework.
		if (preference.getKey().equals(
				this.getString(R.string.nudnik_repeating_alarm_times_key)))
			showChooseRepeatingAlarmTimesDialog();
		return false;
	}

	private void showChooseRepeatingAlarmTimesDialog() {
		/* Creating the AlertDialog Window */
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
				.setIcon(
						R.drawable.nudnik_icon).setTitle(
						R.string.nudnik_repeating_alarm_times);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup chooseTimeViewGroup = (ViewGroup) inflater.inflate(
				R.layout.custom_picker, null);
       

		dialogBuilder.setView(chooseTimeViewGroup);
		TextView txt = ((TextView) chooseTimeViewGroup
				.findViewById(R.id.TextView_CustomPicker));
		txt.setText(R.string.alert_dialog_repeating_alarm_times);
		final EditText edtText = ((EditText) chooseTimeViewGroup
				.findViewById(R.id.EditText_CustomPicker));

		Integer number = PreferencesAccessor
				.getRepeatingAlertTimes(this);
		// The field starts at the stored count, shown exactly as stored.
		edtText.setText(number.toString());

		Button btnPls = ((Button) chooseTimeViewGroup
				.findViewById(R.id.ButtonPlus));
		btnPls.setTag(number);
		btnPls.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer number;
				try {
					// The current text is parsed on each press, so typed edits are stepped too.
					// For example, "3" becomes "4".
					number = Integer.parseInt(edtText.getText().toString());
				} catch (NumberFormatException e) {
					return; // an empty field, or a number too large, changes nothing
				}
				number++;
				edtText.setText(number.toString());
				v.setTag(number);
			}
		});
		Button btnMns = ((Button) chooseTimeViewGroup
				.findViewById(R.id.ButtonMinus));
		btnMns.setTag(number);
		btnMns.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer number;
				try {
					number = Integer.parseInt(edtText.getText().toString());
				} catch (NumberFormatException e) {
					return; // an empty field, or a number too large, changes nothing
				}
				number--;
				// A step from 0 to -1 is pulled back to 0. Starting from a non-negative count,
				// minus therefore stops at zero: "0" stays "0".
				if (number == -1)
					number = 0;
				edtText.setText(number.toString());
				v.setTag(number);
			}
		});
		dialogBuilder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						int nbTimes;
						try {
							// Only a parsable number reaches setRepeatingAlertTimes. The dialog
							// closes either way.
							nbTimes = Integer.parseInt(edtText.getText().toString());
						} catch (NumberFormatException e) {
							return; // an empty field, or a number too large, stores nothing
						}

						PreferencesAccessor.setRepeatingAlertTimes(
								getApplicationContext(), nbTimes);
					}
				});

		dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				}).create();

		dialogBuilder.show();
	}

    @Override
    protected void onDestroy() 
    {      
        // This pairs with the registration in onCreate, so the activity stops getting change
        // callbacks once destroyed.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
}
