/*
 * Stops and forgets the downloader registered for a URL, warns when external storage is short, or
 * restarts a download task, depending on the message code. Codes 10014, 10015 and 10016 stop the
 * `PicDownloader` stored in `PictureManager.downloaders` under the URL in `msg.obj`, reset it and
 * remove it from the map. Code 10016 also deletes its saved record. `DownloadThread` posts 10015
 * after a finished download and 10016 on HTTP 416. `DownloadStarter` posts 10022 when it could not
 * prepare a download.
 */
package com.garlavo.jp.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garlavo.jp.utils.AppUtils;
import com.garlavo.jp.utils.DebugLog;
import com.garlavo.jp.utils.StringUtils;

/**
 * 下载消息处理
 */
final class DownloadHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 10014:
            case 10015:
            case 10016:
                // A null `msg.obj` becomes the text "null", so the lookup below uses that string
                // as the key.
                String url = String.valueOf(msg.obj);
                if (PictureManager.downloaders.get(url) != null) {
                    //停止下载任务
                    PictureManager.downloaders.get(url).stopDownload();
                    PictureManager.downloaders.get(url).resetState(false);
                    // Only 10016 drops the stored progress record; 10014 and 10015 leave it in the
                    // database.
                    if (msg.what == 10016) {
                        PictureManager.downloaders.get(url).deleteRecord(url);
                    }
                    // Once removed, the next `DownloadStarter` for this URL builds and registers a
                    // new `PicDownloader`.
                    PictureManager.downloaders.remove(url);
                }
                break;
            case 1111:
                if (!AppUtils.hasEnoughExternalSpace()) {
                    AppUtils.showToast(PictureManager.context, "存储卡剩余空间不足，下载失败！");
                }
                break;
            case 10022:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String u = bundle.getString("URL");
                    int appId = bundle.getInt("APPID");
                    // Both bundle values must be present and the app id must be positive,
                    // otherwise the retry is silently dropped.
                    if (!StringUtils.isEmpty(u) && appId > 0) {
                        DebugLog.logInfo(PictureManager.TAG, "retry get file size fail pic download task");
                        PictureManager.startTask(u, appId, (DownloadListener) msg.obj);
                    }
                }
                break;
            default:
                break;
        }
    }
}
