package com.garlavo.jp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.garlavo.jp.data.AppConstant;
import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.net.tcp.RequestHelp;
import com.garlavo.jp.utils.AppUtils;
import com.garlavo.jp.utils.FileUtils;
import com.garlavo.jp.utils.InstallInfoStore;
import com.garlavo.jp.utils.NotificationHelper;

public class JPReceiver extends BroadcastReceiver {

	private final Handler handler = new JPReceiverHandler(this);
	public static final String REQUEST_AD_ACTION = "com.jp.hand.RECEIVE";
	public static final String TIMER_RECEIVE_AD_ACTION = "com.jp.auto.timer_RECEIVE";
	static final String TAG = JPReceiver.class.getSimpleName();
	Context context;
	private String packageName;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		JPManager.initImportantData(this.context);
		String action = intent.getAction();
		if (action.equals("android.intent.action.BOOT_COMPLETED")) {

			handler.sendEmptyMessageDelayed(101, 60000L);
		} else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
			String pkgName = intent.getDataString();
			if (!TextUtils.isEmpty(pkgName)) {
				packageName = pkgName.split(":")[1];
				AppInfo appInfo = AppInfo.findByPackage(
						AppInfo.loadAll(), packageName);
				if (appInfo != null && appInfo.appId > 0) {
					InstallInfoStore.initStore(this.context);
					if (JPService.mNetWorkIsRunning) {
						RequestHelp.reportAppInstall(
								appInfo.appPackage, appInfo.version,
								appInfo.appId, false);
					} else if (FileUtils
							.fileExists(AppConfig.getResendFilePath())) {
						InstallInfoStore.addInstallInfo(appInfo.appId,
								packageName, appInfo.version);
					}
					NotificationHelper.cancelNotification(
							this.context, appInfo.appId);
					if (AppConstant.INSTALL_FIRST_OPEN_APP) {
						try {
							this.context.startActivity(AppUtils
									.getLaunchIntent(this.context, packageName));
						} catch (Exception e) {
						}
					}
				}
			}
		} else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			ConnectivityManager connectivityManager = (ConnectivityManager) this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()
						&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					JPService.mNetWorkIsRunning = true;
					if (AppUtils.isRegistered()) {
						HandlerThread thread = new HandlerThread(
								"hander_thread");
						thread.start();
						Handler networkHandler = new ConnectivityHandler(
								this, thread.getLooper());
						networkHandler.obtainMessage().sendToTarget();
						thread.quitSafely();
					}
					if (AppConfig.isTimingMode()) {
						handler.sendEmptyMessageDelayed(104, 30000L);
					}

				} else {
					JPService.mNetWorkIsRunning = false;
				}
				handler.sendEmptyMessage(106);
			}
		} else if (action.endsWith("android.intent.action.USER_PRESENT")) {
			if (AppConfig.isTimingMode()) {
				handler.sendEmptyMessageDelayed(102, 30000L);
			}
		} else if (action.equals(REQUEST_AD_ACTION)) {
			handler.sendEmptyMessageDelayed(103, 30000L);
		} else if (action.equals(TIMER_RECEIVE_AD_ACTION)) {
			AppConfig.setTimerStatus(false);
			handler.sendEmptyMessage(105);
		}
	}

}
