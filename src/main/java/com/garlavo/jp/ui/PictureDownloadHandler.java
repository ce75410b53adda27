/*
 * Turns download callbacks into ResultHandler messages for the activity. A finished download whose
 * URL equals the app icon URL posts 10001 to redraw the icon. Any other finished download posts
 * 10002 to reload the screenshots. Errors use the same test to post 10012 or 10011, with the URL
 * as the message object.
 */
package com.garlavo.jp.ui;

import android.os.Message;

import com.garlavo.jp.download.DownloadListener;

final class PictureDownloadHandler implements DownloadListener
{

    final AdsDetailActivity activity;

    PictureDownloadHandler(AdsDetailActivity adsDetailActivity)
    {
        activity = adsDetailActivity;
    }

    @Override
    public final void onComplete(int appId, String url)
    {
        if(url.equals(activity.appInfo.appIcon))
        {
            activity.handler.sendEmptyMessage(10001);
            return;
        } else
        {
            activity.handler.sendEmptyMessage(10002);
            return;
        }
    }

    @Override
    public final void onError(int appId, String url)
    {
        if(url.equals(activity.appInfo.appIcon))
        {
            Message message = new Message();
            message.what = 10012;
            message.obj = url;
            activity.handler.sendMessage(message);
            return;
        } else
        {
            Message message = new Message();
            message.what = 10011;
            message.obj = url;
            activity.handler.sendMessage(message);
            return;
        }
    }
}
