package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import belvevan.blogspot.com.MainApp;
import belvevan.blogspot.com.db.BabelProvider;
import belvevan.blogspot.com.services.EnchancedCallerIDService;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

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

    /** True when the text holds the part. */
    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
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

    /** True for null or "", or when a equals b. */
    public static boolean isEmptyOrEqual(String a, String b) {
        return isEmpty(a) || equals(a, b);
    }

    private static final Pattern URL = Pattern.compile("(?i)\\b(?:https?://|www\\.)\\S+");

    /**
     * The text as it is to be spoken: each shorthand word replaced by what it stands for (when
     * useShorthand), the characters in stripChars removed, links removed (when stripUrls).
     */
    public static String filterText(String text, boolean useShorthand, List<FilterRule> rules,
                                    String stripChars, boolean stripUrls) {
        if (text == null) {
            return "";
        }
        String result = text;
        if (useShorthand && rules != null) {
            for (FilterRule rule : rules) {
                if (isBlank(rule.pattern)) {
                    continue;
                }
                int flags = rule.caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
                Pattern word = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(rule.pattern.trim())
                        + "(?![\\p{L}\\p{N}])", flags);
                result = word.matcher(result).replaceAll(Matcher.quoteReplacement(
                        rule.label == null ? "" : rule.label));
            }
        }
        if (stripUrls) {
            result = URL.matcher(result).replaceAll("");
        }
        if (!isEmpty(stripChars)) {
            StringBuilder kept = new StringBuilder(result.length());
            for (int i = 0; i < result.length(); i++) {
                if (stripChars.indexOf(result.charAt(i)) < 0) {
                    kept.append(result.charAt(i));
                }
            }
            result = kept.toString();
        }
        return result.replaceAll("[ \\t]{2,}", " ").trim();
    }

    /** True when the regular expression occurs in the text; an invalid expression never does. */
    public static boolean matches(String text, String regex) {
        if (text == null || isEmpty(regex)) {
            return false;
        }
        try {
            return Pattern.compile(regex).matcher(text).find();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /** True for something that looks like a phone number: digits, at most with +, spaces, -().  */
    public static boolean isPhoneNumber(String s) {
        return s != null && s.matches("\\+?[0-9 ()./-]*[0-9][0-9 ()./-]*") && s.replaceAll("\\D", "").length() >= 3;
    }

    /** The number without its formatting: the digits, and a leading + when it has one. */
    public static String normalizeNumber(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }

    /** True when the text holds anything but letters, spaces and punctuation, a digit say. */
    public static boolean containsNonText(String s) {
        return s != null && s.matches(".*[^\\p{L}\\s\\p{Punct}].*");
    }

    /** Digits apart, so that a speech engine reads a number digit by digit. */
    public static String toSpeakableText(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder spoken = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                spoken.append(c).append(' ');
            } else if (Character.isLetter(c) || Character.isWhitespace(c)) {
                spoken.append(c);
            }
        }
        return spoken.toString().replaceAll("\\s+", " ").trim();
    }

    /**
     * The language the contact with this address (an e-mail address when isEmail, else a phone
     * number) is to be spoken in, as the language list (BabelProvider) says; null when unlisted.
     */
    public static Locale getSenderLocale(Context context, String address, boolean isEmail) {
        if (context == null || isBlank(address)) {
            return null;
        }
        String contactId = isEmail ? ContactLookup.lookupContactIdByEmail(context, address)
                : ContactLookup.getContactId(context, address);
        if (isEmpty(contactId)) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(BabelProvider.BabelUris.CONTENT_URI,
                new String[] {"contact_language", "contact_uri"}, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                String uri = cursor.getString(1);
                if (!isEmpty(uri) && contactId.equals(Uri.parse(uri).getLastPathSegment())
                        && !isBlank(cursor.getString(0))) {
                    return new Locale(cursor.getString(0).trim());
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /** True when the code names the language, by its code ("en") or its English name. */
    public static boolean isLanguage(String languageCode, String language) {
        return !isEmpty(languageCode) && (languageCode.equalsIgnoreCase(language)
                || new Locale(languageCode).getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(language));
    }

    /** True when a network is connected, or (when orConnecting) about to be. */
    public static boolean isNetworkAvailable(Context context, boolean orConnecting) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && (orConnecting ? info.isConnectedOrConnecting() : info.isConnected());
    }

    /** True when the user restricts this app's background data. */
    public static boolean isNetworkRestricted(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return Build.VERSION.SDK_INT >= 24 && cm != null
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /** True when a service of this class of the app is running. */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
                if (info.service != null && className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    private static final AtomicInteger notificationIds = new AtomicInteger(1000);

    /** A notification id (and request code) no other notification of this run has. */
    public static int nextNotificationId(Context context) {
        return notificationIds.incrementAndGet();
    }

    /** The device, its Android version and its audio state, for the log. */
    public static String getDeviceState(Context context, boolean withAudio) {
        String state = Build.MANUFACTURER + " " + Build.MODEL + " API " + Build.VERSION.SDK_INT;
        if (withAudio) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            state += " ringer " + audio.getRingerMode() + " mode " + audio.getMode();
        }
        return state;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True on a large or extra-large screen. */
    public static boolean isTablet() {
        return (MainApp.getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** True when the ringer is silent (or, when orVibrate, set to vibrate). */
    public static boolean isSilentMode(Context context, boolean orVibrate) {
        int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        return mode == AudioManager.RINGER_MODE_SILENT || (orVibrate && mode == AudioManager.RINGER_MODE_VIBRATE);
    }
}
