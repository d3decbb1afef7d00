/*
 * Shows the alarm settings tab. It names the shared preferences file PrefsFile, loads the full or
 * lite preference layout and styles the list. A click on the vibration-pattern entry opens a
 * preset list dialog; each row plays its pattern on the vibrator as it is checked, and OK stores
 * the chosen number through PreferencesAccessor. The neutral button opens a second dialog where a
 * value in milliseconds is typed, or stepped by 10 with plus and minus buttons. Both dialogs read
 * the current choice from PreferencesAccessor as they open, so each starts from the last stored
 * value.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PreferencesActivity_Alarm extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{ 	
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
                
     
        // Set Shared Preference name
		getPreferenceManager().setSharedPreferencesName("PrefsFile"); 

		// This runs after the file name is set, so the preferences inflated below read and write
		// PrefsFile. The full-version flag picks which of the two XML layouts is used.
		if(PreferencesAccessor.isFullVersion(this))		
		{
			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.nudnik_settings_alarm);
		}
		else
		{
			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.nudnik_settings_alarm_lite);
		}
		
		// change preferences tab background
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// The listener registered just above is removed again in onDestroy. The padding and the
		// transparent cache colour hint keep the background drawable visible around and behind the
		// list while it scrolls.
		getListView().setBackgroundResource(R.drawable.settings_background);
		getListView().setPadding(15,15,15,15);
		getListView().setCacheColorHint(Color.TRANSPARENT);	
    }   
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

	// called when user clicks on a list item 
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Every list click arrives here, but only the vibration-pattern key opens a dialog.
		// Returning false lets the framework go on with its own handling of the click.
		if(preference.getKey().equals(this.getString(R.string.nudnik_vibration_patterns_key)))
		{
			showChooseVibrationPatternDialog();
		}
						
		return false;
	
	}
	
	/**
	 * Preset list dialog. The stored choice is matched as a string against the values array to find
	 * the row to check; a user-defined value in milliseconds matches none, and the first row stays
	 * checked. OK stores the number parsed from the values array at the checked row.
	 */
	private void showChooseVibrationPatternDialog() 
	{	
		String[] mValuesArray = getResources().getStringArray(R.array.nudnik_vibrator_patterns_values);
		String userChoice = String.valueOf(PreferencesAccessor.getVibrationPatternChoice(this));
		int chosen = 0;
		// The loop has no break, so if several values equal the stored choice, the last one is
		// checked. For example, a stored choice of 150 with no value reading "150" leaves chosen
		// at 0, and the first row opens checked.
		for(int i=0,nb=mValuesArray.length; i<nb; i++)
			if(mValuesArray[i].equals(userChoice))
				chosen = i;
        /* Creating the AlertDialog Window */
		 Dialog dialog = new AlertDialog.Builder(this)
         .setIcon(R.drawable.nudnik_icon)
         .setTitle(R.string.nudnik_vibration_patterns)
         
         /* Add a list in the dialog */
       .setSingleChoiceItems(R.array.nudnik_vibrator_patterns_choice,chosen, new DialogInterface.OnClickListener() 
        {     
             public void onClick(DialogInterface dialog, int whichButton) 
             {
            	 	// play the selected pattern as a preview
            	 	AlertDialog d = (AlertDialog) dialog;
            	 	// This runs on each row tap. The checked position indexes the values array in
            	 	// step with the labels, and the parsed number selects the pattern. The pattern
            	 	// plays once, because a repeat index of -1 means no repeat.
            	 	Integer selectedButton = d.getListView().getCheckedItemPosition();
            	 	
            	 	String[] mValuesArray = getResources().getStringArray(R.array.nudnik_vibrator_patterns_values);
            	 	int choice = Integer.parseInt(mValuesArray[selectedButton]);
            		            	 	
            	 	Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            		vibrator.vibrate(PreferencesAccessor.getVibrationPattern(choice),-1); 
             }
         })
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
        {
             public void onClick(DialogInterface dialog, int whichButton) 
             {
            	 	AlertDialog d = (AlertDialog) dialog;
              	 	// The checked row is read when OK is pressed, so the last tapped row is
              	 	// stored, or the preselected row if none was tapped.
              	 	Integer selectedButton = d.getListView().getCheckedItemPosition();
              	 	
              	 	String[] mValuesArray = getResources().getStringArray(R.array.nudnik_vibrator_patterns_values);
              	 	PreferencesAccessor.setVibrationPatternChoice(Integer.parseInt(mValuesArray[selectedButton]), getApplicationContext());
             }
        })
         .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() 
         {
             public void onClick(DialogInterface dialog, int whichButton) 
             {
                    /* User clicked Cancel */
             }
         })
          .setNeutralButton(R.string.alert_dialog_user_defined, new DialogInterface.OnClickListener()
          {
        	  public void onClick(DialogInterface dialog, int whichButton) 
              {
            	  		// This leaves the list for the free-entry dialog; the row checked in the
            	  		// list is not stored.
            	  		showPersonnalizedChooseVibrationPatternDialog();
             }
          })
         
         .create();

         dialog.show();
         
        
	}
	
	/**
	 * Free-entry dialog on the shared custom_picker layout. The field starts at the stored choice,
	 * plus and minus buttons step it by 10, and OK stores whatever number the field holds.
	 */
	private void showPersonnalizedChooseVibrationPatternDialog() {
		
		/* Creating the AlertDialog Window */
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
				.setIcon(
						R.drawable.nudnik_icon).setTitle(
						R.string.nudnik_vibration_patterns);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup chooseTimeViewGroup = (ViewGroup) inflater.inflate(
				R.layout.custom_picker, null);
       
		dialogBuilder.setView(chooseTimeViewGroup);
		TextView txt = ((TextView) chooseTimeViewGroup
				.findViewById(R.id.TextView_CustomPicker));
		txt.setText(R.string.alert_dialog_vibration_pattern_in_millis);
		final EditText edtText = ((EditText) chooseTimeViewGroup
				.findViewById(R.id.EditText_CustomPicker));

		Integer number = PreferencesAccessor
				.getVibrationPatternChoice(getApplicationContext());
		// A stored value below 10 is shown as 200 instead. For example, 5 opens as 200, while 300
		// opens as 300.
		if (number < 10)
			number = 200;
		
		edtText.setText(number.toString());

		Button btnPls = ((Button) chooseTimeViewGroup
				.findViewById(R.id.ButtonPlus));
		btnPls.setTag(number);
		btnPls.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer number;
				try {
					// The field text is parsed on each press rather than a cached value, so typed
					// edits are stepped too. For example, "200" becomes "210".
					number = Integer.parseInt(edtText.getText().toString());
				} catch (NumberFormatException e) {
					return; // an empty field, or a number too large, changes nothing
				}
				number += 10;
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
				// Same as plus, one step down: "200" becomes "190".
				number -= 10;
				edtText.setText(number.toString());
				v.setTag(number);
			}
		});
		dialogBuilder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						int vib;
						try {
							// The typed number is stored as the vibration choice, then the pattern
							// it selects is played once as confirmation.
							vib = Integer.parseInt(edtText.getText().toString());
						} catch (NumberFormatException e) {
							return; // an empty field, or a number too large, stores nothing
						}
						PreferencesAccessor.setVibrationPatternChoice(vib, 
               	 		                                              getApplicationContext());
	            	 	
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	            		vibrator.vibrate(PreferencesAccessor.getVibrationPattern(vib),-1);
					}
				});

		dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				}).create();

		// Builder.show() builds the dialog from the builder's settings and displays it.
		dialogBuilder.show();
	}
	
    @Override
    protected void onDestroy() 
    {      
        // This pairs with the registration in onCreate and runs before super.onDestroy, so the
        // activity stops getting change callbacks.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
}
