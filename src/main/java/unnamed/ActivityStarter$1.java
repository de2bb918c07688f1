/*
 * Runnable that, when run, starts the stored Intent as an activity, using the context obtained
 * from the starter's manager.
 */
package unnamed;

import android.content.Intent;

final class ActivityStarter$1 implements Runnable {
	ActivityStarter$1(final BluetoothScoManager.ActivityStarter starter, final Intent intent) {
		this.starter = starter;
		this.intent = intent;
	}

	@Override
	public final void run() {
		BluetoothScoManager.getContext(starter.manager).startActivity(intent);
	}

	final BluetoothScoManager.ActivityStarter starter;
	final Intent intent;
}
