/*
 * show returns at once when the eula.accepted preference is true. Otherwise it reads the raw eula
 * resource into text and opens a dialog. The dialog's accept listener writes the flag, and its
 * refuse and cancel listeners hold the activity so that they can finish it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import belvevan.blogspot.com.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/* Loads the EULA text from the raw resources. */
public final class EulaReader {

	/**
	 * Each line is given a trailing newline, so a resource of "a\r\nb" becomes "a\nb\n". An
	 * IOException while reading yields an empty string.
	 */
	public static CharSequence readEulaText(Activity activity) {
		BufferedReader in= null;
		try {
            in = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(R.raw.eula)));
            String line;
            StringBuilder buffer = new StringBuilder();
            while( (line = in.readLine()) != null){
              buffer.append(line).append('\n');
            }
            // The StringBuilder itself is returned as the CharSequence and is not converted to a
            // String.
            return buffer;
        } catch(IOException e) {
            return ""; 
        } finally {
            // This runs after the result is computed, and close errors are swallowed so they never
            // replace that result.
            closeQuietly(in);
        }
	}

	/**
	 * Null is accepted because in is still null if building the reader throws.
	 */
	private static void closeQuietly(Closeable closeable) {
		  try {
		    if (closeable != null) {
		      closeable.close();
		    }
		  } catch (IOException ignored) { }
	}

	/**
	 * Shows the EULA until it is accepted: accepting stores eula.accepted, refusing or going back
	 * finishes the activity.
	 */
	public static void show(Activity activity) {
		SharedPreferences preferences = CallerPrefs.getPreferences(activity);
		// The default is false, so the dialog appears until acceptance has been stored.
		if (preferences.getBoolean("eula.accepted", false)) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.eula_title)
				.setMessage(readEulaText(activity))
				.setPositiveButton(R.string.eula_accept, new AcceptListener(preferences))
				.setNegativeButton(R.string.eula_refuse, new FinishListener(activity))
				.setOnCancelListener(new FinishListener(activity))
				.show();
	}

	static final class AcceptListener implements DialogInterface.OnClickListener {
		final SharedPreferences preferences;

		AcceptListener(SharedPreferences preferences) {
			this.preferences = preferences;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// The button closes the dialog by itself, so this listener only records acceptance
			// through CallerPrefs.applyEditor.
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putBoolean("eula.accepted", true);
			CallerPrefs.applyEditor(editor);
		}
	}

	/**
	 * One class serves both the refuse button and cancel, for example the back key, so both end in
	 * finish().
	 */
	static final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		final Activity activity;

		FinishListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			this.activity.finish();
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			this.activity.finish();
		}
	}
}
