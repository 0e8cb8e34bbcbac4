/*
 * A plain data holder for one app_info row, with one getter and setter per column. Port and the
 * time and version columns are kept as strings, so nothing is parsed or validated here.
 */
package com.weltetia.jdpush.entity.db;

import android.text.TextUtils;

/**
 * Row of the app_info table: this app's push id, server address and device token.
 */
public class AppInfo {
	/**
	 * Boxed, so the id can be null until it is set.
	 */
	private Integer id;
	private String appId;
	private String host;
	/**
	 * Kept as text: a caller needing a number must parse it, and a non-numeric value is not
	 * rejected here.
	 */
	private String port;
	private String deviceToken;
	private String updateStatus;
	private String packageName;
	private String createTime;
	private String updateTime;
	private String version_app;
	private String version_os;

	/**
	 * True for null or for a record that holds no app id yet.
	 */
	public static boolean isEmpty(AppInfo appInfo) {
		// TextUtils.isEmpty is true for both null and "", so an app id stored as an empty string
		// also makes the record count as empty.
		return appInfo == null || TextUtils.isEmpty(appInfo.getAppId());
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(String updateStatus) {
		this.updateStatus = updateStatus;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getVersion_app() {
		return version_app;
	}

	public void setVersion_app(String version_app) {
		this.version_app = version_app;
	}

	public String getVersion_os() {
		return version_os;
	}

	public void setVersion_os(String version_os) {
		this.version_os = version_os;
	}

	@Override
	public String toString() {
		// Leaves out id, createTime, updateTime and both version fields.
		return "AppInfo{appId=" + appId + ", host=" + host + ", port=" + port + ", deviceToken=" + deviceToken
				+ ", updateStatus=" + updateStatus + ", packageName=" + packageName + "}";
	}
}
