package belvevan.blogspot.com.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import unnamed.StringUtils2;

/**
 * Mail filters: white and black listed senders (is_blacklisting), calendar black list entries
 * (is_calendar) and escape sequences (is_escape), each for one account (acct) or all.
 */
public class EmailWhitelistProvider extends TableProvider {

    public static final class EmailUris {
        public static final Uri CONTENT_URI =
                Uri.parse("content://belvevan.blogspot.com.db.EmailWhitelistProvider/email_filters");
        public static final String SORT_ORDER = "email_filter_string ASC";
    }

    public static final class Whitelist {

        /**
         * Cuts the text at the first escape sequence of the account (or of all accounts): what
         * follows it, a quote or a signature, is not spoken.
         */
        public static String apply(Context context, String account, String text) {
            if (StringUtils2.isEmpty(text)) {
                return text;
            }
            Cursor cursor = context.getContentResolver().query(EmailUris.CONTENT_URI,
                    new String[] {"email_filter_string", "acct"},
                    "is_blacklisting=? and is_calendar=? and is_escape=?", new String[] {"1", "0", "1"}, null);
            String result = text;
            try {
                while (cursor != null && cursor.moveToNext()) {
                    String sequence = cursor.getString(0);
                    String acct = cursor.getString(1);
                    if (StringUtils2.isEmpty(sequence)
                            || !(StringUtils2.isBlank(acct) || acct.trim().equalsIgnoreCase(account))) {
                        continue;
                    }
                    int at = result.indexOf(sequence);
                    if (at >= 0) {
                        result = result.substring(0, at);
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            return result;
        }
    }

    public EmailWhitelistProvider() {
        super("email_filters.db",
                "CREATE TABLE email_filters (_id INTEGER PRIMARY KEY AUTOINCREMENT, email_filter_string TEXT,"
                        + " acct TEXT, is_blacklisting INTEGER NOT NULL DEFAULT 0,"
                        + " is_calendar INTEGER NOT NULL DEFAULT 0, is_escape INTEGER NOT NULL DEFAULT 0)");
    }
}
