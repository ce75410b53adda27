/*
 * Runs one download attempt on its own thread. It streams a file over HTTP into an already sized
 * local file, starting at a byte offset. Settings and the shared controls come from the
 * ApkDownloader it is given: URL, size, path, handler, the cancelled flag and the state. After
 * each chunk it records the byte count in the DAO and may post a progress message. The owner polls
 * isFinished, getResultCode and getDownloadedBytes to decide whether to start a new thread from
 * the offset reached.
 */
package com.garlavo.jp.download;

import android.os.Message;

import com.garlavo.jp.storage.DownloadDao;
import com.garlavo.jp.utils.DebugLog;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloadThread extends Thread {
	private boolean finished;
	final ApkDownloader downloader;
	private int downloadedBytes;
	private int lastProgress;
	private int resultCode;

	public ApkDownloadThread(ApkDownloader downloader, int downloadedBytes) {
		this.downloader = downloader;
		this.downloadedBytes = downloadedBytes;
		// The starting percent is the baseline for progress throttling, so a resumed download does
		// not re-send the progress it already reported; for example, 300 of 1000 bytes gives 30.
		this.lastProgress = (int) ((double) downloadedBytes / downloader.fileSize * 100.0D);
	}

	/**
	 * Posts message 10017 with the app info and a percent in arg1, and does nothing when the owner
	 * has no handler.
	 */
	private void sendProgress(int progress) {
		if (this.downloader.handler != null) {
			Message message = Message.obtain();
			message.what = 10017;
			message.obj = this.downloader.mAppInfo;
			message.arg1 = progress;
			this.downloader.handler.sendMessage(message);
		}
	}

	public final boolean isFinished() {
		return this.finished;
	}

	/**
	 * Stays 0 unless an exception ended run, in which case it is -1; the owner treats -1 as a
	 * failure and restarts from getDownloadedBytes.
	 */
	public final long getResultCode() {
		return this.resultCode;
	}

	public final int getDownloadedBytes() {
		return this.downloadedBytes;
	}

	public final void run() {
		RandomAccessFile raf = null;
		InputStream is = null;
		HttpURLConnection httpConn = null;

		try {
			httpConn = (HttpURLConnection) new URL(this.downloader.mAppInfo.url).openConnection();
			httpConn.setConnectTimeout(30000);
			httpConn.setReadTimeout(30000);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			httpConn.setRequestProperty("Accept-Language", "zh-CN");
			httpConn.setRequestProperty("Referer", this.downloader.mAppInfo.url);
			httpConn.setRequestProperty("Charset", "UTF-8");
			// resume from the bytes already written
			httpConn.setRequestProperty("Range", "bytes=" + this.downloadedBytes + "-" + this.downloader.fileSize);
			httpConn.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			httpConn.setRequestProperty("Connection", "Keep-Alive");

			httpConn.connect();

			// Only 200 and 206 replies are streamed to disk; 416 and every other code are handled
			// in the else branch.
			if (httpConn.getResponseCode() == 200 || httpConn.getResponseCode() == 206) {
				// a 200 reply ignored the Range and carries the whole file
				if (httpConn.getResponseCode() == 200)
					this.downloadedBytes = 0;
				// The "rwd" mode writes file content through to storage on every write, and the
				// seek makes a resumed attempt overwrite from the first byte not yet recorded.
				raf = new RandomAccessFile(this.downloader.filePath, "rwd");
				raf.seek(this.downloadedBytes);
				is = httpConn.getInputStream();

				byte[] buff = new byte[8192];
				while (true) {
					int hasRead = is.read(buff, 0, buff.length);
					if (hasRead == -1) {
						// Only reaching the end of the stream sets finished, so a cancel, a pause
						// or an error leaves it false.
						this.finished = true;
						sendProgress(100);
						break;
					}

					// The cancel and pause checks come after a read but before the write, so the
					// chunk just read is dropped and downloadedBytes still matches the bytes on
					// disk.
					if (this.downloader.cancelled) {
						break;
					}

					if (this.downloader.state == ApkDownloader.DOWNLOAD_PAUSE) {
						DebugLog.logWarning(ApkDownloader.TAG, "pause download task");
						break;
					}

					raf.write(buff, 0, hasRead);

					this.downloadedBytes = (this.downloadedBytes + hasRead);
					// Percent of the whole file, truncated; for example, 4096 of 10000 bytes gives
					// 40.96, which becomes 40.
					int progress = (int) ((double) this.downloadedBytes / this.downloader.fileSize * 100.0D);

					// Reports only after a gain of at least 3 points: from a baseline of 30, a
					// reading of 32 sends nothing, while 33 sends and becomes the new baseline.
					if ((this.downloader.handler != null) && (progress - this.lastProgress >= 3)) {
						this.lastProgress = progress;
						sendProgress(progress);
					}

					// Saving the count after every chunk lets a later startDownload read the
					// resume offset back from the record.
					DownloadDao.getInstance(this.downloader.context).updateComplete(this.downloader.mAppInfo.url,
							this.downloadedBytes);

				}
			} else {
				// A 416 reply posts message 10023 but leaves resultCode at 0, so the thread ends
				// neither finished nor failed.
				if (httpConn.getResponseCode() == 416) {
					Message msg = new Message();
					msg.what = 10023;
					msg.obj = this.downloader.mAppInfo;
					if (this.downloader.handler != null)
						this.downloader.handler.sendMessage(msg);
				} else {
					// Any other status is thrown into the catch below, which marks the attempt
					// failed with -1.
					throw new RuntimeException("Downloading Code Exception !!!" + httpConn.getResponseCode());
				}
			}
		} catch (ConnectException e) {
			e.printStackTrace();
			this.resultCode = -1;
		} catch (Exception e) {
			e.printStackTrace();
			this.resultCode = -1;
		} finally {
			try {
				if (is != null) {
					is.close();
				}

				if (raf != null) {
					raf.close();
				}
				
				httpConn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
