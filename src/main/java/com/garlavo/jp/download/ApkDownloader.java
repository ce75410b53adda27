/*
 * Coordinates one resumable download of an app file, keyed by its URL. prepareDownload first finds
 * the DAO record, or creates it by asking the server for the size and reserving that many bytes on
 * disk. startDownload then runs an ApkDownloadThread and blocks, polling it every 3 seconds and
 * starting a new one from the reached offset after each failure. The worker reads fileSize,
 * filePath, handler, cancelled and state directly, so pause and stopDownload steer it through
 * these shared fields. prepareDownload must run first, because startDownload does nothing while
 * downloadInfo is null.
 */
package com.garlavo.jp.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.storage.DownloadDao;
import com.garlavo.jp.utils.DebugLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {
	/**
	 * Set to false only when the size probe throws; startDownload then returns without starting a
	 * worker.
	 */
	private boolean prepareOk = true;
	private ApkDownloadThread downloadThread;
	private DownloadInfo downloadInfo;
	/**
	 * Only stopDownload sets this, and nothing resets it, so once set it ends the poll loop on its
	 * next check.
	 */
	private boolean stopRequested = false;
	/**
	 * Read by the worker between chunks; startDownload clears it before each start.
	 */
	boolean cancelled = false;

	public static final int DOWNLOAD_INIT = 1;
	public static final int DOWNLOAD_STARTED = 2;
	public static final int DOWNLOAD_PAUSE = 3;
	public static final int DOWNLOAD_FINISH = 4;

	int fileSize;
	Context context;
	Handler handler;
	public AppInfo mAppInfo;
	/**
	 * Holds one of the DOWNLOAD_ constants; the worker stops when it sees DOWNLOAD_PAUSE.
	 */
	int state = DOWNLOAD_INIT;

	static final String TAG = ApkDownloader.class.getSimpleName();
	String filePath;

	public ApkDownloader(Context context, Handler handler, AppInfo appInfo, String filePath) {
		this.context = context;
		this.handler = handler;
		this.mAppInfo = appInfo;
		this.filePath = filePath;
	}

	private void updateState(int state) {
		DownloadDao.getInstance(this.context).updateState(this.mAppInfo.url, state);
	}

	public final void deleteRecord(String url) {
		DownloadDao.getInstance(this.context).deleteByUrl(url);
	}

	/**
	 * Always resets the in-memory state, but changes the stored record only when updateRecord is
	 * true.
	 */
	public final void resetState(boolean updateRecord) {
		this.state = DOWNLOAD_INIT;
		if (updateRecord)
			updateState(DOWNLOAD_INIT);
	}

	public final boolean isDownloading() {
		return this.state == DOWNLOAD_STARTED;
	}

	/**
	 * The worker leaves its loop without setting finished, and the poll loop reads that as a pause
	 * and stops waiting.
	 */
	public final void pause() {
		this.state = DOWNLOAD_PAUSE;
		updateState(DOWNLOAD_PAUSE);
	}

	public final void finish() {
		this.state = DOWNLOAD_FINISH;
		updateState(DOWNLOAD_FINISH);
	}

	public final int getFileSize() {
		return this.fileSize;
	}

	/**
	 * Returns false only when no record existed and no positive size came back. An existing record
	 * supplies the size without contacting the server.
	 */
	public final boolean prepareDownload() {
		this.prepareOk = true;
		boolean result = true;
		String url = this.mAppInfo.url;
		if (DownloadDao.getInstance(this.context).isAbsent(url)) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(this.mAppInfo.url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == 200 || conn.getResponseCode() == 206) {
					// getContentLength gives -1 when the server sends no length, which leaves
					// fileSize non-positive and makes the method return false.
					this.fileSize = conn.getContentLength();
					if (this.fileSize > 0) {
						// reserve the full file size on disk
						try {
							File file = new File(this.filePath);
							// Missing parent directories are created so that RandomAccessFile can
							// create the file.
							if ((!file.exists()) && (!file.getParentFile().exists()))
								file.getParentFile().mkdirs();
							RandomAccessFile raf = new RandomAccessFile(file, "rwd");
							try {
								raf.setLength(this.fileSize);
							} finally {
								raf.close();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				this.prepareOk = false;
			} finally {
				if (conn != null)
					conn.disconnect();
			}
			if (this.fileSize > 0) {
				// The new record starts with 0 completed bytes and DOWNLOAD_INIT.
				this.downloadInfo = new DownloadInfo(this.mAppInfo.appId, this.mAppInfo.appName, this.mAppInfo.url,
						this.fileSize, DOWNLOAD_INIT, this.filePath);
				DownloadDao.getInstance(this.context).insert(this.downloadInfo);
			} else {
				result = false;
			}
		} else {
			this.downloadInfo = DownloadDao.getInstance(this.context).queryByUrl(this.mAppInfo.url);
			this.fileSize = this.downloadInfo.getSize();
		}
		return result;
	}

	/**
	 * Blocks the caller until the worker finishes or ends paused, or stopDownload sets
	 * stopRequested, checking every 3 seconds. Returns at once if prepareDownload stored no
	 * record, a download is already running, or the size is invalid.
	 */
	public final void startDownload() {
		if (this.downloadInfo != null) {
			if (this.state == DOWNLOAD_STARTED) {
				DebugLog.logDebug(TAG, "task is downloading ...");
				return;
			}
			if (this.prepareOk) {
				if (this.fileSize <= 0) {
					DebugLog.logDebug(TAG, "file size is invalid,over download");
					return;
				}
				// State is set and stored before the worker starts, so a second call sees
				// DOWNLOAD_STARTED and returns at once.
				this.state = DOWNLOAD_STARTED;
				updateState(DOWNLOAD_STARTED);
				this.cancelled = false;
				// the record, not the copy read at prepare time, holds the bytes written before a pause
				this.downloadInfo = DownloadDao.getInstance(this.context).queryByUrl(this.mAppInfo.url);
				this.downloadThread = new ApkDownloadThread(this, this.downloadInfo.getCompleted());
				this.downloadThread.start();
				boolean polling = true;
				int timeout = 0;
				// poll the worker and restart it from the last offset when it failed
				while ((polling) && (!this.stopRequested))
					try {
						Thread.sleep(3000L);
						// Polling stops by default; only the condition below turns it back on.
						polling = false;
						// polls on while the worker runs or failed; one that ended otherwise was paused
						if ((this.downloadThread != null) && (!this.downloadThread.isFinished())
								&& (this.downloadThread.isAlive() || this.downloadThread.getResultCode() == -1L)) {
							polling = true;
							// The restart count goes into arg1 of message 10013 but has no cap
							// here, so a worker that keeps failing is replaced every 3 seconds
							// until stopDownload.
							if (this.downloadThread.getResultCode() == -1L) {
								timeout++;

								if (this.handler != null) {
									Message msg = new Message();
									msg.what = 10013;
									msg.arg1 = timeout;
									msg.obj = this.mAppInfo;
									this.handler.sendMessage(msg);
								}

								// The failed worker's own count is preferred; 0 means it neither
								// began past 0 nor wrote anything, so the record's count is used,
								// e.g. a worker that reached 5000 bytes restarts at 5000.
								int completed = 0;
								if (this.downloadThread.getDownloadedBytes() > 0)
									completed = this.downloadThread.getDownloadedBytes();
								else
									completed = this.downloadInfo.getCompleted();
								this.downloadThread = new ApkDownloadThread(this, completed);
								this.downloadThread.start();
								polling = true;
							}
						} else {
							polling = false;
							// continue goes back to the while condition, which is now false, so
							// the loop ends.
							continue;
						}
					} catch (Exception e) {
						// An interrupt during sleep is passed on to a live worker; polling keeps
						// its earlier value, so the loop goes on.
						if ((this.downloadThread != null) && (this.downloadThread.isAlive())) {
							this.downloadThread.interrupt();
						}
					}
			}
		}
	}

	/**
	 * The DAO helper is closed even when no worker exists, but the stop flags are set only if a
	 * worker was started, so calling this before startDownload does not prevent a later download.
	 */
	public final void stopDownload() {
		DownloadDao.getInstance(this.context);
		DownloadDao.closeHelper();
		if (this.downloadThread != null) {
			this.stopRequested = true;
			this.cancelled = true;

			if ((this.downloadThread != null) && (this.downloadThread.isAlive()))
				this.downloadThread.interrupt();
		}
	}
}
