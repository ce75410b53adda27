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
    private static Context appContext;

    /**
     * Every method below calls appContext, so this must run first; until then each call throws a
     * NullPointerException.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    public static Map getAllMessagePrefs() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        SharedPreferences messagePrefs = appContext.getSharedPreferences("message_prefs", 0);
        return messagePrefs.getAll();
    }

    public static boolean getBoolean2(String paramString, boolean paramBoolean) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", 0);
        return prefs.getBoolean(paramString, paramBoolean);
    }

    public static int getInt2(String paramString, int paramInt) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", 0);
        return prefs.getInt(paramString, paramInt);
    }

    /**
     * Returns a boxed Long. Unboxing into long works because a default is always supplied.
     */
    public static Long getLong2(String paramString, long paramLong) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", 0);
        return prefs.getLong(paramString, paramLong);
    }

    public static String getMessageString(String paramString1, String paramString2) {
        SharedPreferences prefs = appContext.getSharedPreferences("message_prefs", 0);
        return prefs.getString(paramString1, paramString2);
    }

    public static String getString2(String paramString1, String paramString2) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", 0);
        return prefs.getString(paramString1, paramString2);
    }

    public static void putBoolean(String paramString, boolean paramBoolean) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(paramString, paramBoolean);
        // commit writes synchronously and blocks the caller until the file is written.
        editor.commit();
    }

    public static void putInt(String paramString, int paramInt) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(paramString, paramInt);
        editor.commit();
    }

    public static void putLong(String paramString, long paramLong) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(paramString, paramLong);
        editor.commit();
    }

    public static void putMessage(String paramString1, String paramString2) {
        SharedPreferences prefs = appContext.getSharedPreferences("message_prefs", 0);
        Map localMap = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        if (localMap != null) {
            // Trimming happens only when more than 50 entries exist before the put. At 50 the put
            // makes 51, and each later new key removes one first, so the count stays at 51.
            if ((localMap.size() > 0) && (localMap.size() > 50)) {
                DebugLog.logInfo(TAG, "saved appinfo num over,delete the oldest item");
                // Removes the key that sorts first in natural String order, which is the oldest
                // only if keys sort by age.
                TreeMap localTreeMap = new TreeMap(localMap);
                editor.remove((String) localTreeMap.firstKey());
            }
        }
        editor.putString(paramString1, paramString2);
        editor.commit();
    }

    public static void putString(String paramString1, String paramString2) {
        SharedPreferences prefs = appContext.getSharedPreferences("config_preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(paramString1, paramString2);
        editor.commit();
    }
}
