/*
 * Shows a cancelable help dialog whose message is the full text of a bundled asset, read line by
 * line. If the asset cannot be opened or read, the dialog opens with an empty message.
 */
package velnoVik.nudnik.full.tools;

import velnoVik.nudnik.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class Help {
	private static final String ASSET_HELP = "NudnikHelp";

	public static void show(Activity activity){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(R.string.nudnik_help);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			// The OK button needs no action of its own, since clicking it dismisses the dialog.
			public void onClick(DialogInterface dialogInterface, int i) {}
		});
		
		builder.setMessage(readText(activity, ASSET_HELP));
		
		builder.create().show();
	}
	
	static CharSequence readText(Activity activity, String asset) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets().open(asset)));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null) {
				buffer.append(line).append('\n');
			}
			// The StringBuilder itself is returned as the CharSequence. Every line gains a
			// newline, including a last line that had none in the asset.
			return buffer;
			
		} catch (IOException e) {
			return "";
		} finally {
			closeStream(in);
		}
	}
	/**
	 * Close errors are swallowed so they cannot replace the text or the empty result already
	 * chosen.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			}
			catch (IOException e) {
			}
		}
	}
}
