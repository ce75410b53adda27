package com.garlavo.jp;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;

import com.garlavo.jp.data.AppConstant;
import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.download.ApkDownloader;
import com.garlavo.jp.download.PictureManager;
import com.garlavo.jp.storage.DownloadDao;
import com.garlavo.jp.utils.AppUtils;
import com.garlavo.jp.utils.NotificationHelper;

import java.io.File;

/**
 * JPService's handler: download requests, progress and errors.
 */
final class ServiceHandler extends Handler {

	final JPService service;

	ServiceHandler(JPService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 4:
			// the ad's notification gives way to the download's
			NotificationHelper.cancelNotification(service, message.arg1);
			break;
		case 10008:
			AppUtils.showToast(service, "未检测到存储卡，无法下载");
			break;
		case 10019: {
			// a record without its file: start again from nothing
			AppInfo appInfo = (AppInfo) message.obj;
			JPService.clearDownload(service, appInfo.url, true);
			DownloadDao.getInstance(service).deleteByUrl(appInfo.url);
			service.startDownload(appInfo, true);
			break;
		}
		case 10017: {
			AppInfo appInfo = (AppInfo) message.obj;
			if (message.arg1 < 100) {
				showDownloadState(appInfo, android.R.drawable.stat_sys_download, "已下载 " + message.arg1 + "%");
				break;
			}
			ApkDownloader apkDownloader = (ApkDownloader) JPService.downloaders.get(appInfo.url);
			if (apkDownloader == null) {
				// a second 100 % of a download that is already finished
				break;
			}
			apkDownloader.finish();
			JPService.clearDownload(service, appInfo.url, false);
			new File(AppConstant.getTempFilePath(appInfo.appId, appInfo.url))
					.renameTo(new File(AppConstant.getFilePath(appInfo.appId, appInfo.url)));
			NotificationHelper.notifyDownloadComplete(service, appInfo);
			break;
		}
		case 10013: {
			// ApkDownloader retries without limit: stop it here, keeping its record to resume from
			AppInfo appInfo = (AppInfo) message.obj;
			if (message.arg1 > PictureManager.RETRY_TIMES) {
				JPService.clearDownload(service, appInfo.url, false);
				showDownloadState(appInfo, android.R.drawable.ic_dialog_alert, "下载失败，点击重试");
			}
			break;
		}
		case 10023: {
			// the server can't serve the range asked for: drop the download and its record
			AppInfo appInfo = (AppInfo) message.obj;
			JPService.clearDownload(service, appInfo.url, true);
			DownloadDao.getInstance(service).deleteByUrl(appInfo.url);
			NotificationHelper.cancelNotification(service, appInfo.appId);
			break;
		}
		default:
			break;
		}
	}

	private void showDownloadState(AppInfo appInfo, int icon, String text) {
		Notification notification = NotificationHelper.createDownloadNotification(service, appInfo);
		notification.icon = icon;
		notification.setLatestEventInfo(service, appInfo.appName, text,
				NotificationHelper.getContentIntent(service, appInfo));
		NotificationHelper.showNotification(service, notification, appInfo.appId, 2);
	}
}
