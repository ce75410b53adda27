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
                Intent startService_intent1 = new Intent(receiver.context, JPService.class);
                startService_intent1.putExtra(JPService.PARAM_START_TYPE, JPService.START_TYPE_BOOT_COMPLETE);
                receiver.context.startService(startService_intent1);
                break;
            case 104:
            case 102:
                if (JPService.mNetWorkIsRunning = AppUtils.isNetworkConnected(receiver.context)) {
                    Intent startService_intent3 = new Intent(receiver.context, JPService.class);
                    startService_intent3.putExtra(JPService.PARAM_START_TYPE,
                            JPService.START_TYPE_RECEIVE_AD);
                    startService_intent3.putExtra("FORCE_GET", true);
                    receiver.context.startService(startService_intent3);
                } else {
                    DebugLog.logWarning(JPReceiver.TAG,"cancle receive ad request,network not connected");
                }
                break;
            case 103:
            case 105:
                if (JPService.mNetWorkIsRunning = AppUtils.isNetworkConnected(receiver.context)) {
                    Intent startService_intent4 = new Intent(receiver.context, JPService.class);
                    startService_intent4.putExtra(JPService.PARAM_START_TYPE,
                            JPService.START_TYPE_RECEIVE_AD);
                    startService_intent4.putExtra("FORCE_GET",false);
                    receiver.context.startService(startService_intent4);
                } else {
                    DebugLog.logWarning(JPReceiver.TAG,
                            "cancle receive ad request,network not connected");
                }
                break;
            case 106:
                Intent startService_intent5 = new Intent(receiver.context, JPService.class);
                startService_intent5.putExtra(JPService.PARAM_START_TYPE,
                        JPService.START_TYPE_NETWORK_CHANGED);
                receiver.context.startService(startService_intent5);
                break;
        }
    }
}
