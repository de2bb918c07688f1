package belvevan.blogspot.com.activities;

import android.content.Context;

import unnamed.ContactLookup;

/**
 * The Google accounts whose mail may be answered by voice.
 */
public class GmailVoiceRecognitionAccountChooser extends AccountChooserActivity {

    static final String KEY_PREFIX = "enable-gmail-voice-reply-";

    public static boolean isAccountEnabled(Context context, String account) {
        return isChosen(context, KEY_PREFIX, account);
    }

    @Override
    protected String[] loadAccounts() {
        return ContactLookup.getGoogleAccountNames(this);
    }

    @Override
    protected String keyPrefix() {
        return KEY_PREFIX;
    }
}
