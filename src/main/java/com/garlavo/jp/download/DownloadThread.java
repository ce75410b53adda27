/*
 * Fetches the owner's URL over HTTP and writes the body into the owner's file, starting at a byte
 * offset so a partial download can resume. After each chunk it advances the offset and saves it
 * through `DownloadDao`. It stops early when the owner is cancelled or paused. On a full read it
 * marks itself finished, pauses the owner, calls the listener and posts 10015. On HTTP 416 it
 * posts 10016, and on any other status or error it sets `resultCode` to -1.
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

/**
 * 文件下载工作线程
 */
public final class DownloadThread extends Thread {

    /**
     * Shared with the owning `PicDownloader`, which supplies the URL, file path, size, handler and
     * listener and whose `cancelled` and `state` fields are polled while reading.
     */
    final PicDownloader owner;
    /**
     * Byte position at which writing resumes, advanced by each chunk written; for example, 16384
     * plus an 8192-byte read becomes 24576.
     */
    private int offset;
    private boolean finished;
    /**
     * Stays 0 unless an exception is caught, which sets it to -1.
     */
    private int resultCode;

    public DownloadThread(PicDownloader picDownloader, int offset) {
        this.owner = picDownloader;
        this.offset = offset;
    }

    /**
     * 下载是否完成
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * 下载执行的结果状态
     */
    public final long getResultCode() {
        return resultCode;
    }

    /**
     * 已下载的文件大小
     */
    public final int getOffset() {
        return offset;
    }

    @Override
    public final void run() {
        RandomAccessFile accessFile = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(this.owner.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, " +
                    "image/pjpeg, application/x-shockwave-flash, application/xaml+xml, " +
                    "application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, " +
                    "application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Referer", this.owner.url);
            connection.setRequestProperty("Charset", "UTF-8");
            // Asks for bytes from offset through fileSize. A server that honours the range answers
            // 206, and one that ignores it answers 200 with the whole file, written from 0 below.
            connection.setRequestProperty("Range", "bytes=" + this.offset + "-" + this.owner.fileSize);
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                // Mode "rwd" makes each write reach the storage device before it returns, so the
                // saved offset does not run ahead of the file content.
                accessFile = new RandomAccessFile(this.owner.filePath, "rwd");
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // A 200 reply carries the whole file, so writing restarts at byte 0 and the
                    // offset counts from there.
                    this.offset = 0;
                }
                //设置文件写入位置
                accessFile.seek(this.offset);
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024 * 8];
                int length = 0;
                while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    //下载取消
                    if (this.owner.cancelled) {
                        return;
                    }
                    //写入文件
                    accessFile.write(buffer, 0, length);
                    this.offset += length;
                    // Progress is saved after every chunk, at most 8192 bytes each, so a restart
                    // can resume from the last saved byte.
                    DownloadDao.getInstance(this.owner.context).updateComplete(this.owner.url, this.offset);
                    // When the owner's state becomes DOWNLOAD_PAUSE, the thread stops after the
                    // current chunk has been written and saved.
                    if (this.owner.state == PicDownloader.DOWNLOAD_PAUSE) {
                        return;
                    }
                }
                // Set only when the stream reaches its end, not when the loop is left through
                // cancel or pause.
                finished = true;
                // The order is pause, then listener, then 10015. `DownloadHandler` handles 10015
                // by stopping and dropping the downloader while keeping its database record.
                this.owner.pause();
                this.owner.listener.onComplete(this.owner.appId, this.owner.url);
                if (this.owner.handler != null) {
                    Message message = Message.obtain();
                    message.what = 10015;
                    message.obj = this.owner.url;
                    this.owner.handler.sendMessage(message);
                }
            } else if (connection.getResponseCode() == 416 && this.owner.handler != null) {
                //416错误,请求范围无法满足
                DebugLog.logDebug(PicDownloader.TAG, "in download thread apper file range not satisfiable state!!!");
                Message message = new Message();
                message.what = 10016;
                message.obj = this.owner.url;
                this.owner.handler.sendMessage(message);
            } else {
                // Any other status is thrown and caught by the general handler below, which sets
                // `resultCode` to -1.
                throw new RuntimeException("Downloading Code Exception !!!" + connection.getResponseCode());
            }
        } catch (ConnectException e1) {
            //连接失败
            e1.printStackTrace();
            resultCode = -1;
        } catch (Exception e2) {
            //读取或者写入错误
            e2.printStackTrace();
            resultCode = -1;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (accessFile != null) {
                    accessFile.close();
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
