package unnamed;

import android.content.BroadcastReceiver;

/**
 * Finishes the held broadcast result when run; null makes run do nothing.
 */
public final class PendingResultFinisher implements Runnable {
	private final BroadcastReceiver.PendingResult pendingResult;

	public PendingResultFinisher(final BroadcastReceiver.PendingResult result) {
		this.pendingResult = result;
	}

	@Override
	public final void run() {
		if (this.pendingResult != null) this.pendingResult.finish();
	}
}
