package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import belvevan.blogspot.com.services.EnchancedCallerIDService;

/**
 * The app's text and device helpers.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(CharSequence a, CharSequence b) {
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    /** Null-safe equality that ignores case. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Whether the obfuscation secret is to be rotated once it expires; no setting asks for it, so
     * only the caller's own wish counts.
     */
    public static boolean shouldRotateSecret(Context context, boolean rotate) {
        return rotate;
    }

    /** Drops the private values kept under the old secret, which can no longer be read. */
    public static void clearSecrets(Context context) {
        SharedPreferences.Editor editor = CallerPrefs.getPreferences(context).edit();
        for (String key : EnchancedCallerIDService.privatePrefKey) {
            editor.remove(key);
        }
        editor.apply();
    }

    private static TopSensorMonitor faceDownMonitor;

    /** True while the phone lies face down; the sensors are watched from the first call on. */
    public static synchronized boolean isFaceDown(Context context) {
        if (faceDownMonitor == null) {
            faceDownMonitor = new TopSensorMonitor(context.getApplicationContext());
        }
        return faceDownMonitor.facingTop;
    }
}
