package unnamed;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public final class LocaleUtils2 {
	public static final int sdkInt = Build.VERSION.SDK_INT;
	
	/**
	 * From API 24 (N) the locale is set with setLocale; older releases only expose the public
	 * locale field.
	 */
	@SuppressLint("NewApi")
	private static void applyLocale(final Configuration cfg, final Locale locale) {
		if (sdkInt >= Build.VERSION_CODES.N) {
			cfg.setLocale(locale);
		} else {
			cfg.locale = locale;
		}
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
		final android.content.res.Configuration conf = res.getConfiguration();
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

		applyLocale(conf, locale);
		// Pushes the edited configuration into these Resources along with the current display
		// metrics.
		res.updateConfiguration(conf, dm);
	}
	
}
