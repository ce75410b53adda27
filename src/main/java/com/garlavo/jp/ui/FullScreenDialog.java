/*
 * A Dialog using the platform Theme with no title bar. It casts the context to Activity, so it
 * requires one, and it goes full screen only when AppConstant.AD_DETAIL_FULL_SCREEN is true.
 */
package com.garlavo.jp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.garlavo.jp.data.AppConstant;

public final class FullScreenDialog extends Dialog
{

    public FullScreenDialog(Context context)
    {
        super(context, android.R.style.Theme);
        setOwnerActivity((Activity)context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(AppConstant.AD_DETAIL_FULL_SCREEN)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

}
