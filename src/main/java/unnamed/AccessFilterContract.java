/*
 * Names the content URI of the filter table, which shares the shorthand provider's authority, and
 * its ascending sort by note.
 */
package unnamed;

import android.net.Uri;

public final class AccessFilterContract extends ShorthandContract {
    public static final class AccessFilterTable extends ShorthandContract.ShorthandTable {
        public static final Uri CONTENT_URI = Uri.parse("content://belvevan.blogspot.com.sms.shorthand/ecid_access_filter");
        public static final String SORT_ORDER = String.format("%s ASC", "note");
    }
}
