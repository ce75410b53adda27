/*
 * Opens the ad detail activity under Robolectric with an ad taken from RequestHelp's list. It then
 * checks the screen's views by their fixed ids, the pictures it loads, the reports and requests in
 * the server log, and the intents its buttons start. Native graphics mode gives real bitmaps, so
 * isGreen can read the centre pixel and tell a downloaded picture from the placeholder. open
 * clears the server log first, so each log wait sees only what that screen caused.
 */
package com.garlavo.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.jp.data.AppConstant;
import com.garlavo.jp.data.AppInfo;
import com.garlavo.jp.download.PictureManager;
import com.garlavo.jp.net.tcp.RequestHelp;
import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.ui.AdsDetailActivity;
import com.garlavo.jp.utils.FileUtils;
import com.garlavo.jp.widget.FlingGallery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreenTest extends SdkTestBase {

	@Before
	public void registered() {
		AppConfig.setAppKey(APP_KEY);
		AppConfig.setUid(1001);
		AppConfig.setScreenWidth(240);
		AppConfig.setScreenHeight(400);
		// With this flag false, reports are held back, as ReceiverTest shows, so it is set for
		// every test here.
		JPService.mNetWorkIsRunning = true;
	}

	/** The stand-in's ad with this id, as the server hands it out. */
	static AppInfo serverAd(int appId) {
		// Parses the list RequestHelp returns for a null argument and returns the first entry with
		// that id; an absent id fails the test instead of returning null.
		for (AppInfo info : AppInfo.fromJsonArray(RequestHelp.requestAppInfoList(null))) {
			if (info.appId == appId) {
				return info;
			}
		}
		throw new AssertionError("no ad " + appId);
	}

	AdsDetailActivity open(AppInfo ad) {
		Intent intent = new Intent(app, AdsDetailActivity.class).putExtra("APPINFO", ad);
		// Cleared before the activity starts, so later log waits match only requests this screen
		// made.
		serverLog.clear();
		// setup runs create, start and resume, so the views exist and the screen's loading has
		// begun when the activity is returned.
		return Robolectric.buildActivity(AdsDetailActivity.class, intent).setup().get();
	}

	static String text(AdsDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The ad's pictures are green; the placeholder is grey. */
	static boolean isGreen(View view) {
		Bitmap bitmap = bitmap(view);
		if (bitmap == null) {
			return false;
		}
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Samples the centre pixel; green must exceed red by more than 20, so e.g. (40,200,40)
		// passes and (128,128,128) fails.
		return Color.green(pixel) > Color.red(pixel) + 20;
	}

	static Bitmap bitmap(View view) {
		// Assumes an ImageView whose drawable is a BitmapDrawable; any other view or drawable
		// throws instead of returning null.
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	@Test
	public void showsTheAdItsPicturesAndTheRecommendedApps() throws Exception {
		AppInfo ad = serverAd(101);
		final AdsDetailActivity activity = open(ad);
		assertEquals(ad.appTitle, text(activity, 20001));
		assertEquals("Garden Notes", text(activity, 20010));
		assertEquals("版本：1.2", text(activity, 20012));
		assertEquals("大小：0.25M", text(activity, 20011));
		assertEquals(ad.description, text(activity, 20020));
		// Pictures arrive asynchronously, so the check polls until the icon and both screenshots
		// show downloaded pictures.
		waitFor("the icon and both pictures", () -> isGreen(activity.findViewById(20009))
				&& isGreen(activity.findViewById(20015)) && isGreen(activity.findViewById(20016)));
		// Opening the screen must send a report with action=3 for this ad.
		waitForLog("report", "action=3", "appId=101");

		final GridView grid = (GridView) activity.findViewById(20025);
		// The grid fills in asynchronously: it must become visible with one child per recommended
		// app, three here.
		waitFor("every recommended app drawn", () -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 3);
		// Each cell's second child holds the app's name; cell 1 is the second recommended app.
		assertEquals("Star Map", ((TextView) ((ViewGroup) grid.getChildAt(1)).getChildAt(1)).getText().toString());

		// Clicking cell 1 must start the recommendation detail action for that app, id 102,
		// flagged as a recommendation.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("load.jp.recommand.detail.action", detail.getAction());
		assertEquals(102, ((AppInfo) detail.getSerializableExtra("APPINFO")).appId);
		assertTrue(detail.getBooleanExtra("RECOMM_APPINFO", false));

		// Cleared so the wait below matches only the recommendation request sent by button 20023.
		serverLog.clear();
		activity.findViewById(20023).performClick();
		waitForLog("recommend {");
	}

	@Test
	public void pictureOpensThePreviewWhosePagesMoveTheIndicatorsAndClose() throws Exception {
		AppInfo ad = serverAd(101);
		AdsDetailActivity activity = open(ad);
		activity.findViewById(20015).performClick();
		// Tapping the first screenshot must open a dialog whose children carry AdGalleryLayout's
		// ids.
		final Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		FlingGallery gallery = (FlingGallery) preview.findViewById(50001);
		final RadioGroup indicators = (RadioGroup) preview.findViewById(50002);
		// One page and one indicator per picture URL of the ad: three here.
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(3, indicators.getChildCount());

		gallery.setSelection(2);
		// Selecting page 2 must check the radio button with id 2, so indicator ids equal page
		// positions.
		waitFor("the third indicator", () -> indicators.getCheckedRadioButtonId() == 2);
		final String third = ad.imageIds.split(",")[2];
		// The third picture is fetched by the preview; its download is done once the file exists
		// and its URL has left PictureManager.downloaders.
		waitFor("the third picture downloaded by the preview",
				() -> FileUtils.fileExists(PictureManager.buildFilePath(101, third)) && !PictureManager.downloaders.containsKey(third));

		preview.findViewById(50003).performClick();
		assertFalse(preview.isShowing());
	}

	@Test
	public void buttonsSupportShareAndExpand() throws Exception {
		AppInfo ad = serverAd(101);
		AdsDetailActivity activity = open(ad);
		activity.findViewById(20003).performClick();
		// Button 20003 must show a toast naming the app.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Garden Notes"));

		// Button 20005 must start ACTION_SEND with text that carries the ad's URL.
		activity.findViewById(20005).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(ad.url));

		TextView description = (TextView) activity.findViewById(20020);
		// Kept to prove that the expand button's image changes when it is clicked.
		Bitmap collapsed = bitmap(activity.findViewById(20019));
		activity.findViewById(20019).performClick();
		assertEquals(Boolean.TRUE, description.getTag());
		// The expanded state is marked by a TRUE tag, and the line limit is raised to the
		// description's full line count.
		assertEquals(description.getLineCount(), description.getMaxLines());
		assertNotSame(collapsed, bitmap(activity.findViewById(20019)));
	}

	@Test
	public void downloadedApkInstallsFromTheButtonAndOnceInstalledOpens() throws Exception {
		AppInfo ad = serverAd(101);
		File apk = new File(AppConstant.getFilePath(101, ad.url));
		apk.getParentFile().mkdirs();
		// An empty file at the APK's path counts as downloaded, so the button must open the
		// installer for it rather than start a download.
		apk.createNewFile();
		open(ad).findViewById(20004).performClick();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getPath(), installer.getData().getPath());

		ComponentName main = new ComponentName(ad.appPackage, ad.appPackage + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering a launcher activity for the ad's package makes the app count as installed.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		AdsDetailActivity activity = open(ad);
		// A reopened screen must then show the open label on button 20004, and a click must start
		// that launcher activity.
		assertEquals("打开", text(activity, 20004));
		activity.findViewById(20004).performClick();
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		// Removed so the file does not count as a finished download in later tests.
		apk.delete();
	}

	@Test
	public void webAdOpensItsLinkInTheBrowser() {
		AppInfo ad = serverAd(103);
		AdsDetailActivity activity = open(ad);
		// Ad 103 must open straight in the browser with ACTION_VIEW on its link, and the activity
		// must finish itself.
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://www.example.org/", browse.getDataString());
		assertTrue(activity.isFinishing());
	}
}
