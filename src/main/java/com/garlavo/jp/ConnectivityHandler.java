package com.garlavo.jp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garlavo.jp.data.PackageRecord;
import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.net.tcp.RequestHelp;
import com.garlavo.jp.utils.FileUtils;
import com.garlavo.jp.utils.InstallInfoStore;

import java.util.Iterator;

final class ConnectivityHandler extends Handler {

    final JPReceiver receiver;

    public ConnectivityHandler(JPReceiver receiver, Looper looper) {
    	super(looper);
        this.receiver = receiver;
    }

    
    public final void handleMessage(Message message) {
        if (FileUtils.fileExists(AppConfig.getResendFilePath())) {
            InstallInfoStore.setFilePath(AppConfig.getResendFilePath());
            if (InstallInfoStore.hasInstallInfos()) {
                Iterator iterator = InstallInfoStore.getInstallInfos().iterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    PackageRecord packageRecord = (PackageRecord) iterator.next();
                    RequestHelp.reportAppInstall(packageRecord.getPackageName(),
                            packageRecord.getVersionName(), packageRecord.getAppId(),true);
                } while (true);
            }
        } else {
        	return ;
        }
    }
}
