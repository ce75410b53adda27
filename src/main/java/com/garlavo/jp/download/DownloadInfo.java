/*
 * A bean that holds one download record: app id, name, URL, total size, state, bytes completed and
 * local path. The string constants name a table and give one column name for each of these seven
 * fields.
 */
package com.garlavo.jp.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo implements Parcelable {
	public static final String TABLE_NAME = "download_info";
	public static final String FILE_ID = "app_id";
	public static final String FILE_NAME = "file_name";
	public static final String FILE_URL = "file_url";
	public static final String FILE_SIZE = "file_size";
	public static final String FILE_STATE = "file_state";
	public static final String FILE_COMPLETED = "file_complete";
	public static final String FILE_PATH = "file_path";
	private String path;
	/**
	 * Holds the DOWNLOAD_ constants that the downloaders define.
	 */
	private int state;
	/**
	 * Bytes already written to the file; the downloaders use it as the resume offset, and the full
	 * constructor starts it at 0.
	 */
	private int completed;
	private int appId;
	private String appName;
	private String url;
	/**
	 * Total length in bytes, taken from the server's Content-Length when the record is created.
	 */
	private int size;

	/**
	 * Leaves every field at its default of 0 or null, for callers that fill it through the
	 * setters.
	 */
	public DownloadInfo() {

	}

	public DownloadInfo(int appId, String appName, String url, int size, int state, String path) {
		this.appId = appId;
		this.appName = appName;
		this.url = url;
		this.size = size;
		this.state = state;
		this.completed = 0;
		this.path = path;
	}

	public final String getAppName() {
		return this.appName;
	}

	public final void setAppId(int id){
		this.appId = id;
	}
	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setSize(int size){
		this.size = size;
	}

	public final void setUrl(String url) {
		this.url = url;
	}



	public final int getAppId() {
		return this.appId;
	}

	public final void setState(int state) {
		this.state = state;
	}
	public final void setPath(String path) {
		this.path = path;
	}

	public final int getSize() {
		return this.size;
	}

	public final void setCompleted(int completed) {
		this.completed = completed;
	}

	/**
	 * Returning 0 declares that the parcel contains no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public final int getState() {
		return this.state;
	}

	public final int getCompleted() {
		return this.completed;
	}

	public final String getPath() {
		return this.path;
	}

	/**
	 * The path is not part of this text.
	 */
	public String toString() {
		return "DownloadInfo [\t FILE_ID=" + this.appId + ", FILE_NAME=" + this.appName + ", FILE_URL=" + this.url
				+ ", FILE_SIZE=" + this.size + ", FILE_STATE=" + this.state + ", FILE_COMPLETED=" + this.completed
				+ "]";
	}

	public void writeToParcel(Parcel dest, int flags) {

	}
}
