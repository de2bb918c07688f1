package belvevan.blogspot.com.db;

import android.net.Uri;

/**
 * The language each contact's messages are spoken in.
 */
public class BabelProvider extends TableProvider {

    public static final class BabelUris {
        public static final Uri CONTENT_URI =
                Uri.parse("content://belvevan.blogspot.com.db.BabelProvider/babel");
        public static final String SORT_ORDER = "contact_name ASC";
    }

    public BabelProvider() {
        super("babel.db",
                "CREATE TABLE babel (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_language TEXT,"
                        + " contact_name TEXT, contact_uri TEXT)");
    }
}
