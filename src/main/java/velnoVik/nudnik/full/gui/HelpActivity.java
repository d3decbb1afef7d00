/*
 * Shows a help screen whose text view is filled from the asset file NudnikHelp, read line by line.
 * If the asset cannot be read the text is empty, and the stream is closed in either case.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;

public class HelpActivity extends Activity {
		
	CalendarEventEntity currentReminder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NudnikTools.logToFile("Start", "HelpActivity",Level.INFO, this);
		setContentView(R.layout.nudnik_help);
		
		// Show the help text from the assets.
		TextView textView = (TextView) findViewById(R.id.TextView_NudnikDescription);
				
		textView.setText(readText());
	}
	
	
	
	private CharSequence readText() {
	    BufferedReader in = null;
	    try {
	        in = new BufferedReader(new InputStreamReader(getAssets().open("NudnikHelp")));
	        String line;
	        StringBuilder buffer = new StringBuilder();
	        // readLine strips line endings, and '\n' is appended after every line, so the last
	        // line also ends in a newline.
	        while ((line = in.readLine()) != null) {
	            buffer.append(line).append('\n');
	        }
	        // The StringBuilder is returned directly as the CharSequence, without converting it to
	        // a String.
	        return buffer;
	    } catch (IOException e) {
	        return "";
	    } finally {
	        // Runs after both the return and the catch; in stays null if open threw, and
	        // closeStream allows that.
	        closeStream(in);
	    }
	}

	/**
	 * Closes the specified stream.
	 *
	 * @param stream The stream to close.
	 */
	private void closeStream(Closeable stream) {
	    if (stream != null) {
	        try {
	            // A failure to close is ignored, so it cannot replace the result already being
	            // returned.
	            stream.close();
	        } catch (IOException e) {
	            // Ignore
	        }
	    }
	}	
}
