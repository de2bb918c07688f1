/*
 * Runs a subclass's runTask on a named daemon thread and releases the supplied wake lock when the
 * work ends. If runTask throws an Exception, run logs it and still releases the lock. Other
 * Throwables reach the handler installed in the constructor, which logs, releases the lock and
 * then forwards to the process default handler.
 */
package unnamed;

import android.os.PowerManager;

public abstract class WakeLockThread extends Thread {
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private PowerManager.WakeLock wakeLock = null;

    public WakeLockThread(String name, PowerManager.WakeLock lock) {
        super(name);
        this.wakeLock = lock;
        setDaemon(true);
        // This is read once at construction, so a default handler installed later is not the one
        // that gets forwarded to.
        this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable throwable) {
                Logger.error(thread.getName(), throwable);
                if (WakeLockThread.this.wakeLock != null) {
                    WakeLockUtil.releaseWakeLock(WakeLockThread.this.wakeLock);
                }
                final Thread.UncaughtExceptionHandler defaultExceptionHandler = WakeLockThread.this.defaultExceptionHandler;
                if (defaultExceptionHandler != null) {
                    defaultExceptionHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public abstract void runTask();

    @Override
    public void run() {
        try {
            runTask();
        } catch (Exception e) {
            // Only Exception is caught here, so an Error skips the release below and is handled by
            // the uncaught-exception handler.
            Logger.error("", e);
        }
        PowerManager.WakeLock lock = this.wakeLock;
        if (lock != null) {
            WakeLockUtil.releaseWakeLock(lock);
            // Cleared so that the handler's null check skips a second release of the lock.
            this.wakeLock = null;
        }
    }
}
