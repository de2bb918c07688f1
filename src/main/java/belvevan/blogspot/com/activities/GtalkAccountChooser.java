package belvevan.blogspot.com.activities;

import unnamed.ContactLookup;

/**
 * The Google accounts whose chat messages are read (signed in with an OAuth token).
 */
public class GtalkAccountChooser extends AccountChooserActivity {

    @Override
    protected String[] loadAccounts() {
        return ContactLookup.getGoogleAccountNames(this);
    }

    @Override
    protected String keyPrefix() {
        return "enabled-gtalk-oauth-";
    }
}
