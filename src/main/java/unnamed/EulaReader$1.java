package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class EulaReader$1 implements DialogInterface.OnClickListener {
	final SharedPreferences preferences;

	public EulaReader$1(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * Positive answer: stores "eula.accepted" as true and passes the edit to
	 * CallerPrefs.applyEditor.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("eula.accepted", true);
		CallerPrefs.applyEditor(editor);
	}
}
