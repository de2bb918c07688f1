package belvevan.blogspot.com.activities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The AquaMail accounts whose new mail is read.
 */
public class AquaMailAccountChooser extends AccountChooserActivity {

    static final Uri ACCOUNTS = Uri.parse("content://org.kman.AquaMail.datax/accounts");

    private static List<String> query(Context context, String selection, String[] args) {
        List<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ACCOUNTS, new String[] {"name"}, selection, args, null);
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            // AquaMail isn't installed, or refuses
        } finally {
            if (cursor != null) cursor.close();
        }
        return names;
    }

    /** The name of AquaMail's account with this id, or null. */
    public static String getAccountName(Context context, long accountId) {
        List<String> names = query(context, "_id=?", new String[] {String.valueOf(accountId)});
        return names.isEmpty() ? null : names.get(0);
    }

    @Override
    protected String[] loadAccounts() {
        List<String> names = query(this, null, null);
        return names.toArray(new String[names.size()]);
    }

    @Override
    protected String keyPrefix() {
        return "enable-aquamail-act-";
    }
}
