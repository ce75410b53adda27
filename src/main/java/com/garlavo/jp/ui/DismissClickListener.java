/*
 * Closes the screenshot preview dialog when its close button is tapped, if the dialog has been
 * created.
 */
package com.garlavo.jp.ui;

import android.view.View;

final class DismissClickListener implements android.view.View.OnClickListener
{

    final AdsDetailActivity activity;

    DismissClickListener(AdsDetailActivity adsDetailActivity)
    {
        activity = adsDetailActivity;
    }

    @Override
    public final void onClick(View view)
    {
        if(activity.previewDialog != null)
        {
            activity.previewDialog.dismiss();
        }
    }
}
