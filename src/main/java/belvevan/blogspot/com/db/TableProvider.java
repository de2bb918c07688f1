package belvevan.blogspot.com.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import unnamed.FilterRule;

/**
 * A content provider over one SQLite file: content://authority/table for the rows of a table,
 * content://authority/table/# for one row.
 */
public abstract class TableProvider extends ContentProvider {

    private final String databaseName;
    private final String[] createStatements;
    private SQLiteOpenHelper helper;

    /**
     * @param createStatements one CREATE TABLE statement per table the provider serves
     */
    protected TableProvider(String databaseName, String... createStatements) {
        this.databaseName = databaseName;
        this.createStatements = createStatements;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : createStatements) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        if (uri.getPathSegments().isEmpty()) {
            throw new IllegalArgumentException("No table in " + uri);
        }
        return uri.getPathSegments().get(0);
    }

    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    /** Adds "_id = ?" for a row URI to the caller's selection. */
    private static String selection(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        String byId = BaseColumns._ID + " = ?";
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    /** The row's id first, for the "_id = ?" that selection() puts first. */
    private static String[] arguments(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection,
                selection(uri, selection), arguments(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return (!isRow(uri) ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + uri.getAuthority() + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection(uri, selection), arguments(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection(uri, selection),
                arguments(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * The rows as rules, the cursor closed after: the pattern in column 0, then (withLabel) the
     * label, then the case flag.
     */
    protected static List<FilterRule> readRules(Cursor cursor, boolean withLabel) {
        List<FilterRule> rules = new ArrayList<FilterRule>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                FilterRule rule = new FilterRule();
                rule.pattern = cursor.isNull(0) ? "" : cursor.getString(0);
                if (withLabel) {
                    rule.label = cursor.isNull(1) ? "" : cursor.getString(1);
                }
                rule.caseSensitive = cursor.getInt(withLabel ? 2 : 1) == 1;
                rules.add(rule);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return rules;
    }
}
