/*
 * Thin wrappers over android.util.Log, one per level plus a debug variant that takes a Throwable;
 * each forwards only when AppConstant.IS_DEBUG_MODE is true and otherwise does nothing.
 */
package com.garlavo.jp.utils;

import android.util.Log;

import com.garlavo.jp.data.AppConstant;

public final class DebugLog {
	
	public static void logInfo(String tag, String msg) {
		if(AppConstant.IS_DEBUG_MODE) {
			Log.i(tag, msg);
		}
	}
	
	/**
	 * Passes tr to Log.d so its stack trace follows the message.
	 */
	public static void logDebugWithThrowable(String tag, String message, Throwable tr) {
		if (AppConstant.IS_DEBUG_MODE) {
			Log.d(tag, message, tr);
		}
	}

	public static void logError(String tag, String message) {
		if (AppConstant.IS_DEBUG_MODE) {
			Log.e(tag, message);
		}
	}

	public static void logWarning(String tag, String message) {
		if (AppConstant.IS_DEBUG_MODE) {
			Log.w(tag, message);
		}
	}

	public static void logDebug(String tag, String message) {
		if (AppConstant.IS_DEBUG_MODE) {
			Log.d(tag, message);
		}
	}

	public static void logVerbose(String tag, String message) {
		if (AppConstant.IS_DEBUG_MODE) {
			Log.v(tag, message);
		}
	}

}
