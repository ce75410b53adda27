/*
 * Checks APK and picture downloads end to end against the local test server. The checks cover
 * files written byte for byte, cleared temp files and records, notifications, installer intents,
 * resume offsets taken from DownloadDao, and retry limits. Each test starts registered, with ad
 * 101's finished APK and temp file deleted. storeEarlierDownload fakes an interrupted run with a
 * full-length temp file and a DownloadDao record whose completed count is the number of bytes
 * written. Resume tests then expect the next GET to ask for a range starting at that count.
 */
package com.garlavo.jp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garlavo.jp.data.AppConstant;
import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.download.ApkDownloadThread;
import com.garlavo.jp.download.ApkDownloader;
import com.garlavo.jp.download.DownloadInfo;
import com.garlavo.jp.download.DownloadListener;
import com.garlavo.jp.download.DownloadThread;
import com.garlavo.jp.download.PictureManager;
import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.storage.DownloadDao;
import com.garlavo.jp.ui.AdsDetailActivity;
import com.garlavo.jp.utils.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTest extends SdkTestBase {

	/**
	 * Length of the served APK in bytes, 256 KiB; temp files and records are sized to it.
	 */
	static final int APK_SIZE = 262144;
	NotificationManager notifications;
	AppInfo ad;
	File apk;

	@Before
	public void registered() throws Exception {
		AppConfig.setAppKey(APP_KEY);
		AppConfig.setUid(1001);
		AppConfig.setScreenWidth(240);
		AppConfig.setScreenHeight(400);
		JPService.mNetWorkIsRunning = true;
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ad = DetailScreenTest.serverAd(101);
		apk = new File(AppConstant.getFilePath(101, ad.url));
		apk.delete();
		// Both paths are deleted so a file left by an earlier test cannot pass as the finished
		// download or as bytes to resume from.
		new File(AppConstant.getTempFilePath(101, ad.url)).delete();
	}

	static byte[] served() throws Exception {
		return Files.readAllBytes(Paths.get("stubs/data/files/gardennotes.apk"));
	}

	/** A download an earlier run left with its first bytes written. */
	void storeEarlierDownload(int written) throws Exception {
		String temp = AppConstant.getTempFilePath(101, ad.url);
		new File(temp).getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(temp, "rw");
		file.setLength(APK_SIZE);
		// The temp file is pre-sized to the full length and only its first bytes are written; e.g.
		// written = 100000 leaves the last 162144 bytes zero.
		file.write(served(), 0, written);
		file.close();
		DownloadDao.getInstance(app).insert(new DownloadInfo(101, ad.appName, ad.url, APK_SIZE, 3, temp));
		// The record is inserted, then given the written count; the next request's range starts
		// from that count.
		DownloadDao.getInstance(app).updateComplete(ad.url, written);
	}

	void setNetwork(boolean connected) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		new JPReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	int storedBytes() {
		return DownloadDao.getInstance(app).queryByUrl(ad.url).getCompleted();
	}

	@Test
	public void installButtonDownloadsTheApkThenPostsCompleteAndOpensTheInstaller() throws Exception {
		Intent intent = new Intent(app, AdsDetailActivity.class).putExtra("APPINFO", ad);
		// The install button on a fresh detail screen must ask the service for the download rather
		// than download itself.
		Robolectric.buildActivity(AdsDetailActivity.class, intent).setup().get().findViewById(20004).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(JPService.START_TYPE_DOWNLOAD_APP, start.getIntExtra(JPService.PARAM_START_TYPE, 0));
		startService(start);
		waitFor("the finished APK", () -> apk.exists());
		assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
		// On success the temp file must be gone, leaving only the finished APK.
		assertFalse(new File(AppConstant.getTempFilePath(101, ad.url)).exists());

		// The finished download's notification uses the ad id, 101, as its id.
		Notification complete = shadowOf(notifications).getNotification(101);
		assertEquals(android.R.drawable.stat_sys_download_done, complete.icon);
		Intent install = shadowOf(complete.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// Waits for the download thread to exit, so every activity it started is recorded before
		// counting.
		waitFor("the download thread's end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread instanceof ApkDownloadThread));
		int installers = 0;
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_VIEW.equals(started.getAction())) {
				installers++;
				assertEquals(apk.getPath(), started.getData().getPath());
			}
		}
		// Exactly one ACTION_VIEW may have been started, and it must point at the APK; other
		// started activities are skipped.
		assertEquals(1, installers);
		// A finished download must remove its entry from JPService.downloaders.
		assertFalse(JPService.downloaders.containsKey(ad.url));
	}

	@Test
	public void lostNetworkPausesTheDownloadAndItsReturnResumesFromTheWrittenBytes() throws Exception {
		JPService service = startService(new Intent(app, JPService.class)
				.putExtra(JPService.PARAM_START_TYPE, JPService.START_TYPE_DOWNLOAD_APP).putExtra("APPINFO", ad));
		// Waits until some bytes are stored, so the pause happens mid-download.
		waitFor("the first bytes", () -> storedBytes() > 0);
		setNetwork(false);
		// The start the receiver made on losing the network is handed to the service by hand, with
		// a new start id.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		assertFalse(((ApkDownloader) JPService.downloaders.get(ad.url)).isDownloading());
		assertEquals(android.R.drawable.ic_dialog_alert, shadowOf(notifications).getNotification(101).icon);
		Thread.sleep(300);
		int written = storedBytes();
		Thread.sleep(600);
		// Two reads 600 ms apart must match, so no bytes are written after the pause; the first
		// wait lets any write in progress land.
		assertEquals(written, storedBytes());
		// The pause must come before the end of the file, or there would be nothing to resume.
		assertTrue(written < APK_SIZE);
		// DownloadStarter threads must end before the network returns, so the resume below comes
		// from the network change alone.
		waitFor("the paused download's return", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread instanceof DownloadStarter));

		serverLog.clear();
		setNetwork(true);
		Intent changed;
		do {
			changed = shadowOf(app).getNextStartedService();
		} while (changed.getIntExtra(JPService.PARAM_START_TYPE, 0) != JPService.START_TYPE_NETWORK_CHANGED);
		service.onStartCommand(changed, 0, 3);
		// The resumed GET must ask for a range starting at exactly the stored byte count.
		waitForLog("GET gardennotes.apk bytes=" + written + "-");
		waitFor("the finished APK", () -> apk.exists());
		assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void downloadNotificationTapResumesFromTheStoredBytesOfAnEarlierRun() throws Exception {
		storeEarlierDownload(100000);
		startService(shadowOf(NotificationHelper.getContentIntent(app, ad)).getSavedIntent());
		// The content intent, started as a service, must resume from the record: 100000 stored
		// bytes give the request bytes=100000-.
		waitForLog("GET gardennotes.apk bytes=100000-");
		waitFor("the finished APK", () -> apk.exists());
		assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void resumeFromAServerThatIgnoresRangeWritesTheWholeFileFromItsStart() throws Exception {
		final byte[] whole = served();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Answers every request with 200 and the whole body, ignoring any Range header.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, whole.length);
			exchange.getResponseBody().write(whole);
			exchange.close();
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort() + "/";
		ad.url = base + "gardennotes.apk";
		// The APK path is rebuilt because it is derived from the URL, which now points at this
		// server.
		apk = new File(AppConstant.getFilePath(101, ad.url));
		storeEarlierDownload(100000);
		startService(shadowOf(NotificationHelper.getContentIntent(app, ad)).getSavedIntent());
		waitFor("the finished APK", () -> apk.exists());
		// Though 100000 bytes were stored, the file must equal the whole body, so a 200 reply is
		// written from the start of the file and not at the stored offset.
		assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));

		String picture = base + "shot.png";
		String path = PictureManager.buildFilePath(101, picture);
		new File(path).getParentFile().mkdirs();
		new RandomAccessFile(path, "rw").setLength(APK_SIZE);
		DownloadDao.getInstance(app).insert(new DownloadInfo(101, "", picture, APK_SIZE, 1, path));
		// The same case for a picture: a full-size file, and a record claiming 100000 bytes done.
		DownloadDao.getInstance(app).updateComplete(picture, 100000);
		final AtomicInteger completed = new AtomicInteger();
		PictureManager.download(101, picture, new DownloadListener() {
			public void onComplete(int appId, String url) {
				completed.incrementAndGet();
			}

			public void onError(int appId, String url) {
			}
		});
		waitFor("the picture", () -> completed.get() == 1);
		// The picture must also match the whole body from its first byte.
		assertArrayEquals(whole, Files.readAllBytes(Paths.get(path)));
		server.stop(0);
	}

	@Test
	public void rangeNotSatisfiableDropsTheDownloadAndItsRecord() throws Exception {
		// Claiming all 262144 bytes done makes the resume ask for a range starting at 262144, past
		// the file's end, which the server refuses as not satisfiable.
		storeEarlierDownload(APK_SIZE);
		startService(shadowOf(NotificationHelper.getContentIntent(app, ad)).getSavedIntent());
		waitForLog("gardennotes.apk", "not satisfiable");
		// The refused download must lose both its DownloadDao record and its entry in
		// JPService.downloaders.
		waitFor("the record dropped", () -> DownloadDao.getInstance(app).isAbsent(ad.url)
				&& !JPService.downloaders.containsKey(ad.url));
	}

	@Test
	public void failedPassesStopTheDownloadPastTheRetryLimit() {
		JPService service = startService(new Intent(app, JPService.class));
		// Registered by hand, so the retry handling has an entry it can keep or remove.
		JPService.downloaders.put(ad.url, new ApkDownloader(service, service.handler, ad, "unused"));
		// Message 10013 carries the failed-pass count in arg1; a count equal to RETRY_TIMES must
		// keep the download.
		service.handler.obtainMessage(10013, PictureManager.RETRY_TIMES, 0, ad).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(JPService.downloaders.containsKey(ad.url));
		// A count one above RETRY_TIMES must stop it: the entry goes, and the notification shows
		// the alert icon.
		service.handler.obtainMessage(10013, PictureManager.RETRY_TIMES + 1, 0, ad).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(JPService.downloaders.containsKey(ad.url));
		assertEquals(android.R.drawable.ic_dialog_alert, shadowOf(notifications).getNotification(101).icon);
	}

	@Test
	public void pictureDownloadGivesUpAfterFourFailedPasses() throws Exception {
		String missing = "http://localhost:" + port + "/files/missing.png";
		String path = PictureManager.buildFilePath(101, missing);
		new File(path).getParentFile().mkdirs();
		new RandomAccessFile(path, "rw").setLength(100);
		// The server has no such file, so every pass fails; the record gives the download a
		// 100-byte target.
		DownloadDao.getInstance(app).insert(new DownloadInfo(101, "", missing, 100, 1, path));
		final AtomicInteger errors = new AtomicInteger();
		PictureManager.download(101, missing, new DownloadListener() {
			public void onComplete(int appId, String url) {
			}

			public void onError(int appId, String url) {
				errors.incrementAndGet();
			}
		});
		// There must be exactly one onError, after which the URL must have left
		// PictureManager.downloaders.
		waitFor("the error", () -> errors.get() == 1 && !PictureManager.downloaders.containsKey(missing));
		// Waits for the last DownloadThread to finish so all its requests are in the log.
		waitFor("the last pass's end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread instanceof DownloadThread));
		int attempts = 0;
		// The log is read under its own lock, as code adding to it may run on other threads.
		synchronized (serverLog) {
			for (String line : serverLog) {
				attempts += line.startsWith("GET missing.png") ? 1 : 0;
			}
		}
		// The server must have seen five requests for the file before the download gave up.
		assertEquals(5, attempts);
	}
}
