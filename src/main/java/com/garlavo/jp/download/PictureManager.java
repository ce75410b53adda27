/*
 * Static entry point for picture downloads, keyed by URL. download skips a URL already in
 * downloaders, or any URL while JPService.mNetWorkIsRunning is false. startTask then checks the
 * stored record and the file on disk to skip, resume or start over, and hands off to a
 * DownloadStarter thread. setContext must be called first, because the DAO is reached through the
 * static context.
 */
package com.garlavo.jp.download;

import android.content.Context;
import android.os.Handler;

import com.garlavo.jp.JPService;
import com.garlavo.jp.data.AppConstant;
import com.garlavo.jp.storage.DownloadDao;
import com.garlavo.jp.utils.DebugLog;
import com.garlavo.jp.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PictureManager {
	static final String TAG = PictureManager.class.getSimpleName();

	static Context context;

	/**
	 * The failure limit that PicDownloader checks before giving up.
	 */
	public static final int RETRY_TIMES = 4;
	public static Map<String, PicDownloader> downloaders = new HashMap<String, PicDownloader>();

	static final Handler handler = new DownloadHandler();

	public static String buildFilePath(int appId, String url) {
		// Builds the root directory, the app id, a slash, a name derived from the URL and ".data";
		// for example, app 7 gives the root plus "7/" plus that name plus ".data".
		return AppConstant.APP_SAVE_ROOT_DIR + appId + "/" + StringUtils.toFileName(url) + ".data";
	}

	public static void download(int appId, String url, DownloadListener listener) {
		if ((!downloaders.containsKey(url)) && (JPService.mNetWorkIsRunning))
			startTask(url, appId, listener);
	}

	public static void setContext(Context appContext) {
		context = appContext;
	}

	public static void startTask(String url, int appId, DownloadListener listener) {
		// If a record exists and the file has data, a finished record is skipped and an unfinished
		// one is resumed; if the file is missing or empty, the record is deleted so the starter
		// begins fresh.
		if (!DownloadDao.getInstance(context).isAbsent(url)) {
			DownloadInfo downloadInfo = DownloadDao.getInstance(context).queryByUrl(url);
			File file = new File(buildFilePath(appId, url));
			long length = 0L;
			if (file.exists())
				length = file.length();
			if (length > 0L) {
				if (downloadInfo.getState() == PicDownloader.DOWNLOAD_FINISH) {
					return;
				}
				DebugLog.logDebug(TAG, "have uncomplete task,continue download");
			} else {
				DownloadDao.getInstance(context).deleteByUrl(url);
			}
		}
		// Reached in every case except a finished download whose file has data.
		new DownloadStarter(appId, url, listener).start();
	}
}
