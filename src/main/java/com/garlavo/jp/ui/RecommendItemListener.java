/*
 * Opens a recommended app's details when a grid item is tapped. It sends the AppInfo and
 * RECOMM_APPINFO true through a custom action, so the new screen skips the immediate ad action and
 * the recommendation section.
 */
package com.garlavo.jp.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class RecommendItemListener implements AdapterView.OnItemClickListener {
    final AdsDetailActivity activity;

    RecommendItemListener(AdsDetailActivity adsDetailActivity) {
        this.activity = adsDetailActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
        // Guards against a position past the end of the current list.
        if(activity.recommendList != null && activity.recommendList.size() > position) {
            Intent intent = new Intent();
            intent.setAction("load.jp.recommand.detail.action");
            intent.putExtra("APPINFO", activity.recommendList.get(position));
            intent.putExtra("RECOMM_APPINFO", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
