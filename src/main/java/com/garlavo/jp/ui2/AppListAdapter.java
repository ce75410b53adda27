package com.garlavo.jp.ui2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.download.DownloadListener;
import com.garlavo.jp.utils.AppUtils;
import com.garlavo.jp.utils.AvatarLoader;

import java.util.ArrayList;

/**
 * A cell per recommended app: its icon and its name.
 */
public class AppListAdapter extends BaseAdapter implements DownloadListener {

	private final Context context;
	private final ArrayList<AppInfo> apps;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AppListAdapter(Context context, ArrayList<AppInfo> apps) {
		this.context = context;
		this.apps = apps;
	}

	public int getCount() {
		return apps.size();
	}

	public Object getItem(int position) {
		return apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int iconSize = AppUtils.dpToPx(context, 40F);
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.HORIZONTAL);
			cell.setGravity(Gravity.CENTER_VERTICAL);
			cell.setBackgroundColor(Color.WHITE);
			cell.setPadding(iconSize / 5, iconSize / 5, iconSize / 5, iconSize / 5);
			cell.addView(new ImageView(context), new LinearLayout.LayoutParams(iconSize, iconSize));
			TextView name = new TextView(context);
			name.setTextColor(Color.BLACK);
			name.setSingleLine(true);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setPadding(iconSize / 5, 0, 0, 0);
			cell.addView(name);
		}
		AppInfo app = apps.get(position);
		((ImageView) cell.getChildAt(0)).setImageBitmap(AvatarLoader.getBitmapAsync(app.appId, app.appIcon, true, this));
		((TextView) cell.getChildAt(1)).setText(app.appName);
		return cell;
	}

	/** An icon came down: draw the cells again. */
	public void onComplete(int appId, String url) {
		handler.post(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void onError(int appId, String url) {
	}
}
