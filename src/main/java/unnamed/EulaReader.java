package unnamed;

import android.app.Activity;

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
}
