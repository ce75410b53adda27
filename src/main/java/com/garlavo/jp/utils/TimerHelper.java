package com.garlavo.jp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garlavo.jp.JPReceiver;
import com.garlavo.jp.storage.AppConfig;

import java.util.Calendar;

public final class TimerHelper {

	/** The time last recorded by AppConfig.getTodayDate lies on an earlier calendar day. */
	public static boolean isNewDay() {
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(AppConfig.getTodayDate());
		Calendar now = Calendar.getInstance();
		return last.get(Calendar.YEAR) < now.get(Calendar.YEAR)
				|| (last.get(Calendar.YEAR) == now.get(Calendar.YEAR)
						&& last.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR));
	}

	/** The timer's broadcast; with FLAG_NO_CREATE it is null when no timer is set. */
	public static PendingIntent createTimerIntent(Context context, int flags) {
		Intent intent = new Intent(context, JPReceiver.class);
		intent.setAction(JPReceiver.TIMER_RECEIVE_AD_ACTION);
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}

	/** Sets the alarm AppConfig.getIntervalTime() from now. */
	public static void startTimerCheck(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AppConfig.getIntervalTime(),
				createTimerIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
