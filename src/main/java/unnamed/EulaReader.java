package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import belvevan.blogspot.com.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/* Loads the EULA text from the raw resources. */
public final class EulaReader {

	/**
	 * Returns the whole resource with a '\n' after every line, or an empty string if reading
	 * fails. The reader is closed either way.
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
            return buffer;
        } catch(IOException e) {
            return ""; 
        } finally {
            closeQuietly(in);
        }
	}

	/**
	 * Close failures are ignored so they cannot replace the result.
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
		if (preferences.getBoolean("eula.accepted", false)) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.eula_title)
				.setMessage(readEulaText(activity))
				.setPositiveButton(R.string.eula_accept, new EulaReader$1(preferences))
				.setNegativeButton(R.string.eula_refuse, new EulaReader$2(activity))
				.setOnCancelListener(new EulaReader$3(activity))
				.show();
	}
}
