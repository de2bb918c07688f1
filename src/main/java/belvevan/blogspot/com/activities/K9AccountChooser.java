package belvevan.blogspot.com.activities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The K-9 and Kaiten accounts whose new mail is read.
 */
public class K9AccountChooser extends AccountChooserActivity {

    private static final String[] PROVIDERS = {
            "content://com.fsck.k9.messageprovider/accounts/",
            "content://com.kaitenmail.messageprovider/accounts/",
            "content://com.kaitenmail.adsupported.messageprovider/accounts/",
    };

    /** The account names that the mail apps' message providers list. */
    public static String[] getAccounts(Context context) {
        return getAccounts(context, PROVIDERS);
    }

    /** The account names that these account lists of message providers hold. */
    static String[] getAccounts(Context context, String... providers) {
        Set<String> names = new LinkedHashSet<String>();
        for (String provider : providers) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(Uri.parse(provider),
                        new String[] {"accountName"}, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
            } catch (RuntimeException e) {
                // the app isn't installed, or refuses
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return names.toArray(new String[names.size()]);
    }

    @Override
    protected String[] loadAccounts() {
        return getAccounts(this);
    }

    @Override
    protected String keyPrefix() {
        return "enable-k9-act-";
    }
}
