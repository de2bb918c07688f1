/*
 * Creates and holds a PowerManager wake lock on request and releases it later; the caller keeps
 * the returned lock and passes it to releaseWakeLock.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

/**
 * Utility class that acquires and releases a wake lock. Also returns the
 * acquired wake lock.
 */
public final class WakeLockUtil {

    public static WakeLock acquireWakeLock(final Context context, final String tag,
            final int levelAndFlags, final boolean referenceCounted) {
        final PowerManager pm = (PowerManager)context.getSystemService(
            Context.POWER_SERVICE);
        final WakeLock result = pm.newWakeLock(levelAndFlags, tag);
        // With reference counting on, each acquire needs a matching release; with it off, one
        // release frees the lock.
        result.setReferenceCounted(referenceCounted);
        result.acquire();
        return result;
    }

    public static void releaseWakeLock(final WakeLock wakeLock) {
        try {
	        // A null or no-longer-held lock is skipped, and a RuntimeException from release is
	        // swallowed, so callers can release without checking first.
	        if (wakeLock != null
	                && wakeLock.isHeld()) {
				wakeLock.release();
	        }
		} catch (RuntimeException ex) {
			// ignore
		}
    }
}
