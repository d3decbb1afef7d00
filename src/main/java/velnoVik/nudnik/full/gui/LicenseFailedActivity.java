/*
 * Shows a window about a failed license check, sized to full width with its height fitted to the
 * content. It offers four buttons: one opens a store search for the package named by the
 * nudnikPackage string, one repeats the key-app check and closes, one just closes, and one starts
 * a mail composer with a fixed subject.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.tools.KeyAppChecker;
import velnoVik.nudnik.full.tools.NudnikTools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.logging.Level;

public class LicenseFailedActivity extends Activity {
		
	CalendarEventEntity currentReminder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NudnikTools.logToFile("Start", "LicenseFailedActivity",Level.INFO, this);
		setContentView(R.layout.nudnik_license_fail);
	    // The window attributes are read, changed and written back; the new size takes effect only
	    // when setAttributes is called.
	    WindowManager.LayoutParams params = this.getWindow().getAttributes();
	    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    params.width  = WindowManager.LayoutParams.FILL_PARENT;
	    this.getWindow().setAttributes(params);
	    
		Button downloadKeyApp = (Button) findViewById(R.id.button_downloadKeyApp);
		downloadKeyApp.setOnClickListener(new View.OnClickListener() {
			// The market: URI hands the search to the installed store app, with the package name
			// taken from a string resource.
			public void onClick(View v) {
				//Start Android Market.
				startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://search?q=pname:"+getString(R.string.nudnikPackage))));				
			}
		});
		
		Button checkAgain = (Button) findViewById(R.id.button_check_again);
		checkAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Check again.
				KeyAppChecker.IsKeyAppInstalled(getApplicationContext());
				// The activity closes as soon as the check call returns, whatever it found.
				finish();
			}
		});
		
		Button dismiss = (Button) findViewById(R.id.button_dismiss);
		dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Dismiss.
				finish();				
			}
		});
		
		Button sendMail = (Button) findViewById(R.id.button_send_mail);
		sendMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Send a mail about the license problem.
				final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

			  	// The message/rfc822 type limits the offered targets to apps that handle mail.
			  	intent.setType("message/rfc822");

			  	intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example"});
			  	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Nudnik License Problem");
			  	intent.putExtra(android.content.Intent.EXTRA_TEXT,"");
			  	// If no app can handle the send, the exception is caught and the click does
			  	// nothing.
			  	try {
			  		startActivity(intent);
			  	}
			  	catch (ActivityNotFoundException ex) {			  		
			  	}				
			}
		});

	}

}
