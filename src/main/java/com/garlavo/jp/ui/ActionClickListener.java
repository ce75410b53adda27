/*
 * Dispatches clicks on the detail screen's buttons, screenshots and description to
 * AdsDetailActivity, keyed by view id. It reads and writes the activity's fields directly. The
 * install button's Integer tag, set by updateDownloadStatus, chooses between install, open and
 * download. The description's Boolean tag records whether the text is expanded.
 */
package com.garlavo.jp.ui;

import android.view.View;

import com.garlavo.jp.utils.AppUtils;

final class ActionClickListener implements android.view.View.OnClickListener
{

    final AdsDetailActivity activity;

    ActionClickListener(AdsDetailActivity adsDetailActivity)
    {
        activity = adsDetailActivity;
    }

    @Override
    public final void onClick(View view)
    {
        // View ids match those the activity looks up in onCreate; any other id falls through to
        // default and is ignored.
        switch(view.getId())
        {
        case 20003:
            // Shows a toast that includes the current app's name.
            AppUtils.showToast(activity.context, "\u8C22\u8C22\u60A8\u5BF9 [" + activity.appInfo.appName + "] \u7684\u652F\u6301\uFF01");
            break;
        case 20004:
        case 20013:
        {
            // The open and install buttons share this branch and both read the install button's
            // tag. Null means no cached file was found, so a download starts. ACTION_INSTALL or
            // ACTION_OPEN act on the cached package. Any other value does nothing.
            Integer integer = (Integer)activity.installButton.getTag();
            if(integer != null)
            {
                if(integer.intValue() == activity.ACTION_INSTALL)
                    activity.notifyDownloadComplete();
                else
                if(integer.intValue() == activity.ACTION_OPEN)
                    activity.openApp();
                break;
            }
            activity.startDownloadService();
            break;
        }
        case 20005:
            activity.startActivity(AppUtils.createShareIntent(activity.appInfo.appName, activity.appInfo.url));
            break;
        case 20015:
            // The preview opens on the first or second image; imageIdArray stays null until
            // loadPictures has run.
            if(activity.imageIdArray != null && activity.imageIdArray.length > 0)
                activity.showPreview(activity.imageIdArray, 0);
            break;
        case 20016:
            if(activity.imageIdArray != null && activity.imageIdArray.length > 0)
                activity.showPreview(activity.imageIdArray, 1);
            break;
        case 20019:
        case 20020:
            if(activity.descriptionView.getLineCount() > 3)
            {
                // The text collapses only when the tag is Boolean true. A null tag, as on the
                // first click, expands it. Text of three lines or fewer never toggles.
                if(activity.descriptionView.getTag() != null
                        && (activity.descriptionView.getTag() == null || (Boolean)activity.descriptionView.getTag()))
                {
                    //收缩描述
                    activity.descriptionView.setLines(3);
                    activity.expandView.setImageBitmap(activity.phoneDownBitmap);
                    activity.descriptionView.setTag(Boolean.valueOf(false));
                    break;
                }
                //展开描述
                activity.descriptionView.setLines(activity.descriptionView.getLineCount());
                activity.expandView.setImageBitmap(activity.phoneUpBitmap);
                activity.descriptionView.setTag(Boolean.valueOf(true));
            }
            break;
        case 20023:
            activity.recommendGrid.setVisibility(View.GONE);
            activity.loadingBar.setVisibility(View.VISIBLE);
            // The grid is hidden and the list emptied until message 10004 shows the refetched
            // list.
            activity.recommendList.clear();
            AdsDetailActivity.fetchRecommends(activity);
            break;
        default:
            break;
        }
    }
}
