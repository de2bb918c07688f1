/*
 * Passes the stored "errors" string to a ClearErrorsTask and wipes every entry in the error
 * preferences only when the task reports success; a null context does nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class ErrorLogCleaner {
	public static void clearErrors(Context context) {
		if (context == null) {
			return;
		}
		final SharedPreferences errorPrefs = CallerPrefs.getErrorPreferences(context);
		new ClearErrorsTask(context) {
			@Override
			public final void onPostExecute(boolean success) {
				if (success) {
					// if successful, clear errors
					CallerPrefs.applyEditor(errorPrefs.edit().clear());
				}
			}
		}.execute(errorPrefs.getString("errors",""));
	}
}
