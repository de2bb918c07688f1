package belvevan.blogspot.com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * What has been spoken already, to speak nothing twice: one row per account (_acct), kind of
 * message (_type) and message key (_key), with the time it was seen (_timestamp).
 */
public class SimpleCacheProvider extends TableProvider {

    public static final class Cache {
        public static final Uri CONTENT_URI =
                Uri.parse("content://belvevan.blogspot.com.db.SimpleCacheProvider/cache");

        /** Trims the key and, unless the caller sets one, makes entries of the last day count. */
        public static void prepare(ContentValues values) {
            String key = values.getAsString("_key");
            values.put("_key", key == null ? "" : key.trim());
            if (!values.containsKey("_timestamp")) {
                values.put("_timestamp", System.currentTimeMillis() - 24L * 60 * 60 * 1000);
            }
        }

        /**
         * True when the entry was seen after the cut-off time in values' _timestamp. Entries older
         * than that are dropped, and values' _timestamp becomes now, ready to be inserted.
         */
        public static synchronized boolean exists(Context context, ContentValues values) {
            String cutoff = String.valueOf(values.getAsLong("_timestamp"));
            context.getContentResolver().delete(CONTENT_URI, "_timestamp<?", new String[] {cutoff});
            Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[] {"_id"},
                    "_acct=? and _type=? and _key=?",
                    new String[] {values.getAsString("_acct"), values.getAsString("_type"), values.getAsString("_key")},
                    null);
            try {
                values.put("_timestamp", System.currentTimeMillis());
                return cursor != null && cursor.moveToFirst();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }

    public SimpleCacheProvider() {
        super("cache.db",
                "CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, _acct TEXT, _type INTEGER,"
                        + " _key TEXT, _timestamp INTEGER)");
    }
}
