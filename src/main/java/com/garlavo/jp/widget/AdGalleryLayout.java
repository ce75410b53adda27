/*
 * Builds the picture preview in code on a black background; callers reach the gallery, the
 * indicator row and the close button only through their fixed ids, as the preview test does.
 */
package com.garlavo.jp.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.garlavo.jp.utils.AppUtils;

/**
 * The full-screen picture preview: the gallery (50001), its page indicators (50002) and a close
 * button (50003).
 */
public class AdGalleryLayout extends RelativeLayout {

	public AdGalleryLayout(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		// The single spacing unit: the gallery's spacing, the indicators' bottom margin (two
		// units), the close button's size (five units square) and its corner margins (one unit)
		// all derive from it.
		int space = AppUtils.dpToPx(context, 8F);

		FlingGallery gallery = new FlingGallery(context);
		gallery.setId(50001);
		gallery.setSpacing(space);
		// Added first, so the indicators and the close button, added after it, draw on top of the
		// full-screen gallery.
		addView(gallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		RadioGroup indicators = new RadioGroup(context);
		indicators.setId(50002);
		indicators.setOrientation(RadioGroup.HORIZONTAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		params.bottomMargin = space * 2;
		addView(indicators, params);

		ImageView close = new ImageView(context);
		close.setId(50003);
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		params = new LayoutParams(space * 5, space * 5);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.topMargin = params.rightMargin = space;
		addView(close, params);
	}
}
