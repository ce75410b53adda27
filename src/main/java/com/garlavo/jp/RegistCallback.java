package com.garlavo.jp;

import com.garlavo.jp.net.tcp.ResultCallback;
import com.garlavo.jp.utils.DebugLog;

final class RegistCallback implements ResultCallback {

	final JPManager manager;

	RegistCallback(JPManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onResult(int resultCode) {
		if (resultCode == 0) {
			DebugLog.logInfo(JPManager.TAG, "regist success !!!");
			manager.handler.sendEmptyMessage(manager.registSuccessMessage);
		} else {
			manager.handler.sendEmptyMessageDelayed(
					manager.retryRegistMessage, 10000L);
		}
	}

}
