package belvevan.blogspot.com.activities;

/**
 * The K-10 accounts whose new mail is read.
 */
public class KatMailAccountChooser extends AccountChooserActivity {

    @Override
    protected String[] loadAccounts() {
        return K9AccountChooser.getAccounts(this, "content://com.onegravity.k10.messageprovider/accounts/");
    }

    @Override
    protected String keyPrefix() {
        return "enable-katmail-act-";
    }
}
