/*
 * Drives the ad flow through the receiver and the service under Robolectric, then checks the
 * results in notifications, scheduled alarms, started services and the server's request log.
 * receive hands the receiver a broadcast, advances the main looper, and returns the service start
 * it produced; the tests then start that intent themselves. Each test begins registered with a
 * fixed key and uid.
 */
package com.garlavo.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.storage.PrefsStore;
import com.garlavo.jp.ui.AdsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

public class AdNotificationTest extends SdkTestBase {

	NotificationManager notifications;

	@Before
	public void registered() {
		AppConfig.setAppKey(APP_KEY);
		AppConfig.setUid(1001);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	Intent receive(String action, long delaySeconds) {
		new JPReceiver().onReceive(app, new Intent(action));
		// Runs main-looper work posted up to delaySeconds ahead, so a start that the receiver
		// schedules, rather than makes at once, is captured too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(delaySeconds));
		return shadowOf(app).getNextStartedService();
	}

	Intent receiveAdIntent() {
		return new Intent(app, JPService.class).putExtra(JPService.PARAM_START_TYPE, JPService.START_TYPE_RECEIVE_AD);
	}

	void waitForAdShown() throws InterruptedException {
		waitFor("the ad's notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
	}

	@Test
	public void adBroadcastEndsInTheAdsNotificationAndTheShownReport() throws Exception {
		Intent start = receive(JPReceiver.REQUEST_AD_ACTION, 30);
		assertEquals(JPService.START_TYPE_RECEIVE_AD, start.getIntExtra(JPService.PARAM_START_TYPE, 0));
		startService(start);
		waitForAdShown();
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertNotNull(notification.getLargeIcon());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AdsDetailActivity.class.getName(), open.getComponent().getClassName());
		AppInfo ad = (AppInfo) open.getSerializableExtra("APPINFO");
		assertFalse(AppConfig.getMessage(String.valueOf(ad.appId)).isEmpty());
		waitForLog("report", "type=action", "action=2", "appId=" + ad.appId);
	}

	@Test
	public void timingModeArmsTheAlarmWhoseBroadcastAsksAgainAndUserPresentForcesOne() throws Exception {
		AppConfig.setTimingMode(true);
		AppConfig.setTimerStatus(true);
		AppConfig.getTodayDate();
		startService(receiveAdIntent());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The alarm must be one interval ahead, 3600000 ms or one hour, with five seconds of slack
		// for the time spent starting the service.
		assertEquals(System.currentTimeMillis() + 3600000, alarm.getTriggerAtMs(), 5000);
		Thread.sleep(300);
		// In timing mode the start only arms the alarm: after a short wait, no ad request may
		// appear in the log.
		assertNull(logged("ad {"));

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		new JPReceiver().onReceive(app, fired);
		// Handling the alarm's broadcast must clear the timer flag at once, before any service
		// runs.
		assertFalse(AppConfig.isTimerStatus());
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		startService(start);
		// The request caused by the fired alarm is expected in the log with position=-1.
		waitForLog("ad {", "position=-1");
		waitForAdShown();

		// USER_PRESENT must lead to a service start that carries FORCE_GET set to true.
		assertTrue(receive("android.intent.action.USER_PRESENT", 30).getBooleanExtra("FORCE_GET", false));
	}

	@Test
	public void dailyLimitStopsRequestsUntilANewDay() throws Exception {
		AppConfig.setTimingMode(false);
		AppConfig.setDailyShowCount(1);
		// With the daily count set to one and the shown count updated once, the next start must
		// make no ad request.
		AppConfig.updateDailyShowed(false);
		AppConfig.getTodayDate();
		startService(receiveAdIntent());
		Thread.sleep(500);
		assertNull(logged("ad {"));

		// Moving the stored day back 24 hours puts it on the previous calendar day, so the next
		// start sees a new day; the limit must be lifted before any request.
		PrefsStore.putLong("today_date", System.currentTimeMillis() - 24L * 3600 * 1000);
		startService(receiveAdIntent());
		assertFalse(AppConfig.isDailyLimitReached());
		waitForLog("ad {");
		waitForAdShown();
	}
}
