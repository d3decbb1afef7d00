package velnoVik.nudnik.full.appwidget;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Configuration activity the widget host opens when a reminders-list widget is placed. It stores a
 * font size addition for that widget id and hands the id back to the host.
 */
public class AppwidgetConfigure extends Activity {
	Spinner mAppWidgetFontSizeSpinner;
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	
	 View.OnClickListener SaveOnClickListener = new View.OnClickListener() {
	        public void onClick(View v) {
	            final Context context = AppwidgetConfigure.this;

	    		// The spinner position indexes R.array.nudnik_font_values, so the array needs one
	    		// entry per spinner item and each entry must parse as an integer, or parseInt
	    		// throws.
	    		int selectedPosition = mAppWidgetFontSizeSpinner.getSelectedItemPosition();
	    		String[] mValuesArray = getResources().getStringArray(R.array.nudnik_font_values);
	    		int selectedFontSizeAddition = Integer.parseInt(mValuesArray[selectedPosition]);
	    		PreferencesAccessor.setAppWidgetFontSize(context,selectedFontSizeAddition,mAppWidgetId);

	            // It is the responsibility of the configuration activity to update the app widget
	            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	            // The host does not send an update after configuration, so the widget is drawn
	            // here with the new size.
	            RemindersListAppwidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId);

	            // Make sure we pass back the original appWidgetId
	            Intent resultValue = new Intent();
	            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	            // With RESULT_OK the host keeps the widget. Any other exit leaves the
	            // RESULT_CANCELED set in onCreate.
	            setResult(RESULT_OK, resultValue);
	            finish();
	        }
	    };

  
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.appwidget_configure);
        mAppWidgetFontSizeSpinner = (Spinner) findViewById(R.id.spinner_fontSize);
        findViewById(R.id.button_save).setOnClickListener(SaveOnClickListener);
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Leaves RESULT_CANCELED in place, so the host drops the widget.
				finish();
			}
		});
        

        // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // RESULT_CANCELED is already set, so the host discards the placement.
            finish();
        }

    }
	
	
	static void saveTitlePref(Context context, int appWidgetId, String text) {
    }

    static void deleteTitlePref(Context context, int appWidgetId) {
	    }

    static void loadAllTitlePrefs(Context context, ArrayList<Integer> appWidgetIds,
            ArrayList<String> texts) {
    }
}
