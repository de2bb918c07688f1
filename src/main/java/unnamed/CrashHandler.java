package unnamed;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import belvevan.blogspot.com.MainApp;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Class responsible for handling any uncaught exceptions thrown in the application and collect the
 * stack trace before submitting it to the particular subclass.
 */
public abstract class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Returns the version header followed by every throwable in the cause chain, each with its
     * full stack trace.
     */
    private static String stackTraceToString(Throwable t) {
        StringWriter writer = null;

        try {
            writer = new StringWriter();
            writeStackTrace(t, writer);
            return writer.toString();
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Version lookup falls back to "?" and -1 when the package cannot be found, so a crash report
     * is still written.
     */
    private static void writeStackTrace(Throwable t, StringWriter buffer) {
        String version = "?";
        int code = -1;
        try {
            String packageName = MainApp.getAppContext().getPackageName();
            PackageManager pm = MainApp.getAppContext().getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            version = pInfo.versionName;
            code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(buffer);
            pw.println(String.format("ver(%s) code(%d)", version, code));

            // Walks the whole cause chain, so the root cause ends up last in the output.
            while (t != null) {
                pw.println(t);
                for (StackTraceElement element : t.getStackTrace()) {
                    pw.println("\tat " + element);
                }

                t = t.getCause();

                if (t != null) {
                    pw.println("Caused by:\n");
                }
            }
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    /*
     * Called with the thread and exception once the error has been recorded
     */
    public abstract void handleError(Thread t, Throwable ex);

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // Reporting steps run before the trace is stored; if any of them throws, nothing is saved
        // and handleError is never reached.
        Analytics.trackEvent(MainApp.getAppContext(), "errors", "errors", t == null ? "?" : t.getName());
        // Puts the audio volume back to its default state, since the process may be about to die.
        AudioStreamVolume.toggleVolume(MainApp.getAppContext(), SpeechRecognitionListener.DEFAULT_VOLUME_STATE);

        NotificationPolicyUtils.refreshPolicyAccess(MainApp.getAppContext());

        final String stackTraceString = stackTraceToString(ex);
        Logger.error(stackTraceString);

        SharedPreferences sp = CallerPrefs.getErrorPreferences(MainApp.getAppContext());

        // Appends to every earlier report under the same key, so the stored string keeps growing
        // with each crash and is never trimmed here.
        String errors = sp.getString("errors", "") + "\n" + new Date() + " - Api("
                + Logger.apiLevel + ") - \n" + stackTraceString;

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("errors", errors);
        CallerPrefs.applyEditor(editor);

        // Subclasses get control only after the report has been stored.
        handleError(t, ex);
    }
}
