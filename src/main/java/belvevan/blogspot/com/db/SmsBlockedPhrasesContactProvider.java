package belvevan.blogspot.com.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import unnamed.StringUtils2;

/**
 * Phrases that keep an SMS from being spoken.
 */
public class SmsBlockedPhrasesContactProvider extends TableProvider {

    public static final class BlockedPhrases {
        public static final Uri CONTENT_URI =
                Uri.parse("content://belvevan.blogspot.com.db.SmsBlockedPhrasesContactProvider/blocked_phrases");

        /** True when the text holds one of the phrases, whatever its case. */
        public static boolean containsBlockedPhrase(Context context, String text) {
            if (StringUtils2.isEmpty(text)) {
                return false;
            }
            String lower = text.toLowerCase();
            Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[] {"phrase"},
                    null, null, null);
            try {
                while (cursor != null && cursor.moveToNext()) {
                    String phrase = cursor.getString(0);
                    if (!StringUtils2.isBlank(phrase) && lower.contains(phrase.trim().toLowerCase())) {
                        return true;
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            return false;
        }
    }

    public SmsBlockedPhrasesContactProvider() {
        super("blocked_phrases.db",
                "CREATE TABLE blocked_phrases (_id INTEGER PRIMARY KEY AUTOINCREMENT, phrase TEXT)");
    }
}
