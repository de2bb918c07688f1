package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.locks.ReentrantLock;

/**
 * What the MMS scan needs around it: the MMS store's address, its column reading, and the cache
 * that the scan hands each new text message to.
 */
public abstract class MmsCacheBase {

    /** Held for a whole scan, so two scans never hand on the same message. */
    public static final ReentrantLock cacheLock = new ReentrantLock();

    /** The phone's MMS store. */
    public static final Uri mmsUri = Uri.parse("content://mms");

    public final Context context;

    public MmsCacheBase(Context context) {
        this.context = context;
    }

    /** Takes a new text message (its thread, id, sender and text) unless it was seen before. */
    public abstract void cacheMessage(long threadId, long msgId, String addr, String body);

    public abstract void logError(String message, Throwable throwable);

    public abstract void logInfo(String message);

    /** The column's value as text, or null when the column is missing. */
    public static String getColumnValue(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public static boolean isEmpty(String s) {
        return StringUtils2.isBlank(s);
    }

    /** The sender as a number: a "+15550100/TYPE=PLMN" address loses its type suffix. */
    public static String formatAddress(String address) {
        if (address == null) {
            return "";
        }
        int slash = address.indexOf('/');
        return (slash < 0 ? address : address.substring(0, slash)).trim();
    }
}
