package com.garlavo.jp.data;

import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * One ad, as the server sends it: the JSON keys are the field names.
 */
public class AppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int appId;
	/** 1 an app, 2 a web link. */
	public int adType;
	/** 2 a notification that can't be cleared; 3 and 4 go straight to download or install. */
	public int displayType;
	/** In KB. */
	public int filesize;
	public String appPackage;
	public String version;
	public String url;
	public String appName;
	public String appTitle;
	public String appIcon;
	public String description;
	/** Picture URLs, comma-separated. */
	public String imageIds;

	/** Returns null for empty or bad text. */
	public static AppInfo fromJson(String json) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		try {
			return fromJson(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	private static AppInfo fromJson(JSONObject json) {
		AppInfo info = new AppInfo();
		info.appId = json.optInt("appId");
		info.adType = json.optInt("adType");
		info.displayType = json.optInt("displayType");
		info.filesize = json.optInt("filesize");
		info.appPackage = json.optString("appPackage");
		info.version = json.optString("version");
		info.url = json.optString("url");
		info.appName = json.optString("appName");
		info.appTitle = json.optString("appTitle");
		info.appIcon = json.optString("appIcon");
		info.description = json.optString("description");
		info.imageIds = json.optString("imageIds");
		return info;
	}

	/** An empty list for empty or bad text. */
	public static ArrayList<AppInfo> fromJsonArray(String json) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJson(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
		}
		return list;
	}

	/** Every ad kept with AppConfig.saveMessage. */
	public static ArrayList<AppInfo> loadAll() {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		Iterator iterator = AppConfig.getAllMessages().values().iterator();
		while (iterator.hasNext()) {
			AppInfo info = fromJson(String.valueOf(iterator.next()));
			if (info != null) {
				list.add(info);
			}
		}
		return list;
	}

	public static AppInfo findByPackage(ArrayList<AppInfo> list, String packageName) {
		for (AppInfo info : list) {
			if (info.appPackage != null && info.appPackage.equals(packageName)) {
				return info;
			}
		}
		return null;
	}
}
