package com.garlavo.jp.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

final class RecommendItemListener implements AdapterView.OnItemClickListener {
    final AdsDetailActivity activity;

    RecommendItemListener(AdsDetailActivity adsDetailActivity) {
        this.activity = adsDetailActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        if(activity.recommendList != null && activity.recommendList.size() > i) {
            Intent intent = new Intent();
            intent.setAction("load.jp.recommand.detail.action");
            intent.putExtra("APPINFO", (Serializable)activity.recommendList.get(i));
            intent.putExtra("RECOMM_APPINFO", true);
            intent.addFlags(0x10000000);
            activity.startActivity(intent);
        }
    }
}
