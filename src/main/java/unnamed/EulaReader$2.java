package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

public final class EulaReader$2 implements DialogInterface.OnClickListener {
	final Activity activity;

	public EulaReader$2(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Declining the EULA finishes the activity that showed the dialog.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
