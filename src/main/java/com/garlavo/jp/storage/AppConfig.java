/*
 * Named settings read and written through `PrefsStore`, most of them in the config_preferences
 * file, plus pass-throughs to the separate message store. `PrefsStore.setContext` must run before
 * any method here, since every accessor goes through its stored context. Defaults apply whenever a
 * key has never been written. The daily display counters and the stored date are kept here, and
 * callers combine them to enforce a per-day limit.
 */
package com.garlavo.jp.storage;

import android.util.DisplayMetrics;

import java.util.Map;

/**
 * 配置相关的读取和操作
 */
public final class AppConfig extends PrefsStore {

    public static String getPushChannel() {
        // Returns the empty string when no channel has been saved.
        return getString("push_channel", "");
    }

    public static void setPushChannel(String channel) {
        putString("push_channel", channel);
    }

    public static int getPushThemeColor() {
        return getInt("push_theme_color_0x", 0x00DC9E36);
    }


    public static void setScreenWidth(int screenWidth) {
        putInt("screen_width", screenWidth);
    }

    public static void setScreenHeight(int screenHeight) {
        putInt("screen_height", screenHeight);
    }


    public static void setDensityDpi(int densityDpi) {
        putInt("density_dpi", densityDpi);
    }

    public static int getScreenWidth() {
        // Width and height default to 0 when never stored, so 0 means the size was never recorded.
        return getInt("screen_width", 0);
    }

    public static int getScreenHeight() {
        return getInt("screen_height", 0);
    }

    public static int getDensityDpi() {
        // Falls back to `DisplayMetrics.DENSITY_HIGH` when no density has been saved.
        return getInt("density_dpi", DisplayMetrics.DENSITY_HIGH);
    }

    public static void setAppKey(String appKey) {
        putString("app_key", appKey);
    }

    public static String getAppKey() {
        return getString("app_key", "");
    }

    public static void saveMessage(String key, String message) {
        // Goes to the message_prefs file, whose entry count `PrefsStore.putMessage` keeps bounded.
        putMessage(key, message);
    }

    /**
     * 获取用户ID
     */
    public final static int getUid() {
        return getInt("uid", 0);
    }

    /**
     * 设置用户ID
     */
    public final static void setUid(int uid) {
        putInt("uid", uid);
    }

    /**
     * 获取imei
     */
    public final static String getImei() {
        return getString("phone_imei", "");
    }

    /**
     * 设置imei
     */
    public final static void setImei(String imei) {
        putString("phone_imei", imei);
    }

    /**
     * 获取重发文件路径
     */
    public final static String getResendFilePath() {
        return getString("resend_file_path", "");
    }

    /**
     * 设置重发文件路径
     */
    public final static void setResendFilePath(String filePath) {
        putString("resend_file_path", filePath);
    }

    /**
     * 获取间隔时间
     */
    public final static int getIntervalTime() {
        // Defaults to 3600 * 1000 = 3,600,000 ms when unset.
        return getInt("interval_time", 3600 * 1000);
    }

    /**
     * 设置间隔时间
     */
    public final static void setIntervalTime(int intervalTime) {
        putInt("interval_time", intervalTime);
    }

    /**
     * 设置每日展示条数限制
     */
    public final static void setDailyShowCount(int dailyShowCount) {
        // A value of 0 or less turns the daily limit off; see `isDailyLimitReached`.
        putInt("daily_show_count", dailyShowCount);
    }

    /**
     * 获取测试模式开关
     */
    public final static boolean isTestMode() {
        return getBoolean("test_mode", false);
    }

    /**
     * 设置测试模式开关, 默认不打开
     */
    public final static void enableTestMode() {
        // Only ever writes true; nothing in this class sets the flag back to false.
        putBoolean("test_mode", true);
    }

    /**
     * 获取定时模式开关
     */
    public final static boolean isTimingMode() {
        // Unlike the other flags, timing mode defaults to on.
        return getBoolean("timing_mode", true);
    }

    /**
     * 设置定时模式开关
     */
    public final static void setTimingMode(boolean timingMode) {
        putBoolean("timing_mode", timingMode);
    }

    /**
     * 获取imsi
     */
    public final static String getImsi() {
        return getString("phone_imsi", "");
    }

    /**
     * 设置imsi
     */
    public final static void setImsi(String imsi) {
        putString("phone_imsi", imsi);
    }

    /**
     * 获取用户今日是否超过了日显示限制
     */
    public final static boolean isDailyLimitReached() {
        boolean hasLimit = getInt("daily_show_count", 0) > 0;
        // With a count of 5, showing 4 gives false and showing 5 gives true; with a count of 0 the
        // result is always false.
        return hasLimit && getInt("daily_showed_num", 0) >= getInt("daily_show_count", 0);
    }

    /**
     * 获取上次记录的日期，并将其更新为当前时间
     */
    public final static long getTodayDate() {
        // On the very first call the default is the current time, so it returns now. Each call
        // then stores the current time, so the next call returns the time of this one.
        long recordDate = getLong("today_date", System.currentTimeMillis());
        putLong("today_date", System.currentTimeMillis());
        return recordDate;
    }

    /**
     * True sets the shown counter to 0; false adds one to the stored value, which starts from 0.
     */
    public final static void updateDailyShowed(boolean isReset) {
        if (isReset) {
            putInt("daily_showed_num", 0);
        } else {
            int showed = getInt("daily_showed_num", 0);
            showed += 1;
            putInt("daily_showed_num", showed);
        }
    }

    /**
     * 获取用户行为数据
     */
    public final static String getUserActionInfo() {
        return getString("user_action_info", "");
    }

    /**
     * 设置用户行为数据
     */
    public final static void setUserActionInfo(String actionInfo) {
        putString("user_action_info", actionInfo);
    }

    /**
     * 获取系统定时器设置开关状态
     */
    public final static boolean isTimerStatus() {
        return getBoolean("timer_status", false);
    }

    /**
     * 设置系统定时器开关
     */
    public final static void setTimerStatus(boolean status) {
        putBoolean("timer_status", status);
    }

    /**
     * 获取用户安装状态开关状态
     */
    public final static boolean isInitInstalled() {
        return getBoolean("IS_INIT_INSTALL", false);
    }

    /**
     * 设置用户安装状态
     */
    public final static void markInitInstalled() {
        putBoolean("IS_INIT_INSTALL", true);
    }

    /**
     * 设置APP包名
     */
    public final static void setAppPackageName(String packageName) {
        putString("app_package_name", packageName);
    }

    public final static String getMessage(String key) {
        // Reads from the message file, returning the empty string when the key is absent.
        return getMessageString(key, "");
    }

    public final static Map getAllMessages() {
        // Returns every entry in the message file as a raw `Map`.
        return getAllMessagePrefs();
    }

}
