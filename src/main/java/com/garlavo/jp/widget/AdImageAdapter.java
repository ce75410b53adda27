/*
 * Feeds the preview gallery one ImageView per picture URL, each filling the gallery. getView tries
 * to load the picture's stored file from PictureManager's path. When that yields null, it starts
 * PictureManager.download with the adapter as listener and shows the default bitmap meanwhile.
 * onComplete then posts notifyDataSetChanged to the handler, so the gallery asks for its views
 * again and the next getView finds the file. onError does nothing, so a failed picture keeps the
 * default bitmap.
 */
package com.garlavo.jp.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garlavo.jp.download.DownloadListener;
import com.garlavo.jp.download.PictureManager;
import com.garlavo.jp.utils.BitmapUtils;

/**
 * A page per picture URL: the picture's file once it is there, the default bitmap until then. A
 * missing picture is downloaded, and its page drawn again when it comes.
 */
public class AdImageAdapter extends BaseAdapter implements DownloadListener {

	private final Context context;
	private final Handler handler;
	private final int appId;
	private final String[] imageUrls;
	private final Bitmap defaultBitmap;
	/**
	 * Read on each getView call; setLayoutMode does not refresh the gallery, so a change shows
	 * only when views are next built.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	public AdImageAdapter(Context context, Handler handler, int appId, String[] imageUrls, Bitmap defaultBitmap) {
		this.context = context;
		this.handler = handler;
		this.appId = appId;
		this.imageUrls = imageUrls;
		this.defaultBitmap = defaultBitmap;
	}

	/** Upright, a picture fills the screen; on its side it keeps its proportions. */
	public void setLayoutMode(int orientation) {
		this.orientation = orientation;
	}

	public int getCount() {
		return imageUrls.length;
	}

	public Object getItem(int position) {
		return imageUrls[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is reused only when it is an ImageView; anything else, or null, gets a
		// fresh one.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		view.setScaleType(orientation == Configuration.ORIENTATION_LANDSCAPE ? ImageView.ScaleType.FIT_CENTER
				: ImageView.ScaleType.FIT_XY);
		Bitmap bitmap = BitmapUtils.loadBitmapFile(PictureManager.buildFilePath(appId, imageUrls[position]));
		if (bitmap == null) {
			PictureManager.download(appId, imageUrls[position], this);
			bitmap = defaultBitmap;
		}
		view.setImageBitmap(bitmap);
		return view;
	}

	public void onComplete(int appId, String url) {
		// Posting to the handler moves the refresh onto the handler's thread, whatever thread
		// reports the finished download; adapter changes belong on the thread that owns the
		// gallery.
		handler.post(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void onError(int appId, String url) {
	}
}
