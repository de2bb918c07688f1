/*
 * A base for IntentService subclasses that run handleIntentWork on the worker thread with intent
 * redelivery. Before Lollipop, one shared reference-counted partial wake lock is held from
 * startWithWakeLock until each intent finishes. startWithWakeLock acquires before startService.
 * onStartCommand acquires again only if the lock isn't held or the intent is redelivered, and
 * onHandleIntent releases once per intent. Runtime exceptions from subclasses are swallowed.
 */
package unnamed;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.util.concurrent.locks.ReentrantLock;

/** IntentService that holds a partial wake lock while an intent is handled */
public abstract class ImapIntentService extends IntentService {
    /**
     * A single static lock is shared by every subclass and created lazily by getWakeLock.
     */
    private static volatile WakeLock wakeLock;

    /** Wake locks are only used on pre-Lollipop devices. */
    private static final boolean useWakeLock = GmailImapMonitor.isPreLollipop;

    private static ReentrantLock wakeLockGuard = new ReentrantLock();

    /**
     * Returns null from Lollipop on, so every acquire and release below is skipped there.
     */
    private static synchronized WakeLock getWakeLock(final Context context) {
        if (! useWakeLock) {
            return null;
        }
        try {
            wakeLockGuard.lock();
            if (wakeLock == null) {
                PowerManager powerManager =
                        (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "ImapIntentService");
                wakeLock.setReferenceCounted(true);
            }
        } finally {
            wakeLockGuard.unlock();
        }
        return wakeLock;
    }

    public ImapIntentService(String name) {
        super(name);
        // A restarted process gets its pending intents delivered again, which onStartCommand
        // counts on through the redelivery flag.
        setIntentRedelivery(true);
    }

    public static void startWithWakeLock(Context context, Intent intent) {
        WakeLock wakeLock = getWakeLock(context.getApplicationContext());
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        context.startService(intent);
    }

    public static void startServiceFor(Context context, Class<?> intentClass) {
        Intent startServiceIntent = new Intent(context, intentClass);
        startWithWakeLock(context, startServiceIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLock != null) {
            // Releases every outstanding reference count and drops the lock, so the next
            // getWakeLock builds a new one.
            while (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            handleIntentWork(intent);
        }
        catch (RuntimeException e) {
            return; // eat and return
        }
        finally {
            WakeLock lock = getWakeLock(getApplicationContext());
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WakeLock lock = getWakeLock(getApplicationContext());
        // For example, startWithWakeLock brings the count to 1, so a normal start finds the lock
        // held and skips acquiring. onHandleIntent's release then returns it to 0.
        if (lock != null && (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0)) {
            lock.acquire();
        }
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }

    public abstract void handleIntentWork(Intent intent);
}
