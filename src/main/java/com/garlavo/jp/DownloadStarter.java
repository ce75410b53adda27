package com.garlavo.jp;

import com.garlavo.jp.data.AppConstant;
import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.download.ApkDownloader;
import com.garlavo.jp.utils.AppUtils;
import com.garlavo.jp.utils.NotificationHelper;

import java.io.File;

/**
 * Starts an app's APK download in the background; needKeep keeps the bytes of an earlier try.
 */
final class DownloadStarter extends Thread {

	final JPService service;
	private final AppInfo appInfo;
	private final boolean showToast;
	private final boolean needKeep;

	DownloadStarter(JPService service, AppInfo appInfo, boolean showToast, boolean needKeep) {
		this.service = service;
		this.appInfo = appInfo;
		this.showToast = showToast;
		this.needKeep = needKeep;
	}

	@Override
	public final void run() {
		String tempPath = AppConstant.getTempFilePath(appInfo.appId, appInfo.url);
		if (!needKeep) {
			new File(tempPath).delete();
		}
		ApkDownloader apkDownloader = new ApkDownloader(service, service.handler, appInfo, tempPath);
		JPService.downloaders.put(appInfo.url, apkDownloader);
		service.handler.post(new Runnable() {
			public void run() {
				if (showToast) {
					AppUtils.showToast(service, "开始下载 " + appInfo.appName);
				}
				NotificationHelper.showNotification(service,
						NotificationHelper.createDownloadNotification(service, appInfo), appInfo.appId, 2);
			}
		});
		if (apkDownloader.prepareDownload()) {
			apkDownloader.startDownload();
		}
	}
}
