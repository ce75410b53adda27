/*
 * Replaces free scrolling with one D-pad press per fling, so a swipe moves one page: a finger
 * moving right goes to the previous page, and a fling without a start event goes to the next.
 */
package com.garlavo.jp.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that moves one picture per fling.
 */
public class FlingGallery extends Gallery {

	public FlingGallery(Context context) {
		super(context);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean toLeft = e1 != null && e2.getX() > e1.getX();
		onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
