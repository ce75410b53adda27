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

/**
 * Static registry of picture downloads. setContext must run before startTask, because context is
 * passed straight to DownloadDao.
 */
public class PictureManager {
	static final String TAG = PictureManager.class.getSimpleName();

	static Context context;

	public static final int RETRY_TIMES = 4;
	public static Map<String, PicDownloader> downloaders = new HashMap<String, PicDownloader>();

	static final Handler handler = new DownloadHandler();

	/**
	 * For example, appId 7 gives APP_SAVE_ROOT_DIR + "7/" + toFileName(url) + ".data".
	 */
	public static String buildFilePath(int paramInt, String paramString) {
		String str2 = StringUtils.toFileName(paramString);
		return AppConstant.APP_SAVE_ROOT_DIR + paramInt + "/" + str2 + ".data";
	}

	/**
	 * Skipped when the url is already in downloaders or JPService.mNetWorkIsRunning is false.
	 * downloaders is not modified here.
	 */
	public static void download(int paramInt, String paramString, DownloadListener paramDownloadListener) {
		if ((!downloaders.containsKey(paramString)) && (JPService.mNetWorkIsRunning))
			startTask(paramString, paramInt, paramDownloadListener);
	}

	public static void setContext(Context paramContext) {
		context = paramContext;
	}

	public static void startTask(String paramString, int paramInt, DownloadListener paramDownloadListener) {
		if (!DownloadDao.getInstance(context).isAbsent(paramString)) {
			DownloadInfo localDownloadInfo = DownloadDao.getInstance(context).queryByUrl(paramString);
			String str = buildFilePath(paramInt, paramString);
			File localFile = new File(str);
			boolean bool = localFile.exists();
			long l = 0L;
			if (bool)
				l = localFile.length();
			// A record is kept only while its file holds data, and finished ones are not started
			// again. A missing or empty file drops the record so that prepare fetches the size
			// again.
			if (l > 0L) {
				if (localDownloadInfo.getState() == PicDownloader.DOWNLOAD_FINISH) {
					return;
				}
				DebugLog.logDebug(TAG, "have uncomplete task,continue download");
			} else {
				DownloadDao.getInstance(context).deleteByUrl(paramString);
			}
		}
		new DownloadStarter(paramInt, paramString, paramDownloadListener).start();
	}
}
