package com.garlavo.jp.ui;

import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.storage.AppConfig;

import java.util.ArrayList;

final class AppIdsLoadThread extends Thread
{

    final AdsDetailActivity activity;
    private final int appIds[];

    AppIdsLoadThread(AdsDetailActivity adsDetailActivity, int args[])
    {
        activity = adsDetailActivity;
        appIds = args;
    }

    @Override
    public final void run()
    {
        ArrayList<AppInfo> arraylist = new ArrayList<AppInfo>();
        int ai[] = appIds;
        for(int appId : ai)
        {
            AppInfo appinfo = AppInfo.fromJson(AppConfig.getMessage(String.valueOf(Integer.valueOf(appId))));
            if(appinfo != null)
                arraylist.add(appinfo);
        }
        AdsDetailActivity.onRecommendListLoaded(activity, arraylist, false);
    }
}
