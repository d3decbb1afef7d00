/*
 * Shows the shake-to-stop settings tab, backed by PrefsFile and the full or lite preference
 * layout. A click on the sensitivity entry opens a preset list dialog with the stored sensitivity
 * checked, and OK stores the number parsed from the values array at the checked row. The neutral
 * button switches to a free-entry dialog on the custom_picker layout. There the value steps by 2
 * and never drops below 0 through the minus button, and OK stores the typed number. Both dialogs
 * read the current value from PreferencesAccessor as they open.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.AlertDialog;
import android.app.Dialog;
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

public class PreferencesActivity_Shake extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{ 	
	@Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
                        
		// Set Shared Preference name
		getPreferenceManager().setSharedPreferencesName("PrefsFile"); 

		// The file name is already set, so the layout loaded here binds to PrefsFile. The
		// full-version flag picks the XML layout.
		if(PreferencesAccessor.isFullVersion(this))		
		{
			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.nudnik_settings_shake);
		}
		else
		{
			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.nudnik_settings_shake_lite);
		}
		
		// change preferences tab background
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// The padding and the transparent cache colour hint keep the background drawable visible
		// while the list scrolls.
		getListView().setBackgroundResource(R.drawable.settings_background);
		getListView().setPadding(15,15,15,15);
		getListView().setCacheColorHint(Color.TRANSPARENT);		
    }   
    
	// called when user clicks on a list item 
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Only the sensitivity key opens a dialog. Returning false lets the framework continue its
		// own click handling.
		if(preference.getKey().equals(this.getString(R.string.nudnik_shaketostop_sensitivity_key)))
		{
			showChooseShakeSensitivityDialog();
		}
						
		return false;
	
	}
	
	private void showChooseShakeSensitivityDialog() 
	{	
		String[] mValuesArray = getResources().getStringArray(R.array.nudnik_shake_sensitivity_values);
		Integer userChoice = PreferencesAccessor.getShakeSensitivity(this);
		int chosen = 0;
		// The loop stops at the first value equal to the stored sensitivity; if none matches, the
		// first row stays checked. For example, a stored 7 with no value reading "7" opens with
		// row 0 checked.
		for(int i=0,nb=mValuesArray.length; i<nb; i++)
			if(mValuesArray[i].equals(userChoice.toString()))
			{
				chosen = i;
				break;
			}
				
        /* Creating the AlertDialog Window */
		 Dialog dialog = new AlertDialog.Builder(this)
         .setIcon(R.drawable.nudnik_icon)
         .setTitle(R.string.nudnik_shaketostop_sensitivity)
         
         /* Add a list in the dialog */
         .setSingleChoiceItems(R.array.nudnik_shake_sensitivity_choice,chosen, new DialogInterface.OnClickListener() 
        {     
             // A row tap only moves the check. Nothing is stored until OK reads the checked
             // position.
             public void onClick(DialogInterface dialog, int whichButton) 
             {
             }
         })
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
        {
             public void onClick(DialogInterface dialog, int whichButton) 
             {
            	 	AlertDialog d = (AlertDialog) dialog;
            	 	// The checked position indexes the values array in step with the labels, so
            	 	// the number stored is the value behind the visible row.
            	 	Integer selectedButton = d.getListView().getCheckedItemPosition();
            	 	
            	 	String[] mValuesArray = getResources().getStringArray(R.array.nudnik_shake_sensitivity_values);
            	 	PreferencesAccessor.setShakeSensitivity(Integer.parseInt(mValuesArray[selectedButton]), getApplicationContext());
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
            	  	// This switches to free entry; the row checked in the list is not stored.
            	  	showPersonnalizedChooseShakeSensitivityDialog();
             }
          })
         
         .create();

         dialog.show();
         
        
	}
	
	/**
	 * Free-entry dialog for the sensitivity, built on the same custom_picker layout as the other
	 * settings tabs.
	 */
	private void showPersonnalizedChooseShakeSensitivityDialog() {
		
		/* Creating the AlertDialog Window */
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
				.setIcon(
						R.drawable.nudnik_icon).setTitle(
						R.string.nudnik_shaketostop_sensitivity);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup chooseTimeViewGroup = (ViewGroup) inflater.inflate(
				R.layout.custom_picker, null);
       
		dialogBuilder.setView(chooseTimeViewGroup);
		TextView txt = ((TextView) chooseTimeViewGroup
				.findViewById(R.id.TextView_CustomPicker));
		txt.setText(R.string.alert_dialog_shake_sensitiviry);
		final EditText edtText = ((EditText) chooseTimeViewGroup
				.findViewById(R.id.EditText_CustomPicker));

		Integer number = PreferencesAccessor.getShakeSensitivity(this);
		// The field starts at the stored sensitivity, with no substitution for low values.
		edtText.setText(number.toString());

		Button btnPls = ((Button) chooseTimeViewGroup
				.findViewById(R.id.ButtonPlus));
		btnPls.setTag(number);
		btnPls.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer number;
				try {
					// The field text is parsed on each press, so typed edits are stepped too. For
					// example, "10" becomes "12".
					number = Integer.parseInt(edtText.getText().toString());
				} catch (NumberFormatException e) {
					return; // an empty field, or a number too large, changes nothing
				}
				number = number + 2;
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
				number = number - 2;
				// The result is floored at 0. For example, "1" minus 2 gives -1, which is shown as
				// 0.
				if (number <= 0)
					number = 0;
				edtText.setText(number.toString());
				v.setTag(number);
			}
		});
		dialogBuilder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						int sensitivity;
						try {
							// Only a parsable number is stored; an empty or oversized field closes
							// the dialog without a change.
							sensitivity = Integer.parseInt(edtText.getText().toString());
						} catch (NumberFormatException e) {
							return; // an empty field, or a number too large, stores nothing
						}
						PreferencesAccessor.setShakeSensitivity(sensitivity, 
                   	 		                                    getApplicationContext());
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
