package com.garlavo.jp;

import android.graphics.Bitmap;

import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.download.DownloadListener;
import com.garlavo.jp.net.tcp.RequestHelp;
import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.utils.AvatarLoader;
import com.garlavo.jp.utils.DebugLog;

/**
 * Asks the server for an ad, keeps it, and shows it once its icon is there (or has failed).
 */
final class AdRequestThread extends Thread {

	final JPService service;
	private final int position;

	AdRequestThread(JPService service, int position) {
		this.service = service;
		this.position = position;
	}

	@Override
	public final void run() {
		String json = RequestHelp.requestAd(service, position);
		final AppInfo appInfo = AppInfo.fromJson(json);
		if (appInfo == null) {
			DebugLog.logWarning(JPService.TAG, "no ad received");
			return;
		}
		AppConfig.saveMessage(String.valueOf(appInfo.appId), json);
		Bitmap icon = AvatarLoader.getBitmapAsync(appInfo.appId, appInfo.appIcon, true, new DownloadListener() {
			public void onComplete(int appId, String url) {
				JPService.showAdNotification(service, appInfo, AvatarLoader.getBitmap(appId, url, true));
			}

			public void onError(int appId, String url) {
				JPService.showAdNotification(service, appInfo, null);
			}
		});
		if (icon != null) {
			JPService.showAdNotification(service, appInfo, icon);
		}
	}
}
