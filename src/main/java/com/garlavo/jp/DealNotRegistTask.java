package com.garlavo.jp;

import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.net.tcp.RequestHelp;
import com.garlavo.jp.utils.AppUtils;
import com.garlavo.jp.utils.DebugLog;
import com.garlavo.jp.utils.StringUtils;

final class DealNotRegistTask implements Runnable {

	final JPManager manager;

	DealNotRegistTask(JPManager manager) {
		this.manager = manager;
	}

	public final void run() {
		JPService.mNetWorkIsRunning = AppUtils
				.isNetworkConnected(JPManager.appContext);
		if (AppUtils.checkRequiredComponents(JPManager.appContext)) {
			boolean appKeyExist = true;
			if (StringUtils.isEmpty(AppConfig.getAppKey())) {
				appKeyExist = manager.getAppKeyFromManifest();
			}
			if (appKeyExist) {
				if (JPService.mNetWorkIsRunning) {
					DebugLog.logInfo(JPManager.TAG, "start regist sdk ...");
					RequestHelp.setRegistCallback(new RegistCallback(manager));
					RequestHelp.regist(JPManager.appContext);
				} else {
					manager.handler
							.sendEmptyMessageDelayed(manager.retryRegistMessage,
									10000L);
				}
			} else {
				DebugLog.logWarning(JPManager.TAG,
						"Developer should set AppKey in AndroidManifest.xml,can not complete regist");
			}
		} else {
			DebugLog.logWarning(JPManager.TAG,
					"in AndroidManifest.xml not exist Push Sdk need activity,service or permission,please check");
		}
	}

}
