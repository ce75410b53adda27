package com.garlavo.jp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garlavo.jp.utils.AppUtils;
import com.garlavo.jp.utils.DebugLog;

final class JPReceiverHandler extends Handler {

    final JPReceiver receiver;

    JPReceiverHandler(JPReceiver receiver) {
        this.receiver = receiver;
    }
    
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 101:
                Intent bootIntent = new Intent(receiver.context, JPService.class);
                bootIntent.putExtra(JPService.PARAM_START_TYPE, JPService.START_TYPE_BOOT_COMPLETE);
                receiver.context.startService(bootIntent);
                break;
            case 104:
            case 102:
                if (JPService.mNetWorkIsRunning = AppUtils.isNetworkConnected(receiver.context)) {
                    Intent forcedAdIntent = new Intent(receiver.context, JPService.class);
                    forcedAdIntent.putExtra(JPService.PARAM_START_TYPE,
                            JPService.START_TYPE_RECEIVE_AD);
                    forcedAdIntent.putExtra("FORCE_GET", true);
                    receiver.context.startService(forcedAdIntent);
                } else {
                    DebugLog.logWarning(JPReceiver.TAG,"cancle receive ad request,network not connected");
                }
                break;
            case 103:
            case 105:
                if (JPService.mNetWorkIsRunning = AppUtils.isNetworkConnected(receiver.context)) {
                    Intent adIntent = new Intent(receiver.context, JPService.class);
                    adIntent.putExtra(JPService.PARAM_START_TYPE,
                            JPService.START_TYPE_RECEIVE_AD);
                    adIntent.putExtra("FORCE_GET",false);
                    receiver.context.startService(adIntent);
                } else {
                    DebugLog.logWarning(JPReceiver.TAG,
                            "cancle receive ad request,network not connected");
                }
                break;
            case 106:
                Intent networkIntent = new Intent(receiver.context, JPService.class);
                networkIntent.putExtra(JPService.PARAM_START_TYPE,
                        JPService.START_TYPE_NETWORK_CHANGED);
                receiver.context.startService(networkIntent);
                break;
        }
    }
}
