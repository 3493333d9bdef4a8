/*
 * Caches installed-package data in three maps: PackageInfo and the derived LocalApkInfo keyed by
 * package name, and package name keyed by uid. start fills all three from PackageManager; lookups
 * by name or uid serve from the cache and, on a miss, query PackageManager and store what they
 * find, while onApkAdded, onApkRemoved and onApkReplaced keep the maps current as packages change.
 * Every PackageManager query asks for intent filters and receivers. getLocalApkInfos reads only
 * the cache, so it sees a package only after start or a lookup has stored it.
 */
package com.nordaria.lib.mgr;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.utils.AndroidUtils;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.XjjApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalApkManager extends IManager {
	private static final String TAG = "LocalApkManager";
	
	/**
	 * getLocalApkInfos matches exactly one of these values; a combined value such as USER|SYSTEM,
	 * which is 3, hits the default case and yields an empty list.
	 */
	public static final int LOCAL_APK_TYPE_ALL = 0;
	public static final int LOCAL_APK_TYPE_USER = (1<<0);
	public static final int LOCAL_APK_TYPE_SYSTEM = (1<<1);
	
	public enum APK_STATUS {
		ADDED,
		REMOVED,
		REPLACED
	}
	
	private static LocalApkManager _instance;
	public synchronized static LocalApkManager get() {
		if(_instance == null) {
			_instance = new LocalApkManager();
		}
		return _instance;
	}
	
	/**
	 * All three maps are concurrent, so lookups and package events may run on different threads
	 * without further locking.
	 */
	private Map<String, PackageInfo> mPkgMaps = null; //<pkgName, pkgInfo>
	private Map<String, LocalApkInfo> mApkMaps = null; //<pkgName, localApkInfo>
	private Map<Integer, String> mUidPkgNameMaps = null; //<uid, pkgName>
	
	private PackageManager mPkgManager = null;
	
	private LocalApkManager() {
		mPkgMaps = new ConcurrentHashMap<String, PackageInfo>();
		mApkMaps = new ConcurrentHashMap<String, LocalApkInfo>();
		mUidPkgNameMaps = new ConcurrentHashMap<Integer, String>();

		// XjjApp.self() must already return a context when get() is first called.
		mPkgManager = XjjApp.self().getPackageManager();
	}
	
	private boolean loadInstalledApps() {
		if (mPkgManager == null
				|| mUidPkgNameMaps == null
				|| mApkMaps == null) {
			return false;
		}

		// All maps are emptied before the query, so until the loop finishes readers see a partial
		// set; if the query returns null they stay empty and false is returned.
		mPkgMaps.clear();
		mUidPkgNameMaps.clear();
		mApkMaps.clear();

        boolean success = false;
		List<PackageInfo> pkgInfos = mPkgManager.getInstalledPackages(PackageManager.GET_INTENT_FILTERS|PackageManager.GET_RECEIVERS);
		if (pkgInfos != null) {
			// Null entries and entries without a package name are skipped; a package without
			// applicationInfo is cached by name but gets no uid mapping.
			for (int i=0; i<pkgInfos.size(); i++) {
				if (pkgInfos.get(i) == null) {
					continue;
				}

				if (TextUtils.isEmpty(pkgInfos.get(i).packageName)) {
					continue;
				}

				mPkgMaps.put(pkgInfos.get(i).packageName, pkgInfos.get(i));
				mApkMaps.put(pkgInfos.get(i).packageName, assembleLocalApkInfo(pkgInfos.get(i)));

				if (pkgInfos.get(i).applicationInfo != null) {
					mUidPkgNameMaps.put(pkgInfos.get(i).applicationInfo.uid, pkgInfos.get(i).packageName);
				}
			}

            success = true;
		}
        return success;
	}

	/**
	 * Label, uid, icon, package name and flags come from applicationInfo; when that is null they
	 * keep their defaults, so the info has a null package name although the maps key it by name.
	 * Returns null only for a null pkgInfo.
	 */
	private LocalApkInfo assembleLocalApkInfo(PackageInfo pkgInfo) {
		LocalApkInfo info = null;
		if (pkgInfo != null) {
			info = new LocalApkInfo();
			info.setGids(pkgInfo.gids);
			info.setVersionName(pkgInfo.versionName);
			info.setVersionCode(pkgInfo.versionCode);
			info.setReceivers(pkgInfo.receivers);
			if (pkgInfo.applicationInfo != null) {
				info.setName(mPkgManager.getApplicationLabel(pkgInfo.applicationInfo).toString());
				info.setUid(pkgInfo.applicationInfo.uid);
				info.setIconResId(pkgInfo.applicationInfo.icon);
				info.setPackageName(pkgInfo.applicationInfo.packageName);
				info.setFlags(pkgInfo.applicationInfo.flags);
			}
		}
		return info;
	}
	
	/**
	 * gets the local apk info, loading and caching it if not cached yet.
	 * @param pkgName query pkg name
	 * @return LocalApkInfo
	 */
	public LocalApkInfo getLocalApkInfo(String pkgName) {
		LocalApkInfo info = null;
		if (!TextUtils.isEmpty(pkgName)
				&& mApkMaps != null) {
			// A cached entry is returned as is, even if the package changed since; only start and
			// the package event methods refresh it.
			if (mApkMaps.containsKey(pkgName)) {
				info = mApkMaps.get(pkgName);
			} else {
				PackageInfo pkgInfo = null;
				if (mPkgManager != null) {
					try {
						// An unknown package is swallowed and yields null; nothing is cached for
						// it, so the next call queries again.
						pkgInfo = mPkgManager.getPackageInfo(pkgName, PackageManager.GET_INTENT_FILTERS|PackageManager.GET_RECEIVERS);
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
				if (pkgInfo != null) {
					info = assembleLocalApkInfo(pkgInfo);
					mPkgMaps.put(pkgName, pkgInfo);
					mApkMaps.put(pkgName, info);

					if (mUidPkgNameMaps != null) {
						if (pkgInfo.applicationInfo != null) {
							mUidPkgNameMaps.put(pkgInfo.applicationInfo.uid, pkgName);
						}
					}
				}
			}
		}
		return info;
	}

	/**
	 * gets the cached local apks of the given type.
	 * @param apkType
	 * @param exceptSelf
	 * @return
	 */
	public List<LocalApkInfo> getLocalApkInfos(int apkType, boolean exceptSelf) {
		// Returns null only when the map is null; otherwise a new, possibly empty list. A cached
		// null value is added under LOCAL_APK_TYPE_ALL but skipped by the user and system filters.
		// Walking the concurrent map does not throw if packages are added or removed meanwhile,
		// though such changes may or may not appear.
		List<LocalApkInfo> localApps = null;

		if (mApkMaps != null) {
			localApps = new ArrayList<LocalApkInfo>();
			Iterator<Map.Entry<String, LocalApkInfo>> iter = mApkMaps.entrySet().iterator();
			Map.Entry<String, LocalApkInfo> entry = null;

			do {
				if (iter != null && iter.hasNext()) {
					entry = iter.next();
				} else {
					entry = null;
				}

				if (entry != null) {
					String key = entry.getKey();
					LocalApkInfo value = entry.getValue();

					boolean toAdd = false;
					switch (apkType) {
						case LOCAL_APK_TYPE_ALL:
							toAdd = true;
							break;
						case LOCAL_APK_TYPE_USER:
							if (value != null) {
								if (!AndroidUtils.isSystemApp(value.getFlags())) {
									toAdd = true;
								}
							}
							break;
						case LOCAL_APK_TYPE_SYSTEM:
							if (value != null) {
								if (AndroidUtils.isSystemApp(value.getFlags())) {
									toAdd = true;
								}
							}
							break;
						default:
							break;
					}

					if (toAdd) {
						// With exceptSelf set, AndroidUtils.isCurrentApp on the map key drops this
						// app's own package from the result.
						if (!exceptSelf
								|| !AndroidUtils.isCurrentApp(XjjApp.self(), key)) {
							localApps.add(value);
						}
					}
				} else {
					break;
				}
			} while (true);
		}

		return localApps;
	}

	/**
	 * Resolves the uid through the uid map to a cached LocalApkInfo. On a miss it asks
	 * PackageManager for every package sharing that uid, then caches and returns the first one
	 * whose PackageInfo resolves and maps its uid to that package; if none resolves, or the uid
	 * map is null, it returns null.
	 */
	public LocalApkInfo getLocalApkInfo(int uid) {
		if (mUidPkgNameMaps != null) {
			String pkgName = mUidPkgNameMaps.get(uid);
			if (!TextUtils.isEmpty(pkgName)
					&& mApkMaps != null
					&& mApkMaps.containsKey(pkgName)) {
				return mApkMaps.get(pkgName);
			} else {
				if (mPkgManager != null) {
					String[] pkgNames = mPkgManager.getPackagesForUid(uid);
					if (pkgNames != null
							&& pkgNames.length > 0) {
						for (String aPkgName:pkgNames) {
							if (!TextUtils.isEmpty(aPkgName)) {
								PackageInfo pkgInfo = null;
								try {
									pkgInfo = mPkgManager.getPackageInfo(aPkgName, PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RECEIVERS);
								}  catch (PackageManager.NameNotFoundException e) {
									LogUtils.w(TAG, "name not found", e);
								}
								if (pkgInfo != null) {
									LocalApkInfo info = assembleLocalApkInfo(pkgInfo);
									mPkgMaps.put(aPkgName, pkgInfo);
									mApkMaps.put(aPkgName, info);

									if (mUidPkgNameMaps != null) {
										if (pkgInfo.applicationInfo != null) {
											mUidPkgNameMaps.put(pkgInfo.applicationInfo.uid, aPkgName);
										}
									}
									return info;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Refetches the package and overwrites any cached entry; if the lookup fails nothing changes.
	 * The uid mapping uses the uid passed in, not the one in the fetched ApplicationInfo.
	 */
	public void onApkAdded(int uid, String pkgName, boolean replacing) {
		if (TextUtils.isEmpty(pkgName)) {
			return;
		}
		
		PackageInfo pkgInfo = null;
		if (mPkgManager != null) {
			try {
				pkgInfo = mPkgManager.getPackageInfo(pkgName, PackageManager.GET_INTENT_FILTERS|PackageManager.GET_RECEIVERS);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		if (pkgInfo != null) {
			if (mPkgMaps != null) {
				mPkgMaps.put(pkgName, pkgInfo);
			}

			if (mApkMaps != null) {
				mApkMaps.put(pkgName, assembleLocalApkInfo(pkgInfo));
			}

			if (mUidPkgNameMaps != null) {
				mUidPkgNameMaps.put(uid, pkgName);
			}
		}
	}
	
	/**
	 * Drops the package from both name-keyed maps and removes the uid entry whichever package it
	 * pointed to; a package that was never cached is ignored.
	 */
	public void onApkRemoved(int uid, String pkgName, boolean replacing) {
		if (TextUtils.isEmpty(pkgName)) {
			return;
		}

		if (mPkgMaps != null) {
			PackageInfo pkgInfo = null;
			pkgInfo = mPkgMaps.get(pkgName);
			if (pkgInfo != null) {
				mPkgMaps.remove(pkgName);
			}
		}

		if (mApkMaps != null) {
			LocalApkInfo apkInfo = null;
			apkInfo = mApkMaps.get(pkgName);
			if (apkInfo != null) {
				mApkMaps.remove(pkgName);
			}
		}

		if (mUidPkgNameMaps != null) {
			mUidPkgNameMaps.remove(uid);
		}
	}
	
	/**
	 * Same refresh as onApkAdded: a failed lookup leaves the previously cached entry in place.
	 */
	public void onApkReplaced(int uid, String pkgName) {
		if (TextUtils.isEmpty(pkgName)) {
			return;
		}

		PackageInfo pkgInfo = null;
		if (mPkgManager != null) {
			try {
				pkgInfo = mPkgManager.getPackageInfo(pkgName, PackageManager.GET_INTENT_FILTERS|PackageManager.GET_RECEIVERS);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (pkgInfo != null) {
			if (mPkgMaps != null) {
				mPkgMaps.put(pkgName, pkgInfo);
			}

			if (mApkMaps != null) {
				mApkMaps.put(pkgName, assembleLocalApkInfo(pkgInfo));
			}

			if (mUidPkgNameMaps != null) {
				mUidPkgNameMaps.put(uid, pkgName);
			}
		}
	}
	
	/**
	 * Loads the full package list synchronously on the calling thread; calling it again rebuilds
	 * the cache from scratch.
	 */
	@Override
	public void start() {
		loadInstalledApps();
	}

	@Override
	public void stop() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
}
