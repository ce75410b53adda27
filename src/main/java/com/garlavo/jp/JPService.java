package com.garlavo.jp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.garlavo.jp.data.AppConstant;
import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.download.ApkDownloader;
import com.garlavo.jp.download.DownloadInfo;
import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.storage.DownloadDao;
import com.garlavo.jp.net.tcp.RequestHelp;
import com.garlavo.jp.utils.AppUtils;
import com.garlavo.jp.utils.AvatarLoader;
import com.garlavo.jp.utils.DebugLog;
import com.garlavo.jp.utils.NotificationHelper;
import com.garlavo.jp.utils.TimerHelper;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JPService extends Service {

	public static final String PARAM_START_TYPE = "start_type";
	public static final int START_TYPE_BOOT_COMPLETE = 1;
	public static final int START_TYPE_DOWNLOAD_APP = 2;
	public static final int START_TYPE_RECEIVE_AD = 3;
	public static final int START_TYPE_CLICK_DOWN_NOTI = 4;
	public static final int START_TYPE_NETWORK_CHANGED = 5;
	static final String TAG = JPService.class.getCanonicalName();
	public static boolean mNetWorkIsRunning = false;

	public static Map downloaders = new HashMap();
	Map notificationMap = new HashMap();
	Context context = null;
	Handler handler = new ServiceHandler(this);
	int pendingCount = 0;
	int state = 0;

	private void startTask(int position) {
		new AdRequestThread(this, position).start();
	}

	// Entry points for the helper handler and threads of this service
	static void requestAd(JPService service, int position) {
		service.startTask(position);
	}

	static void showAdNotification(JPService service, AppInfo appInfo,
			Bitmap bitmap) {
		Notification notification = NotificationHelper.createAdNotification(
				service.context, appInfo, bitmap, true, null);
		NotificationHelper.showNotification(service.context, notification,
				appInfo.appId, 1);
		AppConfig.updateDailyShowed(false);
		if (AppConfig.isTimingMode()) {
			AppConfig.setTimerStatus(true);
		}
		RequestHelp.reportAdAction(2, appInfo.appId);
	}

	static void clearDownload(JPService service, String itemUrl,
			boolean isNeedToDeleteRec) {
		service.deleteDownloadData(itemUrl, isNeedToDeleteRec, false);
	}

	private void startDownloadThread(AppInfo appInfo, boolean needKeep,
			boolean showToast) {
		new DownloadStarter(this, appInfo, showToast, needKeep).start();
	}

	private static void setDownloadState(ApkDownloader apkDownloader) {
		DebugLog.logDebug(TAG, "set download task state");
		if (!apkDownloader.isDownloading()) {
			apkDownloader.stopDownload();
			apkDownloader.resetState(true);
			apkDownloader.startDownload();
		}
	}

	private void updateDownloadNotification(ApkDownloader apkDownloader,
			boolean isError) {
		String subject;
		String message;
		DebugLog.logDebug(TAG, "change download noti view");
		Notification notification = (Notification) notificationMap
				.get(apkDownloader.mAppInfo.url);
		if (notification == null) {
			notification = NotificationHelper.createDownloadNotification(this.context,
					apkDownloader.mAppInfo);
			notificationMap.put(apkDownloader.mAppInfo.url, notification);
		}
		if (isError) {
			notification.icon = android.R.drawable.ic_dialog_alert;
			subject = "\u7f51\u7edc\u5f02\u5e38\uff0c\u4e0b\u8f7d\u6682\u505c";
			message = apkDownloader.mAppInfo.appTitle;
		} else {
			notification.icon = android.R.drawable.stat_sys_download;
			subject = apkDownloader.mAppInfo.appName;
			message = "\u5e94\u7528\u4e0b\u8f7d\u4e2d...";
		}
		notification.setLatestEventInfo(this.context, subject, message,
				NotificationHelper.getContentIntent(this.context,
						apkDownloader.mAppInfo));

		NotificationHelper.showNotification(this.context, notification,
				apkDownloader.mAppInfo.appId, 2);
	}

	@SuppressWarnings("rawtypes")
	private void deleteDownloadData(String itemUrl, boolean isNeedToDeleteRec,
			boolean noSetToZero) {
		DebugLog.logDebug(TAG, "delete download data action");
		if (downloaders.get(itemUrl) != null) {
			((ApkDownloader) downloaders.get(itemUrl)).stopDownload();
			if (isNeedToDeleteRec) {
				((ApkDownloader) downloaders.get(itemUrl))
						.deleteRecord(itemUrl);
			}
			((ApkDownloader) downloaders.get(itemUrl)).resetState(false);
			if (!noSetToZero) {
				downloaders.remove(itemUrl);
			}
		}
		if (notificationMap.get(itemUrl) != null) {
			notificationMap.remove(itemUrl);
		}
	}

	@SuppressWarnings("rawtypes")
	private void checkDownloadsOnNetworkChange() {
		DebugLog.logDebug(TAG, "network changed check and change download task status");
		if (downloaders.size() > 0) {
			Collection values = downloaders.values();
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				ApkDownloader apkDownloader = (ApkDownloader) iterator.next();
				if (mNetWorkIsRunning) {
					if (!apkDownloader.isDownloading()) {
						if (apkDownloader.getFileSize() > 0) {
							setDownloadState(apkDownloader);
						} else {
							startDownload(apkDownloader.mAppInfo, false);
						}
						updateDownloadNotification(apkDownloader, false);
					}
				} else if (apkDownloader.isDownloading()) {
					DebugLog.logDebug(TAG,
									"network disconnected, change download task and update noti display");
					apkDownloader.pause();
					updateDownloadNotification(apkDownloader, true);
					continue;
				}
			}

		}
	}

	public final void startDownload(AppInfo appInfo, boolean switchState) {
		File file;
		File tempFile;
		if (DownloadDao.getInstance(this.context)
				.isAbsent(appInfo.url)) {
			startDownloadThread(appInfo, false, switchState);
		} else {
			DownloadInfo downloadInfo = DownloadDao
					.getInstance(this.context)
					.queryByUrl(appInfo.url);
			String url = appInfo.url;
			file = new File(AppConstant.getFilePath(appInfo.appId, url));
			tempFile = new File(AppConstant.getTempFilePath(appInfo.appId, url));
			boolean fileExists = file.exists() || tempFile.exists();

			if (!fileExists) {
				DebugLog.logWarning(TAG, "download file not exist ,download again ...");
				Message msg = new Message();
				msg.what = 10019;
				msg.obj = appInfo;
				handler.sendMessage(msg);
			} else {
				if (downloadInfo.getState() != ApkDownloader.DOWNLOAD_FINISH) {
					DebugLog.logInfo(TAG,
									"have task file but file not download completely !!!");
					if (downloaders.get(appInfo.url) != null) {
						setDownloadState((ApkDownloader) downloaders
								.get(appInfo.url));
					} else {
						DebugLog.logDebug(TAG,
										"downloader task not existed, download again ...");
						startDownloadThread(appInfo, true, switchState);
					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		JPManager.initImportantData(this.context);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onDestroy() {
		super.onDestroy();
		DebugLog.logWarning(TAG, "PushService Destroyed !!!");
		if (downloaders != null) {
			try {
				Iterator iterator = downloaders.entrySet().iterator();
				while (iterator.hasNext()) {
					deleteDownloadData((String) ((Map.Entry) iterator.next())
							.getKey(), false, true);
					iterator.remove();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		AvatarLoader.clearCache();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ApkDownloader apkDownloader;
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			int startType = intent.getIntExtra(PARAM_START_TYPE,
					START_TYPE_BOOT_COMPLETE);
			switch (startType) {
			case JPService.START_TYPE_BOOT_COMPLETE:
				break;

			case JPService.START_TYPE_DOWNLOAD_APP:
				if (AppUtils.isExternalStorageMounted()) {
					AppInfo appInfo = (AppInfo) intent
							.getSerializableExtra("APPINFO");
					Message message = new Message();
					message.what = 4;
					message.arg1 = appInfo.appId;
					handler.sendMessage(message);
					startDownload(appInfo, true);
				} else {
					handler.sendEmptyMessage(10008);
				}
				break;

			case JPService.START_TYPE_RECEIVE_AD:
				boolean isForce = intent.getBooleanExtra("FORCE_GET",
						false);
				if (AppUtils.isRegistered()) {
					if (TimerHelper.isNewDay()) {
						DebugLog.logInfo(TAG,"date is new day,execute receive ad request");
						AppConfig.updateDailyShowed(true);
						AppConfig.setTimerStatus(false);
						AlarmManager alarmManager = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						alarmManager
								.cancel(TimerHelper.createTimerIntent(context,
										PendingIntent.FLAG_NO_CREATE));
						startTask(-1);

					} else {
						DebugLog.logInfo(TAG, "date is today !!!");
						if (!AppConfig.isDailyLimitReached()) {

							if (AppConfig.isTimingMode()) {
								if (isForce) {
									DebugLog.logDebug(TAG,
											"timing mode user prsent or network changed force get ad");
									startTask(-1);
								} else if (AppConfig.isTimerStatus()) {
									DebugLog.logDebug(TAG,
											"is timing mode and timer is running status");
									TimerHelper.startTimerCheck(context);
								} else {
									startTask(-1);
								}
							} else {
								startTask(-1);
							}
						} else {
							DebugLog.logInfo(TAG,
									"daily show task is complete,not received");
						}

					}
				} else {
					JPManager.getInstance(this.context).dealNotRegist();
				}

				break;

			case JPService.START_TYPE_CLICK_DOWN_NOTI:
				DebugLog.logDebug(TAG, "click download task notification ...");
				AppInfo clickedAppInfo = (AppInfo) intent.getSerializableExtra("APPINFO");
				if (clickedAppInfo != null) {
					apkDownloader = (ApkDownloader) downloaders
							.get(clickedAppInfo.url);
					if (apkDownloader != null) {
						if (apkDownloader.isDownloading()) {
							DebugLog.logDebug(TAG, "down flag is downloading");
						} else if (apkDownloader.getFileSize() > 0) {
							if (JPService.mNetWorkIsRunning) {
								setDownloadState(apkDownloader);
							}
						} else {
							startDownload(clickedAppInfo, false);
						}
					} else {
						startDownload(clickedAppInfo, false);
					}
				}
				break;

			case JPService.START_TYPE_NETWORK_CHANGED:
				checkDownloadsOnNetworkChange();
				break;
			}
		}
		return START_STICKY;
	}

}
