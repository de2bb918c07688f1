package belvevan.blogspot.com.activities;

import unnamed.ContactLookup;

/**
 * The Google accounts whose Gmail is checked over IMAP with an OAuth token.
 */
public class ImapGoogleAccountChooser extends AccountChooserActivity {

    @Override
    protected String[] loadAccounts() {
        return ContactLookup.getGoogleAccountNames(this);
    }

    @Override
    protected String keyPrefix() {
        return "enabled-oauth-";
    }
}
