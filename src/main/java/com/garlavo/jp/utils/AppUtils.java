package com.garlavo.jp.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.garlavo.jp.JPReceiver;
import com.garlavo.jp.JPService;
import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.ui.AdsDetailActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class AppUtils {

	private static final String TAG = AppUtils.class.getSimpleName();
	/** A download needs this much free room on external storage. */
	private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;
	private static final String[] REQUIRED_PERMISSIONS = { "android.permission.INTERNET",
			"android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.RECEIVE_BOOT_COMPLETED" };

	/** With meta-data; null when the package can't be read. */
	public static ApplicationInfo getCurrentApplicationInfo(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Registration has stored a uid. */
	public static boolean isRegistered() {
		return AppConfig.getUid() > 0;
	}

	/** The manifest declares the SDK's activity, service and receiver and the permissions it uses. */
	public static boolean checkRequiredComponents(Context context) {
		PackageManager pm = context.getPackageManager();
		String pkg = context.getPackageName();
		try {
			pm.getActivityInfo(new ComponentName(pkg, AdsDetailActivity.class.getName()), 0);
			pm.getServiceInfo(new ComponentName(pkg, JPService.class.getName()), 0);
			pm.getReceiverInfo(new ComponentName(pkg, JPReceiver.class.getName()), 0);
			PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
			List<String> permissions = info.requestedPermissions == null ? Arrays.<String>asList()
					: Arrays.asList(info.requestedPermissions);
			for (String permission : REQUIRED_PERMISSIONS) {
				if (!permissions.contains(permission)) {
					DebugLog.logWarning(TAG, "missing permission " + permission);
					return false;
				}
			}
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.logWarning(TAG, "missing component " + e.getMessage());
			return false;
		}
	}

	public static Intent getLaunchIntent(Context context, String packageName) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		if (StringUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static Intent createInstallIntent(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** Opens the system installer for the APK. */
	public static void installApk(Context context, String filePath) {
		context.startActivity(createInstallIntent(filePath));
	}

	public static Intent createShareIntent(String name, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, name);
		intent.putExtra(Intent.EXTRA_TEXT, name + " " + url);
		return intent;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean hasEnoughExternalSpace() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return statFs.getAvailableBytes() >= MIN_FREE_BYTES;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}
}
