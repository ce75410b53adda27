/*
 * Dims a touched view's background to alpha 200 on press and restores 255 on release or cancel. It
 * returns false so the view still handles the touch normally, and it requires a non-null
 * background.
 */
package com.garlavo.jp.ui;

import android.view.MotionEvent;
import android.view.View;

final class PressAlphaListener implements View.OnTouchListener
{
    final AppDetailLayout owner;

    PressAlphaListener(AppDetailLayout owner)
    {
        this.owner=owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                v.getBackground().setAlpha(200);break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.getBackground().setAlpha(255);break;
        }
        return false;
    }
}
