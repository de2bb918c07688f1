package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import belvevan.blogspot.com.services.EnchancedCallerIDService;

import java.util.Calendar;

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

    /** True when s starts with prefix. */
    public static boolean isPrefixOf(String prefix, CharSequence s) {
        return s != null && prefix != null && s.toString().startsWith(prefix);
    }

    /**
     * True when the current time lies in the quiet time "HH:mm;HH:mm" (start inclusive, end
     * exclusive); an interval whose end is before its start crosses midnight. A malformed interval
     * is never quiet.
     */
    public static boolean isWithinQuietTime(String interval) {
        Calendar now = Calendar.getInstance();
        return isWithinQuietTime(interval, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
    }

    static boolean isWithinQuietTime(String interval, int minuteOfDay) {
        try {
            String[] parts = interval.split(";");
            int start = toMinutes(parts[0]);
            int end = toMinutes(parts[1]);
            if (start <= end) {
                return minuteOfDay >= start && minuteOfDay < end;
            }
            return minuteOfDay >= start || minuteOfDay < end;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static int toMinutes(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /** True when speech must go to the media stream: the speakerphone or Bluetooth A2DP plays it. */
    public static boolean isMediaStreamForced(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && (audio.isSpeakerphoneOn() || audio.isBluetoothA2dpOn());
    }

    /** True when the array holds the value. */
    public static boolean contains(String[] values, String value) {
        if (values != null) {
            for (String candidate : values) {
                if (equals(candidate, value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
