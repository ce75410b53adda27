package com.garlavo.jp.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.garlavo.jp.JPService;
import com.garlavo.jp.data.AppConstant;
import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.ui.AdsDetailActivity;

/**
 * The SDK's notifications; each app's notification has the app id as its id.
 */
public final class NotificationHelper {

	/** type: 1 an ad, 2 a download. */
	public static void showNotification(Context context, Notification notification, int appId, int type) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(appId, notification);
	}

	public static void cancelNotification(Context context, int appId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(appId);
	}

	/** Opens AdsDetailActivity with the ad and, when given, the recommended app ids. */
	public static Notification createAdNotification(Context context, AppInfo appInfo, Bitmap icon, boolean alert,
			int[] appIds) {
		Intent intent = new Intent(context, AdsDetailActivity.class);
		intent.putExtra("APPINFO", appInfo);
		if (appIds != null) {
			intent.putExtra("APPIDS", appIds);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, appInfo.appId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_notify_more;
		notification.when = System.currentTimeMillis();
		notification.largeIcon = icon;
		notification.flags = appInfo.displayType == 2 ? Notification.FLAG_NO_CLEAR : Notification.FLAG_AUTO_CANCEL;
		if (alert) {
			notification.tickerText = appInfo.appTitle;
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		} else {
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		}
		notification.setLatestEventInfo(context, appInfo.appName, appInfo.appTitle, contentIntent);
		return notification;
	}

	/** Posts the ad's notification again, quietly, carrying the recommended app ids. */
	public static void noticeRecommendAppList(Context context, AppInfo appInfo, int[] appIds) {
		Bitmap icon = AvatarLoader.getBitmap(appInfo.appId, appInfo.appIcon, true);
		showNotification(context, createAdNotification(context, appInfo, icon, false, appIds), appInfo.appId, 1);
	}

	public static Notification createDownloadNotification(Context context, AppInfo appInfo) {
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.when = System.currentTimeMillis();
		notification.tickerText = appInfo.appName;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(context, appInfo.appName, "应用下载中...", getContentIntent(context, appInfo));
		return notification;
	}

	/** Tapping a download's notification starts JPService to go on with it. */
	public static PendingIntent getContentIntent(Context context, AppInfo appInfo) {
		Intent intent = new Intent(context, JPService.class);
		intent.putExtra(JPService.PARAM_START_TYPE, JPService.START_TYPE_CLICK_DOWN_NOTI);
		intent.putExtra("APPINFO", appInfo);
		return PendingIntent.getService(context, appInfo.appId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** Posts "download complete", whose tap installs the app's finished APK, and opens the installer. */
	public static void notifyDownloadComplete(Context context, AppInfo appInfo) {
		Notification notification = new Notification();
		String filePath = AppConstant.getFilePath(appInfo.appId, appInfo.url);
		PendingIntent intent = buildPendingIntent(context, filePath, appInfo.appId);
		if (appInfo.displayType == 2) {
			notification.flags = Notification.FLAG_NO_CLEAR;
		}
		notification.when = System.currentTimeMillis();
		notification.tickerText = "下载完成";
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.contentIntent = intent;
		notification.setLatestEventInfo(context, appInfo.appName, "下载完成，请点击安装!", intent);
		showNotification(context, notification, appInfo.appId, 2);
		AppUtils.installApk(context, filePath);
	}

	/** Installs the APK. */
	public static PendingIntent buildPendingIntent(Context context, String apkPath, int appId) {
		return PendingIntent.getActivity(context, appId, AppUtils.createInstallIntent(apkPath),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
