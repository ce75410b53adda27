/*
 * Shows one advertised app's details and acts on it. For some ad types, onCreate starts a
 * download, install prompt, launch or browser link at once and finishes. Otherwise it builds the
 * screen and queues messages to ResultHandler, which load screenshots, recommendations and
 * download status on the main thread. Worker threads deliver recommendation lists through
 * onRecommendListLoaded. Picture and icon downloads report through PictureDownloadHandler, which
 * posts further handler messages. Listener classes in this package read and write the
 * package-private fields directly.
 */
package com.garlavo.jp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.jp.JPManager;
import com.garlavo.jp.JPService;
import com.garlavo.jp.widget.AdGalleryLayout;
import com.garlavo.jp.widget.AdImageAdapter;
import com.garlavo.jp.widget.FlingGallery;
import com.garlavo.jp.data.AppConstant;
import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.download.DownloadListener;
import com.garlavo.jp.download.PictureManager;
import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.ui2.AppListAdapter;
import com.garlavo.jp.utils.AppUtils;
import com.garlavo.jp.utils.AvatarLoader;
import com.garlavo.jp.utils.BitmapUtils;
import com.garlavo.jp.utils.DebugLog;
import com.garlavo.jp.utils.FileUtils;
import com.garlavo.jp.utils.NotificationHelper;
import com.garlavo.jp.utils.TimerHelper;

import java.util.ArrayList;

public class AdsDetailActivity extends Activity {

	static final String LOG_TAG = AdsDetailActivity.class.getSimpleName();

	Context context;
	
	AppInfo appInfo;
	/**
	 * Null when isRecommend is true; otherwise filled by onRecommendListLoaded and shown through
	 * recommendAdapter.
	 */
	ArrayList<AppInfo> recommendList;
	
	/**
	 * Both arrays are set by loadPictures from appInfo.imageIds; picturePaths[i] is the local file
	 * path for imageIdArray[i].
	 */
	String[] imageIdArray;
	String[] picturePaths;
	
	/**
	 * Asset screenshot scaled to the screen size, shown until real screenshots load and given to
	 * the gallery adapter.
	 */
	private Bitmap defaultScreenshot;
	
	Bitmap phoneUpBitmap;
	Bitmap phoneDownBitmap;
	
	private Bitmap goodBitmap;
	private Bitmap shareBitmap;
	private Bitmap refreshBitmap;
	
	private Drawable indicatorOnDrawable;
	private Drawable indicatorOffDrawable;
	
	Button installButton;
	/**
	 * Values stored in installButton's tag by updateDownloadStatus and compared in
	 * ActionClickListener.
	 */
	int ACTION_INSTALL = 1001;
	int ACTION_OPEN = 1002;
	
	private Button openButton;
	private ImageButton supportButton;
	private ImageButton shareButton;
	
	ImageView iconView;
	ImageView picture1View;
	ImageView picture2View;
	private ImageView refreshView;
	
	ImageView expandView;
	private TextView titleView;
	private TextView nameView;
	private TextView versionView;
	private TextView sizeView;
	
	TextView descriptionView;
	GridView recommendGrid;
	AppListAdapter recommendAdapter;
	ProgressBar loadingBar;
	
	/**
	 * Created on the first preview and reused; each preview with images replaces its content.
	 */
	FullScreenDialog previewDialog;

	/**
	 * True when opened from a recommendation. Such screens skip the immediate ad action, the
	 * recommendation section and the timer check in onDestroy.
	 */
	private boolean isRecommend;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!isRecommend) {
			if(AppConfig.isTimingMode()) {
				TimerHelper.startTimerCheck(context);
			}
		}
	}
	
	private AdapterView.OnItemClickListener recommendItemListener = new RecommendItemListener(this);
	
	private View.OnClickListener clickListener = new ActionClickListener(this);
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(AppConstant.AD_DETAIL_FULL_SCREEN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// finish() does not leave onCreate, so with no AppInfo the setup below still runs and ends
		// in the logging branch at the bottom.
		appInfo = (AppInfo) getIntent().getSerializableExtra("APPINFO");
		if(appInfo == null) {
			finish();
		}
		isRecommend = getIntent().getBooleanExtra("RECOMM_APPINFO", false);
		JPManager.initImportantData(context);
		if(!isRecommend && appInfo != null) {
			// Type 1 with display type 3 or 4 acts at once. Cached and not installed posts the
			// install notification. Cached and installed launches the app. Not cached starts the
			// download service. Each path calls finish(), yet onCreate still builds the screen
			// below.
			if(appInfo.adType == 1) {
				if(appInfo.displayType == 3
						|| appInfo.displayType == 4) {
					if(FileUtils.isCachedFileExists(appInfo.appId, appInfo.url)) {
						if(!AppUtils.isPackageInstalled(context, appInfo.appPackage)) {
							notifyDownloadComplete();
						}else {
							openApp();
						}
					}else {
						startDownloadService();
					}
				}
			}else if(appInfo.adType == 2) {
				// Type 2 is a web ad: the trimmed URL is opened with ACTION_VIEW and the activity
				// finishes.
				Uri uri = Uri.parse(appInfo.url.trim());
				if(uri != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}else {
					DebugLog.logWarning(LOG_TAG, "type web ad link url is invalid !!!");
				}
				finish();
			}
		}
		// The ids looked up below must exist in this layout; otherwise findViewById returns null
		// and the listener calls throw.
		setContentView(new AppDetailLayout(context));
		openButton = (Button) findViewById(20013);
		openButton.setOnClickListener(clickListener);
		installButton = (Button) findViewById(20004);
		installButton.setOnClickListener(clickListener);
		supportButton = (ImageButton) findViewById(20003);
		supportButton.setOnClickListener(clickListener);
		shareButton = (ImageButton) findViewById(20005);
		shareButton.setOnClickListener(clickListener);
		iconView = (ImageView) findViewById(20009);
		expandView = (ImageView) findViewById(20019);
		expandView.setOnClickListener(clickListener);
		refreshView = (ImageView) findViewById(20023);
		refreshView.setOnClickListener(clickListener);
		picture1View = (ImageView) findViewById(20015);
		picture1View.setOnClickListener(clickListener);
		picture2View = (ImageView) findViewById(20016);
		picture2View.setOnClickListener(clickListener);
		titleView = (TextView) findViewById(20001);
		nameView = (TextView) findViewById(20010);
		versionView = (TextView) findViewById(20012);
		sizeView = (TextView) findViewById(20011);
		descriptionView = (TextView) findViewById(20020);
		descriptionView.setOnClickListener(clickListener);
		// On recommendation screens two sections are hidden, and recommendList, recommendGrid,
		// recommendAdapter and loadingBar stay null.
		if(isRecommend) {
			findViewById(20021).setVisibility(View.GONE);
			findViewById(20024).setVisibility(View.GONE);
		}else {
			recommendList = new ArrayList<AppInfo>();
			recommendGrid = (GridView) findViewById(20025);
			recommendAdapter = new AppListAdapter(context, recommendList);
			recommendGrid.setAdapter(recommendAdapter);
			recommendGrid.setOnItemClickListener(recommendItemListener);
			loadingBar = (ProgressBar) findViewById(20026);
		}

		defaultScreenshot = BitmapUtils.loadAssetBitmap(context, "jp_res/default_sc.jpg");
		if(defaultScreenshot != null) {
			try {
				// On OutOfMemoryError the unscaled bitmap is kept.
				defaultScreenshot = Bitmap.createScaledBitmap(
						defaultScreenshot, AppConfig.getScreenWidth(), 
						AppConfig.getScreenHeight(), true);
			} catch (OutOfMemoryError e) {}
		}
		phoneUpBitmap = BitmapUtils.loadAssetBitmap(context, "jp_res/phone_up.png");
		phoneDownBitmap = BitmapUtils.loadAssetBitmap(context, "jp_res/phone_down.png");
		goodBitmap = BitmapUtils.loadAssetBitmap(context, "jp_res/good.png");
		shareBitmap = BitmapUtils.loadAssetBitmap(context, "jp_res/share.png");
		refreshBitmap = BitmapUtils.loadAssetBitmap(context, "jp_res/refresh.png");
		indicatorOffDrawable = BitmapUtils.createBitmapDrawable(context, "jp_res/indicator_off_icon.png");
		indicatorOnDrawable = BitmapUtils.createBitmapDrawable(context, "jp_res/indicator_on_icon.png");
		if(appInfo != null) {
			// Shows whatever bitmap is available now; when the icon download completes,
			// downloadListener posts 10001 to reload it.
			Bitmap bitmap = AvatarLoader.getBitmapAsync(appInfo.appId, appInfo.appIcon, true, downloadListener);
			iconView.setImageBitmap(bitmap);
			nameView.setText(appInfo.appName);
			titleView.setText(appInfo.appTitle);
			versionView.setText("版本：" + appInfo.version);
			// Example: filesize 2048 gives 2048/1024.0 = 2.0, shown with two decimals as 2.00
			// followed by M.
			sizeView.setText("大小：" + String.format("%.2f", (appInfo.filesize/1024.0)) + "M");
			descriptionView.setText(appInfo.description);
			picture1View.setImageBitmap(defaultScreenshot);
			picture2View.setImageBitmap(defaultScreenshot);
			expandView.setImageBitmap(phoneDownBitmap);
			refreshView.setImageBitmap(refreshBitmap);
			supportButton.setImageBitmap(goodBitmap);
			shareButton.setImageBitmap(shareBitmap);
			// These messages run on the main thread after onCreate returns, in the order sent.
			// 10002 loads screenshots, 10003 and 10007 fetch and report recommendations, and 10005
			// sets the install button state.
			handler.sendEmptyMessage(10002);
			if(!isRecommend) {
				//异步获取推荐列表数据，获取成功后填充
				handler.sendEmptyMessage(10003);
				handler.sendEmptyMessage(10007);
			}
			//加载下载状态
			handler.sendEmptyMessage(10005);
		}else {
			DebugLog.logWarning(LOG_TAG, "ad data load fail !!!");
			this.finish();
		}
	}

	/**
	 * Cancels any notification for this app, posts the download-complete notification and closes
	 * the screen.
	 */
	final void notifyDownloadComplete() {
		NotificationHelper.cancelNotification(context, appInfo.appId);
		NotificationHelper.notifyDownloadComplete(context, appInfo);
		finish();
	}

	/**
	 * Hands the AppInfo to JPService as a download request, then closes the screen.
	 */
	final void startDownloadService() {
		NotificationHelper.cancelNotification(context, appInfo.appId);
		Intent downloadIntent = new Intent(context,JPService.class);
		downloadIntent.putExtra(JPService.PARAM_START_TYPE, JPService.START_TYPE_DOWNLOAD_APP);
		downloadIntent.putExtra("APPINFO", appInfo);
		startService(downloadIntent);
		finish();
	}
	
	final void openApp() {
		NotificationHelper.cancelNotification(context, appInfo.appId);
		try {
			// Launch failures are caught and ignored; the screen finishes either way.
			context.startActivity(AppUtils.getLaunchIntent(context, appInfo.appPackage));
		} catch (Exception e) {}
		finish();
	}
	
	/**
	 * Callers pass imageIdArray, which goes to AdImageAdapter together with appInfo.appId; index
	 * selects the starting image. A null or empty array shows the dialog with its previous
	 * content, if any.
	 */
	public final void showPreview(String[] picturePaths, int index) {
		try {
			if(previewDialog == null) {
				previewDialog = new FullScreenDialog(context);
			}
			if(picturePaths != null && picturePaths.length > 0) {
				AdGalleryLayout  galleryLayout = new AdGalleryLayout(context);
				RadioGroup radioGroup = (RadioGroup) galleryLayout.findViewById(50002);
				AdImageAdapter imageAdapter = new AdImageAdapter(context, handler, appInfo.appId, picturePaths, defaultScreenshot);
				imageAdapter.setLayoutMode(getResources().getConfiguration().orientation);
				FlingGallery imageGallery = (FlingGallery) galleryLayout.findViewById(50001);
				imageGallery.setBackgroundColor(Color.BLACK);
				imageGallery.setAdapter(imageAdapter);
				imageGallery.setSelection(index);
				ImageView closeButton = (ImageView) galleryLayout.findViewById(50003);
				closeButton.setOnClickListener(new DismissClickListener(this));
				// Indicator ids equal image positions, so RadioSelectListener can check the
				// selected position directly; a single image gets no indicators.
				if(picturePaths.length > 1) {
					for (int i = 0; i < picturePaths.length; i++)
					{
						RadioButton rb = new RadioButton(context);
						rb.setId(i);
						rb.setPadding(5, 5, 5, 5);
						StateListDrawable bg = new StateListDrawable();
						// StateListDrawable uses the first matching state. A checked button
						// matches before the enabled rule and shows the on icon. The empty-state
						// entry is the final fallback.
						bg.addState(new int[]{android.R.attr.state_checked}, indicatorOnDrawable);
						bg.addState(new int[]{android.R.attr.state_enabled}, indicatorOffDrawable);
						bg.addState(new int[]{android.R.attr.state_empty}, indicatorOffDrawable);
						bg.addState(new int[]{}, indicatorOnDrawable);
						rb.setButtonDrawable(bg);
						rb.setClickable(false);
						radioGroup.addView(rb);
					}
				}
				imageGallery.setOnItemSelectedListener(new RadioSelectListener(this, radioGroup));
				previewDialog.setContentView(galleryLayout);
			}
			previewDialog.show();
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Called from worker threads. A non-empty list replaces recommendList and posts 10004 with
	 * fromServer as obj. An empty server result triggers retries: failures 1 to 3 each schedule
	 * 10027 after 3 seconds, and the fourth resets retryCount to 0 and stops. An empty local list
	 * does nothing.
	 */
	static void onRecommendListLoaded(AdsDetailActivity activity, ArrayList<AppInfo> fetchList, boolean fromServer) {
		if(fetchList.size() > 0) {
			activity.recommendList.clear();
			activity.recommendList.addAll(fetchList);
			Message msg = new Message();
			msg.what = 10004;
			msg.obj = fromServer;
			activity.handler.sendMessage(msg);
			if(fromServer) {
				// A server success resets the counter, so a later refresh gets three fresh
				// retries.
				activity.retryCount = 0;
			}
		}else if(fromServer) {
			activity.retryCount++;
			if(activity.retryCount <= 3) {
				DebugLog.logDebug(LOG_TAG, "receive recommand app list fail, wait 3 seconds retry");
				activity.handler.sendEmptyMessageDelayed(10027, 3000L);
			}else {
				activity.retryCount = 0;
				DebugLog.logWarning(LOG_TAG, "retry receive recommand app list over 3 times,stop this time");
			}
		}
	}

	static void loadRecommendsByIds(AdsDetailActivity activity, int[] appIds) {
		new AppIdsLoadThread(activity, appIds).start();
	}

	static void fetchRecommends(AdsDetailActivity activity) {
		new RecommendFetchThread(activity).start();
	}

	static void loadPictures(AdsDetailActivity activity) {
		// Example: imageIds "a,b,c" gives three ids and three paths, but the loop below uses only
		// the first two.
		activity.imageIdArray = activity.appInfo.imageIds.split(",");
		activity.picturePaths = new String[activity.imageIdArray.length];
		for (int i = 0; i < activity.imageIdArray.length; i++) {
			activity.picturePaths[i] = PictureManager.buildFilePath(activity.appInfo.appId, activity.imageIdArray[i]);
		}
		if(activity.picturePaths.length > 0) {
			// only the first two screenshots are shown
			for (int i =0; i < activity.picturePaths.length; i++) {
				if(i == 0) {
					// picture2View is hidden first and shown only when a second image exists, so a
					// single image leaves it hidden.
					activity.picture2View.setVisibility(View.GONE);
					Bitmap bitmap = BitmapUtils.loadBitmapFile(activity.picturePaths[i]);
					if(bitmap != null) {
						try {
							bitmap = Bitmap.createScaledBitmap(bitmap, AppConfig.getScreenWidth(),
									AppConfig.getScreenHeight(), true);
						} catch (OutOfMemoryError e) {}
						activity.picture1View.setImageBitmap(bitmap);
					}else {
						// A missing file starts a download. On completion PictureDownloadHandler
						// posts 10002, which reruns this method, and the file is then loaded from
						// disk.
						PictureManager.download(activity.appInfo.appId, activity.imageIdArray[i], activity.downloadListener);
					}
				}
				if(i == 1) {
					activity.picture2View.setVisibility(View.VISIBLE);
					Bitmap bitmap = BitmapUtils.loadBitmapFile(activity.picturePaths[i]);
					if(bitmap != null) {
						try {
							bitmap = Bitmap.createScaledBitmap(bitmap, AppConfig.getScreenWidth(), 
									AppConfig.getScreenHeight(), true);
						}catch(OutOfMemoryError e) {}
						activity.picture2View.setImageBitmap(bitmap);
					}else {
						PictureManager.download(activity.appInfo.appId, activity.imageIdArray[i], activity.downloadListener);
					}
				}
			}
		}
	}

	/**
	 * With no cached file, the tag and text stay as they were (tag null at first), so a click
	 * starts a download.
	 */
	static void updateDownloadStatus(AdsDetailActivity activity) {
		if(FileUtils.isCachedFileExists(activity.appInfo.appId, activity.appInfo.url)) {
			if(!AppUtils.isPackageInstalled(activity.context, activity.appInfo.appPackage)) {
				activity.installButton.setTag(activity.ACTION_INSTALL);
				activity.installButton.setText("马上安装");
			}else {
				activity.installButton.setTag(activity.ACTION_OPEN);
				activity.installButton.setText("打开");
			}
		}
	}
	
	/**
	 * Created while the activity is built on the main thread, so it runs messages on the main
	 * looper; worker threads post here to touch views.
	 */
	final Handler handler = new ResultHandler(this);
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On a configuration change, an open preview is cancelled and an expanded description
		// collapses to three lines, matching the collapse branch in ActionClickListener.
		if(previewDialog != null && previewDialog.isShowing()) {
			previewDialog.cancel();
		}
		if(descriptionView != null && descriptionView.getLineCount() > 3) {
			if(descriptionView.getTag() != null 
					&& (descriptionView.getTag() == null ||  (Boolean) descriptionView.getTag()) ) {
				//收缩描述
				descriptionView.setLines(3);
				expandView.setImageBitmap(phoneDownBitmap);
				descriptionView.setTag(false);
			}
		}
	}
	
	/**
	 * Counts consecutive empty server results; read and reset in onRecommendListLoaded.
	 */
	int retryCount = 0;
	
	final DownloadListener downloadListener = new PictureDownloadHandler(this);
}
