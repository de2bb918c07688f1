/*
 * Guesses the language of a text with the langdetect library and returns it as a Locale, or null
 * when no guess is possible. detect builds the profile directory path under external storage.
 * Holding the class lock, because the library's factory keeps global state, it clears loaded
 * profiles, loads them from that directory and runs detectLanguage, which clears them again
 * afterwards. Each call reports one analytics event: value 1 when detection ran, and 0 when the
 * text was empty or profiles could not be loaded.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.cybozu.labs.langdetect.Detector;
import com.cybozu.labs.langdetect.DetectorFactory;
import com.cybozu.labs.langdetect.LangDetectException;

import java.io.File;
import java.util.Locale;

public class LanguageDetector {

    LanguageDetector() {
        DetectorFactory.clear(); // always ensure that no profiles are loaded!
    }

    @SuppressWarnings({"deprecation"})
    public static Locale detect(Context context, String text) {
        final File externalDir = Environment.getExternalStorageDirectory();
        final String profilePath = new File(externalDir, StoragePaths.langProfilesDir).getAbsolutePath();

        // The lock spans clearing, loading and detecting, so two threads cannot load profiles into
        // the shared factory at the same time.
        synchronized (LanguageDetector.class) {
            // init language detection code now
            new LanguageDetector();
            if (!StringUtils2.isEmpty(text) &&
                    loadProfiles(profilePath)) {
                Analytics.trackEvent(context, "LangDetection", "LangDetection", "LangDetection");
                return detectLanguage(text);
            }
        }

        // Reached for empty text or an unusable profile directory.
        Analytics.trackEvent(context, "LangDetection", "LangDetection", "LangDetection", 0);
        return null;
    }

    private static boolean loadProfiles(String profilePath) {
        final File profileDir = new File(profilePath);
        if (!(profileDir.exists() && profileDir.canRead() && profileDir.isDirectory())) {
            // if profile directory is not ready ... abort now
            return false;
        }

        try {
            DetectorFactory.loadProfile(profilePath);
            return true;
        } catch (LangDetectException e1) {
            Logger.error("Error loading language profiles ...", e1);
            return false;
        } catch (Exception e1) {
            Logger.error("Unknown exception while loading language profiles ...", e1);
            return false;
        }
    }

    private static Locale detectLanguage(String message) {
        if (StringUtils2.isEmpty(message)) {
            return null;
        }

        // Stays empty if detection throws, and the split below then turns it into a null result.
        String result = "";
        try {
            final Detector detect = DetectorFactory.create();

            detect.append(message);
            result = detect.detect();

            Logger.debug("" + detect.getProbabilities());
        } catch (LangDetectException e) {
            Logger.error("Error loading language profiles ...", e);
        } catch (Exception e) {
            Logger.error("Unknown error ...", e);
        } finally {
            // save some memory by clearing the profile information collected
            DetectorFactory.clear();
        }

        Logger.debug("Detected the following language: " + result);
        // Splits a code such as "zh-cn" into its parts. One part gives Locale("en"), two give
        // Locale("zh", "cn"), and three add a variant. Any empty part, or more than three parts,
        // yields null. An empty result splits into one empty part, so it also yields null.
        final String[] splits = result.split("-");
        switch (splits.length) {
            case 1:
                return (StringUtils2.isEmpty(splits[0])) ? null : new Locale(splits[0], "", "");
            case 2:
                return (StringUtils2.isEmpty(splits[0]) || StringUtils2.isEmpty(splits[1])) ? null : new Locale(splits[0], splits[1], "");
            case 3:
                return (StringUtils2.isEmpty(splits[0]) || StringUtils2.isEmpty(splits[1]) || StringUtils2.isEmpty(splits[2])) ? null : new Locale(splits[0], splits[1], splits[2]);
            default:
                return null;
        }
    }
}
