package com.garlavo.jp.net.tcp;

public interface ResultCallback {

	/** 0 is success. */
	void onResult(int resultCode);
}
