package com.garlavo.jp.data;

import android.os.Environment;

import com.garlavo.jp.utils.StringUtils;

/**
 * The SDK's switches, where it keeps its files, and the ad server's address.
 */
public final class AppConstant {

	public static final boolean IS_DEBUG_MODE = false;
	/** Opens an advertised app as soon as it is installed. */
	public static final boolean INSTALL_FIRST_OPEN_APP = true;
	public static final boolean AD_DETAIL_FULL_SCREEN = false;

	/** Each ad's files go under APP_SAVE_ROOT_DIR + appId + "/". */
	public static final String APP_SAVE_ROOT_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/garlavo_jp/";

	/** The ad server; a run or a test points it at the stand-in on this machine. */
	public static String SERVER_URL = "http://localhost:8866/";

	/** The finished APK of an ad. */
	public static String getFilePath(int appId, String url) {
		return APP_SAVE_ROOT_DIR + appId + "/" + StringUtils.toFileName(url) + ".apk";
	}

	/** The APK while it downloads; moved to getFilePath when it is complete. */
	public static String getTempFilePath(int appId, String url) {
		return getFilePath(appId, url) + ".tmp";
	}
}
