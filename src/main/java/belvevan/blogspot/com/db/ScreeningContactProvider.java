package belvevan.blogspot.com.db;

import android.net.Uri;

/**
 * Screened contacts: numbers on the black or white list of calls (contact_type) or SMS, and
 * whether a call from them mutes the ringer.
 */
public class ScreeningContactProvider extends TableProvider {

    public static final class ContactUris {
        public static final Uri CONTENT_URI =
                Uri.parse("content://belvevan.blogspot.com.db.ScreeningContactProvider/screened_contacts");
        public static final String SORT_ORDER = "contact_display_name ASC";
    }

    public ScreeningContactProvider() {
        super("screened_contacts.db",
                "CREATE TABLE screened_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_type TEXT,"
                        + " contact_display_name TEXT, contact_number TEXT,"
                        + " mute_ringer INTEGER NOT NULL DEFAULT 0, is_blacklisting INTEGER NOT NULL DEFAULT 1)");
    }
}
