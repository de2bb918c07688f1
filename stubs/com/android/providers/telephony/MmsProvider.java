/*
 * Stand-in for the phone's MMS store (the telephony provider, authority "mms"), which is part of
 * the phone and not of this app: it keeps messages (content://mms), their addresses
 * (content://mms/ID/addr) and parts (content://mms/ID/part) in an SQLite database of its own,
 * with the columns that the app's MMS scan reads. Tests and runs register it for "mms".
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class MmsProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                        + " msg_box INTEGER, read INTEGER DEFAULT 0, m_type INTEGER, sub TEXT)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, address TEXT,"
                        + " type INTEGER)");
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, ct TEXT, text TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** content://mms, content://mms/ID, content://mms/ID/addr or content://mms/ID/part. */
    private static String table(List<String> path) {
        return path.size() == 2 ? path.get(1) : "pdu";
    }

    private static String where(List<String> path, String selection) {
        String own = path.size() == 1 ? "_id=?" : path.size() == 2 ? ("addr".equals(path.get(1)) ? "msg_id=?" : "mid=?") : null;
        if (own == null) {
            return selection;
        }
        return selection == null ? own : own + " AND (" + selection + ")";
    }

    private static String[] args(List<String> path, String[] selectionArgs) {
        if (path.isEmpty()) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = path.get(0);
        for (int i = 0; i < count; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        return helper.getReadableDatabase().query(table(path), projection, where(path, selection),
                args(path, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        ContentValues row = new ContentValues(values);
        if (path.size() == 2) {
            row.put("addr".equals(path.get(1)) ? "msg_id" : "mid", path.get(0));
        }
        long id = helper.getWritableDatabase().insert(table(path), null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        return helper.getWritableDatabase().delete(table(path), where(path, selection), args(path, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        return helper.getWritableDatabase().update(table(path), values, where(path, selection), args(path, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
