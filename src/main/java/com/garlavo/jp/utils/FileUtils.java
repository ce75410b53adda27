package com.garlavo.jp.utils;

import com.garlavo.jp.data.AppConstant;

import java.io.File;

public final class FileUtils {

	/** False for an empty path. */
	public static boolean fileExists(String path) {
		return !StringUtils.isEmpty(path) && new File(path).exists();
	}

	/** The finished APK of an ad is there. */
	public static boolean isCachedFileExists(int appId, String url) {
		return fileExists(AppConstant.getFilePath(appId, url));
	}
}
