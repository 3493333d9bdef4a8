/*
 * Holds one installed package's details as plain get/set fields: label, uid, group ids, icon
 * resource id, package and version, application flags, declared receivers, a deprecated
 * boot-receiver list and an untyped extras slot. LocalApkManager fills these from PackageInfo and
 * its ApplicationInfo, and RunningAppInfo copies the display fields from it. Nothing is validated,
 * so each field stays null or zero until its setter runs.
 */
package com.nordaria.lib.info;

import android.content.pm.ActivityInfo;

import java.util.List;

public class LocalApkInfo {

	// ApplicationInfo
	private String name;
	private int uid;
	private int[] gids;

	private int iconResId;
	private String packageName;
	private String versionName;
	/**
	 * Long so it can hold the version code; LocalApkManager stores PackageInfo's int versionCode
	 * here, widened.
	 */
	private long versionCode;
	/**
	 * ApplicationInfo flag bits; RunningAppInfo and LocalApkManager pass them to
	 * AndroidUtils.isSystemApp to sort system from user apps.
	 */
	private int flags;

	/**
	 * Receiver components taken from PackageInfo.receivers, present because LocalApkManager
	 * queries with GET_RECEIVERS.
	 */
	private ActivityInfo[] receivers;

	@Deprecated
	private List<ActivityInfo> bootReceivers;

	/**
	 * Opaque caller data; only toString reads it, through the object's own toString.
	 */
	private Object extras;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUid() {
		return uid;
	}

	public void setGids(int[] gids) {
		this.gids = gids;
	}

	public int[] getGids() {
		return gids;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getFlags() {
		return flags;
	}
	
	public void setReceivers(ActivityInfo[] receivers) {
		this.receivers = receivers;
	}
	
	public ActivityInfo[] getReceivers() {
		return this.receivers;
	}

	@Deprecated
	public void setBootReceivers(List<ActivityInfo> bootReceivers) {
		this.bootReceivers = bootReceivers;
	}

	@Deprecated
	public List<ActivityInfo> getBootReceivers() {
		return bootReceivers;
	}

	public void setExtras(Object extras) {
		this.extras = extras;
	}
	
	public Object getExtras() {
		return this.extras;
	}
	
	/**
	 * Output lists name, icon, package, version, flags and extras, one per line; uid, gids and
	 * receivers are left out.
	 */
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("<<<LocalApkInfo>>>\n");
		b.append("name:"+ name +"\n");
		b.append("iconResId:"+ iconResId +"\n");
		b.append("packageName:"+ packageName +"\n");
		b.append("versionName:"+ versionName +"\n");
		b.append("versionCode:"+ versionCode +"\n");
		b.append("flags:"+ flags +"\n");
		b.append("extras:"+ extras +"\n");
		return b.toString();
	}
}
