/*
 * Runs the detail screen's deferred work on the main thread, keyed by message code. Codes are
 * posted by AdsDetailActivity.onCreate, onRecommendListLoaded, PictureDownloadHandler and
 * ActionClickListener's refresh. Worker threads post here so view updates happen in handleMessage.
 */
package com.garlavo.jp.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garlavo.jp.net.tcp.RequestHelp;
import com.garlavo.jp.utils.AvatarLoader;
import com.garlavo.jp.utils.NotificationHelper;

final class ResultHandler extends Handler
{

    final AdsDetailActivity activity;

    ResultHandler(AdsDetailActivity adsDetailActivity)
    {
        activity = adsDetailActivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        switch(message.what)
        {
        case 10001:
            // Posted after the icon download completes; the icon is fetched again by app id and
            // URL.
            activity.iconView.setImageBitmap(AvatarLoader.getBitmap(activity.appInfo.appId, activity.appInfo.appIcon, true));
            break;
        case 10002:
            AdsDetailActivity.loadPictures(activity);
            break;
        case 10003:
            // With an APPIDS extra, recommendations come from stored data, so the loading bar is
            // hidden at once; otherwise they are fetched from the server.
            if(activity.getIntent().getIntArrayExtra("APPIDS") != null) {
                activity.loadingBar.setVisibility(View.GONE);
                AdsDetailActivity.loadRecommendsByIds(activity, activity.getIntent().getIntArrayExtra("APPIDS"));
            } else {
                AdsDetailActivity.fetchRecommends(activity);
            }
            break;
        case 10004:
            activity.recommendGrid.setVisibility(View.VISIBLE);
            activity.recommendAdapter.notifyDataSetChanged();
            activity.loadingBar.setVisibility(View.GONE);
            // obj is the Boolean fromServer. Only server lists are reported, as the app ids of the
            // current recommendList.
            if((Boolean)message.obj)
            {
                int appIds[] = new int[activity.recommendList.size()];
                for(int i = 0; i < activity.recommendList.size(); i++)
                    appIds[i] = activity.recommendList.get(i).appId;

                NotificationHelper.noticeRecommendAppList(activity.context, activity.appInfo, appIds);
            }
            break;
        case 10005:
            AdsDetailActivity.updateDownloadStatus(activity);
            break;
        // Retry scheduled by onRecommendListLoaded after an empty server result.
        case 10027:
            AdsDetailActivity.fetchRecommends(activity);
            break;
        case 10007:
            // Sent by onCreate only for non-recommendation screens; the APPIDS extra passed on may
            // be null.
            RequestHelp.reportAdAction(3, activity.appInfo.appId);
            NotificationHelper.noticeRecommendAppList(activity.context, activity.appInfo,
                    activity.getIntent().getIntArrayExtra("APPIDS"));
            break;
        default:
            break;
        }
    }
}
