/*
 * Runnable that fires a stored PendingIntent when run, so a broadcast can be delivered after a
 * Handler delay.
 */
package unnamed;

import android.app.PendingIntent;

final class DelayedSend implements Runnable {
    final PendingIntent pendingIntent;

    DelayedSend(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void run() {
        try {
            // If the intent was cancelled, it is dropped silently and the log line is skipped.
            pendingIntent.send();
            Logger.debug("Sending message now ...");
        } catch (PendingIntent.CanceledException ignored) {
        }
    }
}
