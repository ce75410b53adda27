package com.garlavo.jp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;

import com.garlavo.jp.download.PictureManager;
import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.storage.PrefsStore;
import com.garlavo.jp.net.tcp.RequestHelp;
import com.garlavo.jp.utils.AppUtils;
import com.garlavo.jp.utils.AvatarLoader;
import com.garlavo.jp.utils.DebugLog;
import com.garlavo.jp.utils.InstallInfoStore;
import com.garlavo.jp.utils.StringUtils;

public class JPManager {
	static Context appContext = null;
	static final String TAG = JPManager.class.getSimpleName();
	private static JPManager instance = null;
	final int retryRegistMessage = 1001;
	final int registSuccessMessage = 1002;
	int registRetryCount = 0;
	protected Handler handler;

	private JPManager(Context context) {
		handler = new JPManagerHandler(this);
		appContext = context;
		initImportantData(context);
	}

	static void sendReceiveAdBroadcast() {
		Intent intent = new Intent(JPReceiver.REQUEST_AD_ACTION);
		appContext.sendBroadcast(intent);
	}

	protected static boolean getAppKeyFromManifest() {
		boolean result = false;
		ApplicationInfo applicationInfo = AppUtils
				.getCurrentApplicationInfo(appContext);
		if (applicationInfo != null) {
			Bundle bundle = applicationInfo.metaData;
			if (bundle != null) {
				String appKey = bundle.getString("jp_id");
				if (StringUtils.isEmpty(appKey)) {
					DebugLog.logError(TAG,
							"metadata: appKey - not defined in manifest");
				} else {
					if (appKey.length() != 32) {
						DebugLog.logWarning(TAG,
								"Invalid appKey length in manifest ");
					} else {
						AppConfig.setAppKey(appKey);
						result = true;
						String channelId = bundle.getString("jp_channel");
						if (StringUtils.isEmpty(channelId)) {
							DebugLog.logDebug(TAG,
									"metadata: channel - not defined in manifest");
						} else {
							AppConfig.setPushChannel(channelId);
						}
					}
				}
			} else {
				DebugLog.logWarning(TAG, "No meta data defined in manifest.");
			}
		}
		return result;
	}

	public static JPManager getInstance(Context context) {
		if (instance == null) {
			instance = new JPManager(context);
		}
		JPService.mNetWorkIsRunning = AppUtils.isNetworkConnected(context);
		return instance;
	}

	public static void initImportantData(Context context) {
		PrefsStore.setContext(context);
		PictureManager.setContext(context);
		AvatarLoader.init(context);
	}

	protected void dealNotRegist() {
		Runnable runnable = new DealNotRegistTask(this);
		new Thread(runnable).start();
	}

	public void getMessage(Context context, boolean is_manul_mode) {
		appContext = context;
		AppConfig.setTimingMode(is_manul_mode);
		if (AppUtils.isRegistered()) {
			DebugLog.logDebug(TAG, "JfPush sdk registed");
			if (JPService.mNetWorkIsRunning
					&& !AppConfig.isInitInstalled()) {
				RequestHelp.reportInstalledApps( appContext);
			}
			sendReceiveAdBroadcast();
		} else {
			InstallInfoStore.initStore(appContext);
			dealNotRegist();
		}
	}

	public void openTestMode() {
		AppConfig.enableTestMode();
	}

	public void setJPChannelId(Context context, String channelId) {
		appContext = context;
		if (!StringUtils.isEmpty(channelId)) {
			AppConfig.setPushChannel(channelId);
		}
	}

	public void setJPId(Context context, String jpId) {
		appContext = context;
		if (!StringUtils.isEmpty(jpId) && jpId.length() == 32) {
			AppConfig.setAppKey(jpId);
		} else {
			DebugLog.logWarning(TAG, "Invalid app key from code,please check");
		}
	}

}
