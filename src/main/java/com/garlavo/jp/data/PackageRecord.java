package com.garlavo.jp.data;

/**
 * An install report kept for resending; InstallInfoStore keeps the app id in status.
 */
public class PackageRecord {

	private String packageName;
	private String versionName;
	private int status;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
