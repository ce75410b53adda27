package com.garlavo.jp.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.garlavo.jp.download.DownloadListener;
import com.garlavo.jp.download.PicDownloader;
import com.garlavo.jp.download.PictureManager;
import com.garlavo.jp.storage.DownloadDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * App icons: downloaded through PictureManager to PictureManager.buildFilePath, kept in memory once
 * read.
 */
public final class AvatarLoader {

	private static Context context;
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public static void init(Context ctx) {
		context = ctx;
	}

	/** The icon once its download has finished, else null. */
	public static Bitmap getBitmap(int appId, String url, boolean useCache) {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null || StringUtils.isEmpty(url)) {
			return bitmap;
		}
		DownloadDao dao = DownloadDao.getInstance(context);
		if (dao.isAbsent(url) || dao.queryByUrl(url).getState() == PicDownloader.DOWNLOAD_FINISH) {
			bitmap = BitmapUtils.loadBitmapFile(PictureManager.buildFilePath(appId, url));
			if (bitmap != null && useCache) {
				cache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/** The icon if it is there; else starts its download, which tells the listener, and returns null. */
	public static Bitmap getBitmapAsync(int appId, String url, boolean useCache, DownloadListener listener) {
		Bitmap bitmap = getBitmap(appId, url, useCache);
		if (bitmap == null && !StringUtils.isEmpty(url)) {
			PictureManager.download(appId, url, listener);
		}
		return bitmap;
	}

	public static void clearCache() {
		cache.clear();
	}
}
