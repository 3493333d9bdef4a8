/*
 * Pairs a process id with the display fields of an installed package, copied once from a
 * LocalApkInfo, and adds a system or user classification. After construction the copy is
 * independent: later changes to the source LocalApkInfo are not seen, except through extras, which
 * is the same object reference.
 */
package com.nordaria.lib.info;

import com.nordaria.lib.utils.AndroidUtils;

public class RunningAppInfo {
	public enum AppType {
		SystemApp,
		UserApp
	};

	private int pid;
	private String name;
	private int iconResId;
	private String packageName;
	private String versionName;
	private long versionCode;
	private int flags;
	/**
	 * Derived only in the constructor; setFlags does not recompute it, so keep setAppType in step
	 * when changing flags.
	 */
	private AppType type;

	private Object extras;

	/**
	 * A null baseInfo leaves only pid set, with the strings and type null and the numbers zero.
	 */
	public RunningAppInfo(int pid, LocalApkInfo baseInfo) {
		this.pid = pid;
		if (baseInfo != null) {
			this.name = baseInfo.getName();
			this.iconResId = baseInfo.getIconResId();
			this.packageName = baseInfo.getPackageName();
			this.versionName = baseInfo.getVersionName();
			this.versionCode = baseInfo.getVersionCode();
			this.flags = baseInfo.getFlags();
			// Reads the field assigned just above, so the flags copy must stay before this check.
			if (AndroidUtils.isSystemApp(flags)) {
				this.type = AppType.SystemApp;
			} else {
				this.type = AppType.UserApp;
			}
			this.extras = baseInfo.getExtras();
		}
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getPid() {
		return pid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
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

	public void setAppType(AppType type) {
		this.type = type;
	}

	public AppType getAppType() {
		return this.type;
	}

	public void setExtras(Object extras) {
		this.extras = extras;
	}
	
	public Object getExtras() {
		return this.extras;
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("<<<RunningAppInfo>>>\n");
		b.append("pid:"+ pid +"\n");
		b.append("name:"+ name +"\n");
		b.append("iconResId:"+ iconResId +"\n");
		b.append("packageName:"+ packageName +"\n");
		b.append("versionName:"+ versionName +"\n");
		b.append("versionCode:"+ versionCode +"\n");
		b.append("flags:"+ flags +"\n");
		b.append("type:"+ type +"\n");
		b.append("extras:"+ extras +"\n");
		return b.toString();
	}
}
