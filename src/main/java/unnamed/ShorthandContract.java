/*
 * Names the shorthand table's content URI and its ascending sort by title; column names come from
 * BaseColumns.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public class ShorthandContract {
    public static class ShorthandTable implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://belvevan.blogspot.com.sms.shorthand/ecid_shorthand");

        public static final String SORT_ORDER = String.format("%s ASC", "title");
    }
}
