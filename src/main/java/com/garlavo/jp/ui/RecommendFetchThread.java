/*
 * Requests the recommendation list from the server on a worker thread and hands the parsed list to
 * onRecommendListLoaded as server data.
 */
package com.garlavo.jp.ui;

import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.net.tcp.RequestHelp;
import com.garlavo.jp.utils.StringUtils;

import java.util.ArrayList;

final class RecommendFetchThread extends Thread
{

    final AdsDetailActivity activity;

    RecommendFetchThread(AdsDetailActivity adsdetailactivity)
    {
        activity = adsdetailactivity;
    }

    @Override
    public final void run()
    {
        String jsonString = RequestHelp.requestAppInfoList(activity.context);
        // An empty response ends here without a callback, so no retry is scheduled.
        if(!StringUtils.isEmpty(jsonString))
        {
            ArrayList<AppInfo> fetchList = AppInfo.fromJsonArray(jsonString);
            AdsDetailActivity.onRecommendListLoaded(activity, fetchList, true);
        }
    }
}
