/*
 * Starts one image download on a background thread after a 300 ms pause. It reuses the
 * `PicDownloader` already registered for the URL, or creates and registers a new one. It only
 * restarts the downloader when it is not already active and the network flag is set. If
 * `prepare()` fails, it posts code 10022 to `PictureManager.handler` 500 ms later, and
 * `DownloadHandler` then calls `PictureManager.startTask` again with the same URL, app id and
 * listener. Any exception is swallowed, so a failed start leaves no trace.
 */
package com.garlavo.jp.download;

import android.os.Bundle;
import android.os.Message;

import com.garlavo.jp.JPService;
import com.garlavo.jp.utils.DebugLog;

/**
 * 启动图片下载线程
 */
final class DownloadStarter extends Thread {

    private final int appId;
    private final String url;
    private final DownloadListener listener;

    DownloadStarter(int appId, String url, DownloadListener listener) {
        this.appId = appId;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            /* sleep 300ms */
            sleep(300);
            final String filePath = PictureManager.buildFilePath(appId, url);
            PicDownloader downloader = PictureManager.downloaders.get(url);
            // Downloaders are keyed by URL, so two starts for the same URL share one downloader,
            // along with the first caller's file path and listener.
            if (downloader == null) {
                //保存图片下载任务到本地
                downloader = new PicDownloader(PictureManager.context, PictureManager.handler, appId, url, filePath, listener);
                PictureManager.downloaders.put(url, downloader);
            }
            //如果之前在下载了，就不需要再重新获取文件大小了
            if (!downloader.isDownloading() || !downloader.isThreadRunning()) {
                downloader.resetState(true);
                //无网络状态不下载图片
                if (JPService.mNetWorkIsRunning) {
                    if (downloader.prepare()) {
                        downloader.startDownload();
                    } else {//获取Content_Length失败，重新尝试获取网络数据长度
                        DebugLog.logWarning(PictureManager.TAG, "init pic download data fail ,maybe cannot get file size this time");
                        Message m = new Message();
                        Bundle b = new Bundle();
                        b.putString("URL", url);
                        b.putInt("APPID", appId);
                        m.what = 10022;
                        m.obj = listener;
                        m.setData(b);
                        // The listener travels in `m.obj` and the URL and app id in the bundle,
                        // matching what `DownloadHandler` reads for code 10022.
                        PictureManager.handler.sendMessageDelayed(m, 500);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
}
