/*
 * Stand-in for the other mail apps' content providers (K-9 and Kaiten message providers, K-10's
 * message store, AquaMail's messages and accounts), which are other programs: it serves the rows
 * put into it, as the app's mail workers and account choosers query them. Any path under the
 * authority holds its own rows; a query answers them with the asked columns, filtered by a
 * "column=?" selection when there is one.
 */
package mailapps;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MailAppProvider extends ContentProvider {

    private final Map<String, List<ContentValues>> rows = new ConcurrentHashMap<String, List<ContentValues>>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> rowsOf(Uri uri) {
        String key = uri.getPath() == null ? "" : uri.getPath().replaceAll("/+$", "");
        List<ContentValues> list = rows.get(key);
        if (list == null) {
            list = new ArrayList<ContentValues>();
            rows.put(key, list);
        }
        return list;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> list = rowsOf(uri);
        list.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, list.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        List<ContentValues> list = rowsOf(uri);
        String[] columns = projection;
        if (columns == null) {
            List<String> all = new ArrayList<String>();
            for (ContentValues row : list) {
                for (String column : row.keySet()) {
                    if (!all.contains(column)) {
                        all.add(column);
                    }
                }
            }
            columns = all.toArray(new String[all.size()]);
        }
        String filterColumn = selection != null && selection.endsWith("=?")
                ? selection.substring(0, selection.length() - 2).trim() : null;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : list) {
            if (filterColumn != null && !String.valueOf(row.get(filterColumn)).equals(selectionArgs[0])) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = rowsOf(uri).size();
        rowsOf(uri).clear();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
