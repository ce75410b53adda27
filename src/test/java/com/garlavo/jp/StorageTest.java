/*
 * Checks the SDK's local storage against a freshly reset state: the cap on saved ads, adding and
 * removing install records, and that an install report that fails is kept until a later report
 * reaches the local server.
 */
package com.garlavo.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlavo.jp.data.AppConstant;
import com.garlavo.jp.data.PackageRecord;
import com.garlavo.jp.net.tcp.RequestHelp;
import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.utils.InstallInfoStore;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class StorageTest extends SdkTestBase {

	@Test
	public void savedAdsAreCappedAtFiftyOneDroppingTheLowestKey() {
		// Sixty keys, 1000 to 1059; a cap of 51 drops nine, 1000 to 1008, so 1008 is gone and 1009
		// is kept.
		for (int i = 1000; i < 1060; i++) {
			AppConfig.saveMessage(String.valueOf(i), "{}");
		}
		Map messages = AppConfig.getAllMessages();
		assertEquals(51, messages.size());
		assertFalse(messages.containsKey("1008"));
		assertTrue(messages.containsKey("1009"));
		assertTrue(messages.containsKey("1059"));
	}

	@Test
	public void installRecordsAreKeptReadBackAndRemovedById() {
		InstallInfoStore.initStore(app);
		InstallInfoStore.addInstallInfo(7, "a.b", "1.0");
		InstallInfoStore.addInstallInfo(7, "a.b", "1.0");
		InstallInfoStore.addInstallInfo(8, "c.d", "2.0");
		// Id 7 was added twice, and a single record left shows both copies were removed.
		InstallInfoStore.removeInstallInfo(7);
		List<PackageRecord> records = InstallInfoStore.getInstallInfos();
		assertEquals(1, records.size());
		assertEquals(8, records.get(0).getAppId());
		assertEquals("c.d", records.get(0).getPackageName());
		assertEquals("2.0", records.get(0).getVersionName());
	}

	@Test
	public void installReportTheServerMissesIsKeptUntilAResendGoesThrough() throws Exception {
		InstallInfoStore.initStore(app);
		// Port 1 on localhost, where the request is expected to fail.
		AppConstant.SERVER_URL = "http://localhost:1/";
		RequestHelp.reportAppInstall("a.b", "1.0", 7, false);
		waitFor("the report kept", InstallInfoStore::hasInstallInfos);

		AppConstant.SERVER_URL = "http://localhost:" + port + "/";
		// Restores the server's address, so this report should be logged and the kept record
		// removed.
		RequestHelp.reportAppInstall("a.b", "1.0", 7, true);
		waitForLog("report", "type=install", "appId=7");
		waitFor("the resent report removed", () -> !InstallInfoStore.hasInstallInfos());
	}
}
