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
			manager.handler.sendEmptyMessage(1002);
		} else {
			manager.handler.sendEmptyMessageDelayed(
					1001, 10000L);
		}
	}

}
