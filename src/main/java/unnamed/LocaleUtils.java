package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.util.Locale;

public final class LocaleUtils {

    @NonNull
    public static String getLanguageDisplayName(String language) {
        String lang = "";
        Locale l = null;
        if (StringUtils2.isEmpty(language)) {
            // Default to English
            l = Locale.ENGLISH;

        } else {
            // The tag is split on "-" into language, country and variant; more than three parts
            // fall back to English.
            final String[] vals = language.split("-");
            switch (vals.length) {
                case 1:
                    l = new Locale(vals[0] == null ? Locale.ENGLISH.getLanguage() : vals[0],
                            "", "");
                    break;
                case 2:
                    l = new Locale(vals[0] == null ? Locale.ENGLISH.getLanguage() : vals[0],
                            vals[1] == null ? "" : vals[1], "");
                    break;
                case 3:
                    l = new Locale(vals[0] == null ? Locale.ENGLISH.getLanguage() : vals[0],
                            vals[1] == null ? "" : vals[1], vals[2] == null ? "" : vals[2]);
                    break;
                default:
                    l = new Locale(Locale.ENGLISH.getLanguage(), "", "");
            }
        }
        if (l != null) {
            lang = l.getDisplayName();
        }

        return lang;
    }

    @SuppressLint("NewApi")
    @Nullable
    public static Locale getLocale(@Nullable Context c) {
        if ((c == null) || (c.getResources() == null)) {
            return null;
        }

        return getLocaleFromResources(c.getResources());
    }

    @SuppressLint("NewApi")
    @Nullable
    public static Locale getLocaleFromResources(@Nullable Resources res) {
        if (res == null) {
            return null;
        }

        if (res.getConfiguration() == null) {
            return null;
        }

        Locale locale;

        Configuration config = res.getConfiguration();
        // From Nougat the configuration holds a locale list; only its first entry is returned, or
        // null when the list is empty or missing.
        if (Logger.apiLevel >= Build.VERSION_CODES.N) {
            LocaleList locales = config.getLocales();
            if (locales != null) {
                if (locales.isEmpty()) {
                    return null;
                }
                locale = locales.get(0);
            } else {
                return null;
            }
        } else {
            locale = config.locale;
        }

        return locale;
    }

    @SuppressLint("NewApi")
    public static void setLocale(@NonNull Configuration config, @NonNull Locale locale) {
        if (Logger.apiLevel >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
    }

    public static void setAppLanguage(@Nullable String lang, @Nullable Resources res) {
        // Set the current language
        if (StringUtils2.isEmpty(lang)) {
            return;
        }
        if (res == null) {
            return;
        }
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        // Drop any region or variant part of the language
        boolean variantLocale = lang.contains("_");
        // Only the language part before "_" or "-" is kept, so "en_US" and "en-GB" both become
        // "en".
        if (variantLocale) {
            final String[] vals = lang.split("_");
            lang = vals[0];
        }

        // Need to check if we are using "-" instead
        if (lang.contains("-")) {
            lang = lang.split("-")[0];
        }

        // Two letter codes match the language, others the ISO3 language
        Locale loc = java.util.Locale.getDefault();
        Locale[] avail = Locale.getAvailableLocales();
        for (Locale l : avail) {
            // A two-letter code is compared with the ISO 639-1 language, anything else with the
            // ISO3 code, case-insensitively; the first match wins.
            if (StringUtils2.equalsIgnoreCase(lang,
                    (lang.length() == 2) ? l.getLanguage()
                            : l.getISO3Language())) {
                loc = l;
                break;
            }
        }

        setLocale(conf, loc);

        res.updateConfiguration(conf, dm);
    }

    /**
     * Trims both sides and ignores case, so " German " matches "german"; a null language never
     * matches.
     */
    private static boolean matchesLanguage(final String language, final String expected) {
        return language != null && language.trim().equalsIgnoreCase(expected.trim());
    }
    
    /**
     * Accepts only the English language names listed below; null or blank names, unknown names and
     * a null Resources leave the configuration untouched.
     */
    public static void setAppLocale(final String language, final Resources res) {
        // If it is a blank string then don't set the language.
        if (language == null || language.trim().equals("")) {
            return;
        }

        // Protect against a null Resources object being passed in
        if (res == null) {
            return;
        }
        final DisplayMetrics dm = res.getDisplayMetrics();
        final Configuration conf = res.getConfiguration();
        Locale locale = null;
        if (matchesLanguage(language, "english")) {
                locale = Locale.ENGLISH;
        } else if (matchesLanguage(language, "german")) {
                // German maps to Germany's country locale, not the bare language.
                locale = Locale.GERMANY;
        } else if (matchesLanguage(language, "chinese (simplified)")) {
                locale = Locale.SIMPLIFIED_CHINESE;
        } else if (matchesLanguage(language, "polish")) {
                locale = new Locale("pl");
        } else if (matchesLanguage(language, "dutch")) {
                locale = new Locale("nl");
        } else if (matchesLanguage(language, "czech")) {
                locale = new Locale("cs");
        } else if (matchesLanguage(language, "spanish")) {
                locale = new Locale("es");
        } else if (matchesLanguage(language, "french")) {
                locale = Locale.FRENCH;
        } else if (matchesLanguage(language, "japanese")) {
                locale = Locale.JAPAN;
        } else if (matchesLanguage(language, "italian")) {
                locale = Locale.ITALIAN;
        } else if (matchesLanguage(language, "russian")) {
                locale = new Locale("ru");
        } else if (matchesLanguage(language, "romanian")) {
                locale = new Locale("ro");
        } else if (matchesLanguage(language, "swedish")) {
                locale = new Locale("sv");
        } else if (matchesLanguage(language, "slovak")) {
                locale = new Locale("sk");
        } else if (matchesLanguage(language, "hungarian")) {
                locale = new Locale("hu");
        } else if (matchesLanguage(language, "portuguese")) {
                locale = new Locale("pt");
        } else if (matchesLanguage(language, "korean")) {
                locale = Locale.KOREAN;
        } else if (matchesLanguage(language, "turkish")) {
                locale = new Locale("tr");
        } else if (matchesLanguage(language, "greek")) {
                locale = new Locale("el");
        } else if (matchesLanguage(language, "arabic")) {
                locale = new Locale("ar");
        } else {
                return;
        }

        setLocale(conf, locale);
        // Pushes the edited configuration into these Resources along with the current display
        // metrics.
        res.updateConfiguration(conf, dm);
    }
}
