/*
 * Callback that reports a download's completion or failure by app id and URL.
 */
package com.garlavo.jp.download;

/**
 * 下载状态监听器
 */
public interface DownloadListener {

    void onComplete(int appId, String url);

    void onError(int appId, String url);
}
