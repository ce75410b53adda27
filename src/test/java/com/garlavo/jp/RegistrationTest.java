/*
 * Checks registration through JPManager.getMessage: which key and channel reach the server, what
 * is stored once it succeeds, and when it is refused or retried. setManifestKey writes the key and
 * channel into the app's manifest metadata under jp_id and jp_channel. adRequestBroadcast scans
 * the broadcasts sent so far for the receiver's ad request.
 */
package com.garlavo.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Bundle;

import com.garlavo.jp.storage.AppConfig;

import org.junit.Test;

import java.time.Duration;

public class RegistrationTest extends SdkTestBase {

	void setManifestKey(String key, String channel) {
		Bundle metaData = new Bundle();
		metaData.putString("jp_id", key);
		metaData.putString("jp_channel", channel);
		// Robolectric's package info is edited in place, so later reads of the metadata see these
		// values.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
	}

	boolean adRequestBroadcast() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (JPReceiver.REQUEST_AD_ACTION.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void registersWithTheManifestKeyThenReportsAppsAndAsksForAnAd() throws Exception {
		setManifestKey(APP_KEY, "store-a");
		JPManager.getInstance(app).getMessage(app, true);
		// The regist request must carry the manifest's key and channel and the host package's
		// name.
		waitForLog("regist", "appKey=" + APP_KEY, "channel=store-a", "package=com.garlavo.jp");
		waitFor("the installed apps reported", AppConfig::isInitInstalled);
		assertTrue(logged("report", "type=installed") != null);
		assertTrue(AppConfig.getUid() > 0);
		assertEquals(3600000, AppConfig.getIntervalTime());
		// After success a uid is stored, the interval is one hour, and an ad request has been
		// broadcast.
		assertTrue(adRequestBroadcast());
	}

	@Test
	public void testModeAndTheKeyAndChannelSetInCodeReachTheServer() throws Exception {
		JPManager manager = JPManager.getInstance(app);
		manager.openTestMode();
		manager.setJPId(app, APP_KEY);
		manager.setJPChannelId(app, "store-b");
		manager.getMessage(app, false);
		// The key and channel set in code must be the ones sent, together with the test-mode flag.
		waitForLog("regist", "appKey=" + APP_KEY, "channel=store-b", "testMode=true");
		waitFor("the installed apps reported", AppConfig::isInitInstalled);
	}

	@Test
	public void aKeyOfTheWrongLengthOrAMissingComponentStopsRegistration() throws Exception {
		setManifestKey(APP_KEY.substring(1), "store-a");
		JPManager manager = JPManager.getInstance(app);
		manager.setJPId(app, APP_KEY + "0");
		manager.getMessage(app, false);
		Thread.sleep(500);
		// Both keys have the wrong length, one character short in the manifest and one too long in
		// code, so no key may be stored.
		assertEquals("", AppConfig.getAppKey());

		setManifestKey(APP_KEY, "store-a");
		// With the key valid again, removing JPService from the package must stop registration
		// before any request or retry.
		shadowOf(app.getPackageManager()).removeService(new ComponentName(app, JPService.class));
		manager.getMessage(app, false);
		Thread.sleep(500);
		assertNull(logged("regist"));
		assertFalse(manager.handler.hasMessages(1001));
	}

	@Test
	public void registrationIsRetriedWhileOfflineAndGivenUpAfterEightTries() throws Exception {
		// With no active network every try fails and schedules a retry as message 1001.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final JPManager manager = JPManager.getInstance(app);
		manager.setJPId(app, APP_KEY);
		manager.getMessage(app, false);
		for (int i = 1; i <= 8; i++) {
			waitFor("retry " + i, () -> manager.handler.hasMessages(1001));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			// Each round waits for the pending retry and idles ten seconds so it runs; the count
			// reads 1 to 7, then 0 after the eighth try, when retrying stops.
			assertEquals(i < 8 ? i : 0, manager.registRetryCount);
		}
		Thread.sleep(300);
		// After eight tries nothing is pending, and no request was ever sent.
		assertFalse(manager.handler.hasMessages(1001));
		assertNull(logged("regist"));
	}
}
