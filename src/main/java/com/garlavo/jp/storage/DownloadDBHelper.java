/*
 * Creates and versions the download.db database, which holds a single download_info table for
 * tracking file downloads. Each row stores a file's app id, name, URL, path, total size, bytes
 * written and state. `DownloadDao` looks rows up by URL. An upgrade drops and recreates the table,
 * so all saved progress is lost.
 */
package com.garlavo.jp.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作辅助类
 */
public class DownloadDBHelper extends SQLiteOpenHelper {

    public static String DATABASE_NAME = "download.db";

    /**
     * Raising this value makes `onUpgrade` run on existing installs, which erases every stored
     * download row.
     */
    private static int DATABASE_VERSION = 1;

    public DownloadDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The file_complete column holds the bytes written so far, which `DownloadThread` updates
        // after each chunk.
        String sql = "CREATE TABLE download_info ("
                + "_id INTEGER NOT NULL PRIMARY KEY,"
                + "app_id INTEGER,"
                + "file_name TEXT,"
                + "file_url TEXT,"
                + "file_path TEXT,"
                + "file_size INTEGER,"
                + "file_complete INTEGER,"
                + "file_state INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS download_info";
        db.execSQL(sql);
        onCreate(db);
    }
}
