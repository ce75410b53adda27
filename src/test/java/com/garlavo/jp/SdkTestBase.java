/*
 * Gives each Robolectric test a shared local ad server process and an SDK reset to a known state.
 * setUpSdk starts the server once per JVM, stops downloaders and SDK threads left from an earlier
 * test, and nulls static singletons and caches by reflection. It then points
 * AppConstant.SERVER_URL at the server's port and runs JPManager.initImportantData. A daemon
 * thread copies each line the server prints into serverLog, which logged, waitFor and waitForLog
 * poll while running the main looper.
 */
package com.garlavo.jp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.garlavo.jp.data.AppConstant;
import com.garlavo.jp.download.ApkDownloader;
import com.garlavo.jp.download.PicDownloader;
import com.garlavo.jp.download.PictureManager;
import com.garlavo.jp.storage.DownloadDao;
import com.garlavo.jp.utils.AvatarLoader;
import com.garlavo.jp.utils.InstallInfoStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in ad server of stubs/ once (files served 30 ms per 8 KB), points the SDK at it,
 * and ends the SDK's threads and clears its static state before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	/**
	 * Thirty-two characters, the only length the server's /regist accepts; any other length gets
	 * result 1.
	 */
	static final String APP_KEY = "0123456789abcdef0123456789abcdef";
	/**
	 * Synchronized because the reader thread adds while test threads read; iterating it must hold
	 * its lock.
	 */
	static final List<String> serverLog = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Zero means the server has not been started; startServer sets it once.
	 */
	static int port;
	protected Application app;

	@Before
	public void setUpSdk() throws Exception {
		startServer();
		// ends the SDK's threads that an earlier test left running
		for (Object downloader : JPService.downloaders.values()) {
			((ApkDownloader) downloader).stopDownload();
		}
		for (PicDownloader downloader : PictureManager.downloaders.values()) {
			downloader.stopDownload();
		}
		// One deadline shared by all joins, so waiting totals about 3 s at most rather than 3 s
		// per thread.
		long end = System.currentTimeMillis() + 3000;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matches on the thread's own class name, so only Thread subclasses in the SDK's
			// package are stopped.
			if (thread.getClass().getName().startsWith("com.garlavo.jp")) {
				thread.interrupt();
				// Math.max keeps the timeout at 1 ms or more, because join(0) would wait forever.
				thread.join(Math.max(1, end - System.currentTimeMillis()));
			}
		}
		JPService.downloaders.clear();
		PictureManager.downloaders.clear();
		// Nulls the singletons so this test does not reuse instances built for an earlier test's
		// application.
		setStatic(JPManager.class, "instance", null);
		setStatic(DownloadDao.class, "instance", null);
		// StorageTest calls InstallInfoStore.initStore(app) before using the store.
		setStatic(InstallInfoStore.class, "filePath", "");
		AvatarLoader.clearCache();
		// Robolectric's network is up, as the receiver would have recorded
		JPService.mNetWorkIsRunning = true;
		app = RuntimeEnvironment.getApplication();
		// Tests may change this URL, as StorageTest does; setting it here restores it before the
		// next test.
		AppConstant.SERVER_URL = "http://localhost:" + port + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JPManager.initImportantData(app);
		// Cleared last, so requests made during setup are not in the log a test searches.
		serverLog.clear();
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static synchronized void startServer() throws Exception {
		if (port != 0) {
			return;
		}
		// Runs the server as a single-file source program on this JVM, with port 0 for a free port
		// and a 30 ms delay; stderr is merged so server errors reach serverLog.
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/AdServer.java", "0", "stubs/data", "30").redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String first = out.readLine();
		// The first line ends with the port, as in "listening on port 41234", which yields 41234.
		port = Integer.parseInt(first.substring(first.lastIndexOf(' ') + 1));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					serverLog.add(line);
				}
			} catch (Exception e) {
			}
		});
		// Daemon, so it never keeps the test JVM alive; the shutdown hook kills the server process
		// at exit.
		reader.setDaemon(true);
		reader.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
	}

	/** A line the server logged that holds every part. */
	static String logged(String... parts) {
		synchronized (serverLog) {
			for (String line : serverLog) {
				boolean all = true;
				for (String part : parts) {
					// With no parts, every line matches, so the first line logged is returned, or
					// null if none.
					all &= line.contains(part);
				}
				if (all) {
					return line;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, for 30 s at most. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; the server logged " + serverLog);
			}
			// Runs tasks posted to the main looper, so callbacks that SDK threads post there get
			// to run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	void waitForLog(final String... parts) throws InterruptedException {
		// The server logs a path and its sorted fields, so "report {appId=7, type=install}"
		// matches parts "report", "type=install" and "appId=7".
		waitFor(String.join(" ", parts), () -> logged(parts) != null);
	}

	/** Starts JPService as Android would with the intent the SDK asked for. */
	JPService startService(Intent intent) {
		return Robolectric.buildService(JPService.class, intent).create().startCommand(0, 1).get();
	}
}
