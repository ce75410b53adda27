/*
 * Static wrappers over two `SharedPreferences` files: config_preferences for settings and
 * message_prefs for saved messages. `setContext` must be called first, because every method opens
 * its file through the stored context. Each write uses `commit`, so it is stored before the method
 * returns. `putMessage` also keeps the message file at a bounded number of entries.
 */
package com.garlavo.jp.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlavo.jp.utils.DebugLog;

import java.util.Map;
import java.util.TreeMap;

/**
 *  缓存数据保存
 */
public class PrefsStore {

    private final static String TAG = PrefsStore.class.getSimpleName();
    /**
     * Shared by every method; stays null until `setContext` runs, and any call made before then
     * fails.
     */
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static Map getAllMessagePrefs() {
        SharedPreferences messagePrefs = appContext.getSharedPreferences("message_prefs", Context.MODE_PRIVATE);
        return messagePrefs.getAll();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    /**
     * Returns a boxed `Long` even though the stored value is a primitive long.
     */
    public static Long getLong(String key, long defValue) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }

    public static String getMessageString(String key, String defValue) {
        SharedPreferences prefs = appContext.getSharedPreferences("message_prefs", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // `commit` writes synchronously and blocks the calling thread until the file is stored.
        editor.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putMessage(String key, String value) {
        SharedPreferences prefs = appContext.getSharedPreferences("message_prefs", Context.MODE_PRIVATE);
        Map messages = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        if (messages != null) {
            // The size check runs before the new key is added. At 50 entries nothing is removed
            // and the file grows to 51. At 51 or more, one key is removed, so adding a new key
            // keeps the count at 51.
            if ((messages.size() > 0) && (messages.size() > 50)) {
                DebugLog.logInfo(TAG, "saved appinfo num over,delete the oldest item");
                // The key removed is the smallest in `String` order, which is not necessarily the
                // one written earliest.
                TreeMap sortedMessages = new TreeMap(messages);
                editor.remove((String) sortedMessages.firstKey());
            }
        }
        editor.putString(key, value);
        editor.commit();
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
