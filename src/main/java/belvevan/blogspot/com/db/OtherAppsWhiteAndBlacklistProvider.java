package belvevan.blogspot.com.db;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import unnamed.FilterRule;

/**
 * Per app white and black lists of notification texts.
 */
public class OtherAppsWhiteAndBlacklistProvider extends TableProvider {

    public static final class Lists {
        public static final Uri CONTENT_URI =
                Uri.parse("content://belvevan.blogspot.com.db.OtherAppsWhiteAndBlacklistProvider/app_lists");

        /** The app's black list (black = true) or white list rules. */
        public static List<FilterRule> getRules(Context context, String packageName, boolean black) {
            return readRules(context.getContentResolver().query(CONTENT_URI,
                    new String[] {"pattern", "case_sensitive"}, "package=? and is_blacklisting=?",
                    new String[] {packageName, black ? "1" : "0"}, null), false);
        }
    }

    public OtherAppsWhiteAndBlacklistProvider() {
        super("app_lists.db",
                "CREATE TABLE app_lists (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, pattern TEXT,"
                        + " case_sensitive INTEGER NOT NULL DEFAULT 0, is_blacklisting INTEGER NOT NULL DEFAULT 0)");
    }
}
