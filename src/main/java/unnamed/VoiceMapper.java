/*
 * Looks up a stored voice choice keyed by the language of a reference locale, under the preference
 * key "tts-map-" plus the language code. The reference locale comes from the item when one is
 * given, otherwise from the app resources, with English as the fallback. It also offers a lazily
 * created shared instance that carries an enabled flag.
 */
package unnamed;

import belvevan.blogspot.com.SmsItem;
import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public class VoiceMapper {
    public boolean enabled = false;
    
    private VoiceMapper() {}

    private static VoiceMapper instance = null;
    public static VoiceMapper getInstance()
    {
        // Creation is guarded by the class lock, so concurrent first calls get the same instance.
        synchronized( VoiceMapper.class ){
            if( instance == null ){
                instance = new VoiceMapper();
            }
        }
        return instance;
    }
    
    /**
     * Returns null below API level 15, for a null context, or when the item has no locale.
     * Otherwise it returns the stored string, or "" when nothing is mapped; a French locale, for
     * example, reads the key "tts-map-fr".
     */
    public static String getMappedVoice(final Context context, final SmsItem notification) {
        if (Logger.apiLevel < 15 || context == null) return null;
        
        Locale refLoc = null;
        if (notification == null) {
            String refText = null;
            if (StringUtils2.isEmpty(refText)) {
                final Resources resources = context.getResources();
                // With no resources, or no locale found in them, English is used.
                refLoc = resources == null ? null
                        : LocaleUtils
                        .getLocaleFromResources(
                                resources);
                if (refLoc == null) {
                    refLoc = Locale.ENGLISH;
                }
            } else { // it's a locale
                // Splits a dash-separated tag: "en-US" gives language en and country US, and any
                // tag with more than three parts falls back to plain English.
                final String[] parts = ((String) refText).split("-");

                switch (parts.length) {
                case 1:// language only
                    refLoc = new Locale(
                            (parts[0] == null ? Locale.ENGLISH
                                    .getLanguage()
                                    : parts[0]),
                            "",
                            "");
                    break;
                case 2: // language and country only
                    refLoc = new Locale(
                            (parts[0] == null ? Locale.ENGLISH
                                    .getLanguage()
                                    : parts[0]),
                            (parts[1] == null ? "" : parts[1]),
                            "");
                    break;
                case 3: // language, country, variant
                    refLoc = new Locale(
                            (parts[0] == null ? Locale.ENGLISH
                                    .getLanguage()
                                    : parts[0]),
                            (parts[1] == null ? "" : parts[1]),
                            (parts[2] == null ? "" : parts[2])
                            );
                    break;
                default:
                    refLoc = new Locale(
                            Locale.ENGLISH.getLanguage(),
                            "",
                            "");
                    break;
                }
            }
        } else {
            // The item's locale may be null, and then no lookup is made.
            refLoc = notification.ttsLocale;
        }
        
        if (refLoc != null) {
            return CallerPrefs.getPreferences(context)
                    .getString("tts-map-" + refLoc.getLanguage(), "");
        }
        
        return null;
    }

}
