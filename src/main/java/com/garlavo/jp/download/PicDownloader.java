/*
 * Downloads a picture file by URL through a DownloadThread, with the same prepare-then-start flow
 * as ApkDownloader. prepare reuses the stored record, or probes the size, reserves the file and
 * inserts a new record. startDownload blocks and polls every 3 seconds, replacing a worker whose
 * result is -1. After more than PictureManager.RETRY_TIMES failures it reports the error through
 * the listener and the handler. stopDownload ends the wait through stopRequested.
 */
package com.garlavo.jp.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garlavo.jp.storage.DownloadDao;
import com.garlavo.jp.utils.DebugLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicDownloader {
	static final String TAG = PicDownloader.class.getSimpleName();

	private DownloadThread downloadThread;
	private DownloadInfo downloadInfo;
	Handler handler;
	Context context;

	int fileSize;
	String filePath;
	String url;
	int appId;
	/**
	 * Cleared by startDownload and set by stopDownload; the worker is constructed with this
	 * downloader.
	 */
	boolean cancelled = false;
	private boolean prepareOk = true;
	private boolean stopRequested = false;
	int state = DOWNLOAD_INIT;
	DownloadListener listener;

	public static final int DOWNLOAD_INIT = 1;
	public static final int DOWNLOAD_STARTED = 2;
	public static final int DOWNLOAD_PAUSE = 3;
	public static final int DOWNLOAD_FINISH = 4;

	public PicDownloader(Context context, Handler handler, int appId, String url,
			String filePath, DownloadListener listener) {
		this.context = context;
		this.handler = handler;
		this.appId = appId;
		this.url = url;
		this.filePath = filePath;
		this.listener = listener;
	}

	private void updateState(int state) {
		DownloadDao.getInstance(this.context).updateState(this.url, state);
	}

	public final void deleteRecord(String url) {
		DownloadDao.getInstance(this.context).deleteByUrl(url);
	}

	public final void resetState(boolean updateRecord) {
		this.state = DOWNLOAD_INIT;
		if (updateRecord)
			updateState(DOWNLOAD_INIT);
	}

	public final boolean isDownloading() {
		return this.state == DOWNLOAD_STARTED;
	}

	public final void pause() {
		this.state = DOWNLOAD_FINISH;
		updateState(DOWNLOAD_FINISH);
	}

	/**
	 * Returns false when no record existed and no positive size was read; an existing record is
	 * reused without any network call.
	 */
	public final boolean prepare() {
		this.prepareOk = true;
		boolean result = true;
		String url = this.url;
		if (DownloadDao.getInstance(this.context).isAbsent(url)) {
			HttpURLConnection httpConn = null;
			try {
				httpConn = (HttpURLConnection) new URL(this.url).openConnection();
				httpConn.setConnectTimeout(10000);
				httpConn.setRequestMethod("GET");
				if (httpConn.getResponseCode() == 200 || httpConn.getResponseCode() == 206) {
					this.fileSize = httpConn.getContentLength();
					if (this.fileSize <= 0) {
						DebugLog.logDebug(TAG, "get file size fail int download init method");
						// A missing or zero length is reported as empty message 10022, and prepare
						// then returns false because fileSize is not positive.
						this.handler.sendEmptyMessage(10022);
					} else {
						File file = new File(this.filePath);
						if ((!file.exists()) && (!file.getParentFile().exists()))
							file.getParentFile().mkdirs();
						RandomAccessFile raf = new RandomAccessFile(file, "rwd");
						try {
							raf.setLength(this.fileSize);
						} finally {
							raf.close();
						}
						httpConn.disconnect();
					}
				}
			} catch (Exception ex) {
				// The exception is not logged. prepare returns false unless a positive size had
				// already been read, and startDownload stops at the prepareOk check.
				this.prepareOk = false;
			}
			finally {
				if (httpConn != null)
					httpConn.disconnect();
			}
			if (this.fileSize > 0) {
				// The new record has an empty name, the current in-memory state and 0 completed
				// bytes.
				this.downloadInfo = new DownloadInfo(this.appId, "", this.url, this.fileSize, this.state, this.filePath);
				DownloadDao.getInstance(this.context).insert(this.downloadInfo);
				return result;
			}

			return false;
		} else {
			this.downloadInfo = DownloadDao.getInstance(this.context).queryByUrl(this.url);
			this.fileSize = this.downloadInfo.getSize();
		}
		return result;
	}

	public final void startDownload() {
		if (this.downloadInfo != null) {
			if (!this.prepareOk) {
				DebugLog.logWarning(TAG, "in download method,cannot connect app");
				return;
			}
			if (this.fileSize <= 0) {
				DebugLog.logDebug(TAG, "file size is invalid,over download");
				return;
			}
			this.state = DOWNLOAD_STARTED;
			updateState(DOWNLOAD_STARTED);
			this.cancelled = false;
			// The resume offset comes from the record read or built in prepare, so it is the count
			// stored at that time.
			this.downloadThread = new DownloadThread(this, this.downloadInfo.getCompleted());
			this.downloadThread.start();
			boolean polling = true;
			int timeout = 0;
			while ((polling) && (!this.stopRequested)) {
				try {
					Thread.sleep(3000L);

					if (this.downloadThread != null) {
						if (this.downloadThread.isFinished()) {
							polling = false;
							continue;
						}

						// Any worker that has not finished keeps the loop going, and only a -1
						// result leads to a restart.
						polling = true;

						if (this.downloadThread.getResultCode() == -1L) {
							timeout++;
							// after too many failures, report the error and stop polling
							if (timeout > PictureManager.RETRY_TIMES) {
								polling = false;
								this.listener.onError(this.appId, this.url);
								if (this.handler != null) {
									Message msg = Message.obtain();
									msg.what = 10014;
									msg.obj = this.url;
									this.handler.sendMessage(msg);
								}
								// Polling is now false, so continue ends the loop without another
								// restart.
								continue;
							} 
							
							// Same choice as ApkDownloader: the failed worker's own offset if
							// positive, otherwise the count from the record.
							int offset = 0;
							if (this.downloadThread.getOffset() > 0)
								offset = this.downloadThread.getOffset();
							else
								offset = this.downloadInfo.getCompleted();

							this.downloadThread = new DownloadThread(this, offset);
							this.downloadThread.start();
						}
					} else {
						polling = false;
					}
				} catch (Exception e) {
					// An interrupt during sleep is passed to a live worker, and the loop continues
					// with polling unchanged.
					if ((this.downloadThread != null) && (this.downloadThread.isAlive())) {
						this.downloadThread.interrupt();
					}
				}
			}
		} else {
			DebugLog.logDebug(TAG, "Download info is null");
		}
	}

	/**
	 * The flags are set only when a worker exists, so a call before startDownload has no effect.
	 */
	public final void stopDownload() {
		if (this.downloadThread != null) {
			this.stopRequested = true;
			this.cancelled = true;
			if (this.downloadThread.isAlive()) {
				this.downloadThread.interrupt();
			}
		}
	}

	/**
	 * True only while a worker thread exists and has not yet ended.
	 */
	public final boolean isThreadRunning() {
		return this.downloadThread != null && this.downloadThread.isAlive();
	}

}
