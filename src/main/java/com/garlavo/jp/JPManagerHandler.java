package com.garlavo.jp;

import android.os.Handler;
import android.os.Message;

import com.garlavo.jp.net.tcp.RequestHelp;
import com.garlavo.jp.utils.DebugLog;

final class JPManagerHandler extends Handler {

    final JPManager manager;

    JPManagerHandler(JPManager manager) {
        this.manager = manager;
    }
    
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == manager.retryRegistMessage) {
        	manager.registRetryCount = manager.registRetryCount + 1;
            if (manager.registRetryCount < 8) {
                manager.dealNotRegist();
            } else {
            	DebugLog.logWarning(JPManager.TAG,
                        "netWork is unreachable,regist fail");
            	manager.registRetryCount = 0;
            }
        } else if (message.what == manager.registSuccessMessage) {
            RequestHelp.reportInstalledApps( JPManager.appContext);
            manager.sendReceiveAdBroadcast();
        }
    }
}
