/*
 * Stand-in for the maker's downloads provider, which can't be had here: a small working
 * ContentProvider on SQLite. It stores the rows that insert gets (answering CONTENT_URI/<id>) and
 * answers query, update and delete with their selections. It transfers no files: its rows stay
 * pending.
 */
package com.g5e.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public final class DownloadsProvider extends ContentProvider {
    private static final String TABLE = "downloads";

    /** The provider's status code of a download that waits to start. */
    private static final int STATUS_PENDING = 190;

    private SQLiteOpenHelper m_Database;

    @Override
    public boolean onCreate() {
        m_Database = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, hint TEXT,"
                    + " destination INTEGER, title TEXT, description TEXT, visibility INTEGER,"
                    + " is_visible_in_downloads_ui INTEGER, notificationpackage TEXT, headers TEXT,"
                    + " mediaprovider_uri TEXT, mimetype TEXT, total_bytes INTEGER DEFAULT -1,"
                    + " current_bytes INTEGER DEFAULT 0, status INTEGER DEFAULT " + STATUS_PENDING + ","
                    + " lastmod INTEGER, _data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("lastmod", System.currentTimeMillis());
        long id = m_Database.getWritableDatabase().insert(TABLE, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return m_Database.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return m_Database.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return m_Database.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
