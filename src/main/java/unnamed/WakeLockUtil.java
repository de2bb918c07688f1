package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

/**
 * Utility class that acquires and releases a wake lock. Also returns the
 * acquired wake lock.
 */
public final class WakeLockUtil {

    /**
     * The wake lock is acquired before it is returned. The caller owns it and must pass it to
     * releaseWakeLock.
     */
    public static WakeLock acquireWakeLock(final Context context, final String context_name,
            final int lock_type, final boolean ref_count) {
        final PowerManager pm = (PowerManager)context.getSystemService(
            Context.POWER_SERVICE);
        final WakeLock result = pm.newWakeLock(lock_type, context_name);
        // With reference counting on, each acquire needs its own release.
        result.setReferenceCounted(ref_count);
        result.acquire();
        return result;
    }

    /**
     * A null or unheld lock is ignored, and runtime errors from release are swallowed.
     */
    public static void releaseWakeLock(final WakeLock wakeLock) {
        try {
	        if (wakeLock != null
	                && wakeLock.isHeld()) {
				wakeLock.release();
	        }
		} catch (RuntimeException ex) {
			// ignore
		}
    }
}
