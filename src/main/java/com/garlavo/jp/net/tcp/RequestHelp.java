package com.garlavo.jp.net.tcp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import com.garlavo.jp.data.AppConstant;
import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.utils.DebugLog;
import com.garlavo.jp.utils.InstallInfoStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad server's client. Each request is a form POST to AppConstant.SERVER_URL + its name, carrying
 * the uid, app key and test mode; the server answers JSON whose "result" is 0 on success. regist,
 * requestAd and requestAppInfoList block their (background) caller; the reports send in the
 * background.
 */
public final class RequestHelp {

	private static final String TAG = RequestHelp.class.getSimpleName();
	private static ResultCallback registCallback;

	public static void setRegistCallback(ResultCallback callback) {
		registCallback = callback;
	}

	/** Registers the app; stores the uid, interval, daily show count and picture size given back. */
	public static void regist(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Map<String, String> params = params();
		params.put("channel", AppConfig.getPushChannel());
		params.put("package", context.getPackageName());
		params.put("width", String.valueOf(metrics.widthPixels));
		params.put("height", String.valueOf(metrics.heightPixels));
		int resultCode = -1;
		try {
			JSONObject reply = new JSONObject(post("regist", params));
			resultCode = reply.getInt("result");
			if (resultCode == 0) {
				AppConfig.setUid(reply.getInt("uid"));
				AppConfig.setIntervalTime(reply.getInt("interval"));
				AppConfig.setDailyShowCount(reply.getInt("dailyCount"));
				AppConfig.setScreenWidth(reply.getInt("screenWidth"));
				AppConfig.setScreenHeight(reply.getInt("screenHeight"));
				AppConfig.setAppPackageName(context.getPackageName());
			}
		} catch (Exception e) {
			DebugLog.logWarning(TAG, "regist failed: " + e);
		}
		if (registCallback != null) {
			registCallback.onResult(resultCode);
		}
	}

	/** Sends the installed packages once. */
	public static void reportInstalledApps(Context context) {
		StringBuilder packages = new StringBuilder();
		List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : installed) {
			packages.append(packages.length() > 0 ? "," : "").append(info.packageName);
		}
		final Map<String, String> params = params();
		params.put("type", "installed");
		params.put("packages", packages.toString());
		new Thread() {
			public void run() {
				if (report(params)) {
					AppConfig.markInitInstalled();
				}
			}
		}.start();
	}

	/** A first report that fails is kept for resending; a resend that succeeds is dropped. */
	public static void reportAppInstall(final String packageName, final String version, final int appId,
			final boolean isResend) {
		final Map<String, String> params = params();
		params.put("type", "install");
		params.put("appId", String.valueOf(appId));
		params.put("appPackage", packageName);
		params.put("version", version);
		new Thread() {
			public void run() {
				boolean sent = report(params);
				if (!sent && !isResend) {
					InstallInfoStore.addInstallInfo(appId, packageName, version);
				} else if (sent && isResend) {
					InstallInfoStore.removeInstallInfo(appId);
				}
			}
		}.start();
	}

	/** action: 2 the ad was shown, 3 its detail was opened. */
	public static void reportAdAction(int action, int appId) {
		final Map<String, String> params = params();
		params.put("type", "action");
		params.put("action", String.valueOf(action));
		params.put("appId", String.valueOf(appId));
		new Thread() {
			public void run() {
				report(params);
			}
		}.start();
	}

	/** The recommended apps as a JSON array, each kept with AppConfig.saveMessage; null on failure. */
	public static String requestAppInfoList(Context context) {
		try {
			String reply = post("recommend", params());
			JSONArray array = new JSONArray(reply);
			for (int i = 0; i < array.length(); i++) {
				JSONObject app = array.getJSONObject(i);
				AppConfig.saveMessage(String.valueOf(app.getInt("appId")), app.toString());
			}
			return reply;
		} catch (Exception e) {
			DebugLog.logWarning(TAG, "recommend request failed: " + e);
			return null;
		}
	}

	/** One ad as JSON; null when there is none or the request failed. */
	public static String requestAd(Context context, int position) {
		Map<String, String> params = params();
		params.put("position", String.valueOf(position));
		try {
			return post("ad", params);
		} catch (Exception e) {
			DebugLog.logWarning(TAG, "ad request failed: " + e);
			return null;
		}
	}

	private static boolean report(Map<String, String> params) {
		try {
			return new JSONObject(post("report", params)).getInt("result") == 0;
		} catch (Exception e) {
			DebugLog.logWarning(TAG, "report failed: " + e);
			return false;
		}
	}

	private static Map<String, String> params() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", String.valueOf(AppConfig.getUid()));
		params.put("appKey", AppConfig.getAppKey());
		params.put("testMode", String.valueOf(AppConfig.isTestMode()));
		return params;
	}

	private static String post(String name, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			body.append(body.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(AppConstant.SERVER_URL + name).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("server answered " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
