/*
 * Single shared access point for the download_info table, with every row addressed by its
 * file_url. Each instance method is synchronized, opens the database, performs one insert, update,
 * query or delete, and closes it again in `finally`. Errors are printed and swallowed, never
 * passed to the caller. `getInstance` must run first, since it creates the helper that every other
 * method uses.
 */
package com.garlavo.jp.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlavo.jp.download.DownloadInfo;
import com.garlavo.jp.utils.DebugLog;

/**
 * 图片下载数据库操作
 */
public class DownloadDao {

    private final static String TAG = DownloadDao.class.getSimpleName();
    private static DownloadDao instance = null;
    private static DownloadDBHelper dbHelper = null;

    /**
     * Only the first call's context is used to build the helper; contexts passed later are
     * ignored.
     */
    public static synchronized DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao();
            dbHelper = new DownloadDBHelper(context);
        }
        return instance;
    }


    /**
     * close database
     */
    public static void closeHelper() {
        // Does nothing if `getInstance` has never been called.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * 插入下载文件
     */
    public final synchronized void insert(DownloadInfo info) {
        // The database is opened per call and closed in `finally`. Synchronizing on the single
        // instance stops one method closing it while another is still using it.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cValues = new ContentValues();
            cValues.put("app_id", info.getAppId());
            cValues.put("file_name", info.getAppName());
            cValues.put("file_url", info.getUrl());
            cValues.put("file_path", info.getPath());
            cValues.put("file_size", info.getSize());
            cValues.put("file_state", info.getState());
            cValues.put("file_complete", info.getCompleted());
            // Insert does not check for an existing row with the same URL; callers can use
            // `isAbsent` first to avoid duplicates.
            db.insert("download_info", null, cValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 更新下载进度
     */
    public final synchronized void updateComplete(String fileUrl, int completeSize) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cValues = new ContentValues();
            cValues.put("file_complete", completeSize);
            // Updates every row with this URL; when none match, nothing changes and no error is
            // raised.
            db.update("download_info", cValues, "file_url = ?", new String[]{fileUrl});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * check download info exist
     *
     * @return true if no record exists for the url
     */
    public final synchronized boolean isAbsent(String url) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery("select count(*)  from " + "download_info" + " where file_url=?", new String[]{url});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // If the query throws, count stays 0 and the method reports the URL as absent.
        return count == 0;
    }

    /**
     * 按URL查询下载信息
     */
    public final synchronized DownloadInfo queryByUrl(String url) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        // An empty `DownloadInfo` is returned when no row matches, so the result is never null.
        DownloadInfo info = new DownloadInfo();
        try {
            cursor = db.query("download_info", null, "file_url = ?", new String[]{url},
                    null, null, null);
            // If several rows share the URL, the fields of the last row read win.
            while (cursor.moveToNext()) {
                info.setAppId(cursor.getInt((cursor.getColumnIndex("app_id"))));
                info.setAppName(cursor.getString((cursor.getColumnIndex("file_name"))));
                info.setUrl(cursor.getString((cursor.getColumnIndex("file_url"))));
                info.setPath(cursor.getString((cursor.getColumnIndex("file_path"))));
                info.setSize(cursor.getInt((cursor.getColumnIndex("file_size"))));
                info.setState(cursor.getInt(cursor.getColumnIndex("file_state")));
                info.setCompleted(cursor.getInt(cursor.getColumnIndex("file_complete")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return info;
    }

    /**
     * 更新文件状态
     */
    public final synchronized void updateState(String url, int state) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cValues = new ContentValues();
            cValues.put("file_state", state);
            // Sets the state on every row whose URL matches.
            db.update("download_info", cValues, "file_url = ?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * delete a download info by url
     */
    public final synchronized void deleteByUrl(String url) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            DebugLog.logDebug(TAG, "remove download info from db !!!");
            // Removes all rows with this URL, so a later `queryByUrl` returns an empty
            // `DownloadInfo`.
            db.delete("download_info", "file_url = ?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
