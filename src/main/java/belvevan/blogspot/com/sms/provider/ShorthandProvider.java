package belvevan.blogspot.com.sms.provider;

import android.content.Context;

import java.util.List;

import belvevan.blogspot.com.db.TableProvider;
import unnamed.AccessFilterContract;
import unnamed.FilterRule;
import unnamed.ShorthandContract;

/**
 * The shorthand words (ecid_shorthand: a word in title, what it stands for in note) and the
 * notification drop filters (ecid_access_filter: the text in note).
 */
public class ShorthandProvider extends TableProvider {

    public ShorthandProvider() {
        super("shorthand.db",
                "CREATE TABLE ecid_shorthand (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, note TEXT,"
                        + " case_sensitive INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE ecid_access_filter (_id INTEGER PRIMARY KEY AUTOINCREMENT, note TEXT,"
                        + " case_sensitive INTEGER NOT NULL DEFAULT 0)");
    }

    /** Each shorthand as a rule: pattern is the word, label what is said for it. */
    public static List<FilterRule> getShorthands(Context context) {
        return readRules(context.getContentResolver().query(ShorthandContract.ShorthandTable.CONTENT_URI,
                new String[] {"title", "note", "case_sensitive"}, null, null,
                ShorthandContract.ShorthandTable.SORT_ORDER), true);
    }

    /** Each drop filter as a rule whose pattern is the text that drops a notification. */
    public static List<FilterRule> getFilterRules(Context context) {
        return readRules(context.getContentResolver().query(AccessFilterContract.AccessFilterTable.CONTENT_URI,
                new String[] {"note", "case_sensitive"}, null, null,
                AccessFilterContract.AccessFilterTable.SORT_ORDER), false);
    }
}
