/*
 * Feeds JPReceiver package-added, connectivity and boot broadcasts and checks what follows. The
 * setup stores a saved message for ad 101 that names its package and version, shows a notification
 * with id 101, and registers a launcher activity for that package. A PACKAGE_ADDED for that
 * package therefore looks like the ad's app being installed. The tests check the cancelled
 * notification, the launched app, the install report in the server log, and the delayed service
 * start after boot.
 */
package com.garlavo.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.utils.InstallInfoStore;
import com.garlavo.jp.utils.NotificationHelper;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

public class ReceiverTest extends SdkTestBase {

	static final String PACKAGE = "com.example.gardennotes";
	NotificationManager notifications;

	@Before
	public void registeredWithAnAdShown() {
		AppConfig.setAppKey(APP_KEY);
		AppConfig.setUid(1001);
		// The saved message links ad 101 to the package and version that the install report must
		// carry.
		AppConfig.saveMessage("101", "{\"appId\":101,\"appPackage\":\"" + PACKAGE + "\",\"version\":\"1.2\"}");
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Gives the install a notification with id 101 to cancel.
		NotificationHelper.showNotification(app, new Notification(), 101, 1);
		ComponentName main = new ComponentName(PACKAGE, PACKAGE + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	void packageAdded() {
		// The package name travels in a package: URI, as in the system's own broadcast.
		new JPReceiver().onReceive(app, new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:" + PACKAGE)));
	}

	@Test
	public void installedAdAppIsReportedItsNotificationCancelledAndItOpens() throws Exception {
		JPService.mNetWorkIsRunning = true;
		packageAdded();
		// Installing the ad's app must cancel its notification and launch the app's launcher
		// activity.
		assertNull(shadowOf(notifications).getNotification(101));
		assertEquals(PACKAGE, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		waitForLog("report", "type=install", "appId=101", "appPackage=" + PACKAGE, "version=1.2");
	}

	@Test
	public void installSeenOfflineIsResentWhenTheNetworkIsBack() throws Exception {
		JPService.mNetWorkIsRunning = false;
		packageAdded();
		// While offline, the install must be kept in InstallInfoStore and not reported.
		assertTrue(InstallInfoStore.hasInstallInfos());
		assertNull(logged("type=install"));
		// the network returns in a new process, where only the SDK's files and settings remain
		setStatic(InstallInfoStore.class, "filePath", "");
		new JPReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// A connectivity change must send the stored install report.
		waitForLog("report", "type=install", "appId=101");
		// The report must leave the store once it has been sent.
		waitFor("the resent report removed", () -> !InstallInfoStore.hasInstallInfos());
		// The resend runs on a thread named hander_thread; waiting for it to end keeps it from
		// running into the next test.
		waitFor("the resend thread's end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().equals("hander_thread")));
	}

	@Test
	public void bootStartsTheServiceAMinuteLater() {
		new JPReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertNull(shadowOf(app).getNextStartedService());
		// 59 seconds of idle must start nothing and the start comes at the full 60, so the delay
		// is exactly one minute on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(JPService.class.getName(), start.getComponent().getClassName());
		assertEquals(JPService.START_TYPE_BOOT_COMPLETE, start.getIntExtra(JPService.PARAM_START_TYPE, 0));
	}
}
