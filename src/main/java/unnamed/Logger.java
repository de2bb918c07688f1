package unnamed;

import android.os.Build;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The app's log: every line goes to logcat and, once MainApp has set logFilePath, is appended to
 * that file, which the settings screen mails on request.
 */
public final class Logger {

    public static final String TAG = "ECID";

    public static final int apiLevel = Build.VERSION.SDK_INT;

    public static volatile String logFilePath;

    private Logger() {
    }

    private static synchronized void write(int priority, String message, Throwable t) {
        String text = message == null ? "" : message;
        Log.println(priority, TAG, t == null ? text : text + '\n' + Log.getStackTraceString(t));
        if (logFilePath == null) {
            return;
        }
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(logFilePath, true));
            out.println(new Date() + " " + priority + " " + text);
            if (t != null) {
                t.printStackTrace(out);
            }
        } catch (IOException ignored) {
        } finally {
            if (out != null) out.close();
        }
    }

    public static void verbose(String message) { write(Log.VERBOSE, message, null); }

    public static void debug(String message) { write(Log.DEBUG, message, null); }

    public static void info(String message) { write(Log.INFO, message, null); }

    public static void warn(String message) { write(Log.WARN, message, null); }

    public static void error(String message) { write(Log.ERROR, message, null); }

    public static void error(String message, Throwable t) { write(Log.ERROR, message, t); }
}
