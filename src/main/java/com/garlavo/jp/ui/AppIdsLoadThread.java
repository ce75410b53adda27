/*
 * Builds recommendations from locally stored data on a worker thread. It reads each id's stored
 * JSON from AppConfig, parses it and passes the list to onRecommendListLoaded as non-server data.
 */
package com.garlavo.jp.ui;

import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.storage.AppConfig;

import java.util.ArrayList;

final class AppIdsLoadThread extends Thread
{

    final AdsDetailActivity activity;
    private final int appIds[];

    AppIdsLoadThread(AdsDetailActivity adsDetailActivity, int appIds[])
    {
        activity = adsDetailActivity;
        this.appIds = appIds;
    }

    @Override
    public final void run()
    {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        for(int appId : appIds)
        {
            AppInfo appInfo = AppInfo.fromJson(AppConfig.getMessage(String.valueOf(appId)));
            // Ids with no parsable entry are skipped.
            if(appInfo != null)
                list.add(appInfo);
        }
        AdsDetailActivity.onRecommendListLoaded(activity, list, false);
    }
}
