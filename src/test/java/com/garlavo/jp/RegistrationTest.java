package com.garlavo.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.jp.storage.AppConfig;

import org.junit.Test;

public class RegistrationTest extends SdkTestBase {

	void setManifestKey(String key, String channel) {
		Bundle metaData = new Bundle();
		metaData.putString("jp_id", key);
		metaData.putString("jp_channel", channel);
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
		waitForLog("regist", "appKey=" + APP_KEY, "channel=store-a", "package=com.garlavo.jp");
		waitFor("the installed apps reported", AppConfig::isInitInstalled);
		assertTrue(logged("report", "type=installed") != null);
		assertTrue(AppConfig.getUid() > 0);
		assertEquals(3600000, AppConfig.getIntervalTime());
		assertTrue(adRequestBroadcast());
	}
}
