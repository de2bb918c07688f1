package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

public final class EulaReader$3 implements DialogInterface.OnCancelListener {
	final Activity activity;

	public EulaReader$3(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Cancelling the dialog, for example with Back, also finishes the activity.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.finish();
	}
}
