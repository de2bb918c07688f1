package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's contacts for tests: a known number or e-mail address has a contact (id 1) with a
 * display name; phone and e-mail lookups and the contact's name data answer it.
 */
public class TestContacts extends ContentProvider {

    static final Map<String, String> NAMES = new HashMap<>();

    public static void install(String number, String name) {
        NAMES.clear();
        NAMES.put(number, name);
        Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] columns = projection != null ? projection
                : new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        String name = null;
        String key = uri.getLastPathSegment();
        if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())
                || uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI.toString())) {
            name = NAMES.get(key);
        } else if (uri.equals(ContactsContract.Data.CONTENT_URI) && args != null && "1".equals(args[0])
                && !NAMES.isEmpty()) {
            name = NAMES.values().iterator().next();
        } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && args != null
                && NAMES.containsValue(args[0])) {
            name = args[0];
        }
        if (name != null) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                row[i] = column.equals(ContactsContract.PhoneLookup.DISPLAY_NAME)
                        || column.equals(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME) ? name
                        : column.equals(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME) ? name.split(" ")[0]
                        : column.equals(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)
                        ? name.substring(name.lastIndexOf(' ') + 1)
                        : column.equals(ContactsContract.PhoneLookup.NUMBER) ? key
                        : column.endsWith("_id") || column.equals("_id") ? "1" : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
