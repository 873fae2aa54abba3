/*
 * Holds one available update: its version name, remote and installed version codes, APK URL and
 * description. It has no setters, so the values are fixed at construction.
 */
package com.ralneria.zz.version;

public class UpdateInfo {
	private String versionName;
	private int versionNewCode, versionNativeCode;
	private String apkUrl;
	private String description;

	public UpdateInfo(String versionName, int versionNewCode, int versionNativeCode, String apkUrl, String description) {
		this.versionName = versionName;
		this.versionNewCode = versionNewCode;
		this.versionNativeCode = versionNativeCode;
		this.apkUrl = apkUrl;
		this.description = description;
	}

	/**
	 * This constructor leaves both version codes at 0, so their getters return 0 for objects built
	 * with it.
	 */
	public UpdateInfo(String versionName, String apkUrl, String description) {
		this.versionName = versionName;
		this.apkUrl = apkUrl;
		this.description = description;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getDescription() {
		return description;
	}
	
	public int getVersionNewCode() {
		return versionNewCode;
	}
	
	public int getVersionNativeCode() {
		return versionNativeCode;
	}
}
