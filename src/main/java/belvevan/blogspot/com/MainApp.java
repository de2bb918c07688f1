package belvevan.blogspot.com;

import android.app.Application;
import android.content.Context;

import java.io.File;

import unnamed.CrashHandler;
import unnamed.Logger;

/**
 * The application: keeps the app context for the static helpers, opens the log file and installs
 * the crash handler, which records a crash and then hands it on to the handler it replaced.
 */
public class MainApp extends Application {

    private static MainApp instance;

    public static MainApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initialize();
    }

    /**
     * Sets the log file and the crash handler; a second call installs no second handler.
     */
    public static synchronized void initialize() {
        Logger.logFilePath = new File(instance.getFilesDir(), "ecid.log").getAbsolutePath();
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler() {
            @Override
            public void handleError(Thread t, Throwable ex) {
                if (previous != null) {
                    previous.uncaughtException(t, ex);
                }
            }
        });
    }
}
