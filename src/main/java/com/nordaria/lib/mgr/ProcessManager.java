/*
 * Keeps a cache of running app info keyed by package name, filled by refreshProcs from ProcUtils,
 * and answers pid, running-state and filtered-list queries from that cache. The instance is a
 * lazily created singleton. refreshProcs clears and refills the shared map, then posts an event.
 * The query methods are not synchronized and read whatever the last refresh left in the map.
 * isReady reports false only while a refresh is filling the map.
 */
package com.nordaria.lib.mgr;

import android.text.TextUtils;

import com.nordaria.lib.event.EventSender;
import com.nordaria.lib.event.EventType;
import com.nordaria.lib.info.RunningAppInfo;
import com.nordaria.lib.utils.AndroidUtils;
import com.nordaria.lib.utils.ProcUtils;
import com.nordaria.powermaster.XjjApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessManager {

	private static final String TAG = "ProcessManager";
	
	private static ProcessManager _instance;
	
	public static synchronized ProcessManager get() {
		if (_instance == null) {
			_instance = new ProcessManager();
		}
		return _instance;
	}
	
	private Map<String, RunningAppInfo> mMaps;
	private boolean mLoading = false;
	
	private ProcessManager() {
		mMaps = new ConcurrentHashMap<String, RunningAppInfo>();
	}
	
	public synchronized void refreshProcs() {
		// Synchronized: a caller that loads before reading waits for a refresh running on another
		// thread, then reads a complete snapshot.
		if (!mLoading) {
			// While this is true, isReady returns false.
			mLoading = true;
			if (mMaps == null) {
				mMaps = new ConcurrentHashMap<String, RunningAppInfo>();
			}
			
			// Clearing first makes apps that have stopped drop out of the cache.
			mMaps.clear();
			
			List<RunningAppInfo> runProcs = ProcUtils.getRunningAppInfos();
			
			if (runProcs != null) {
				for (RunningAppInfo proc : runProcs) {
					// Entries with a null or empty package name are skipped. When two entries
					// share a package name, the later one overwrites the earlier.
					if (proc != null && !TextUtils.isEmpty(proc.getPackageName())) {
						mMaps.put(proc.getPackageName(), proc);
					}
				}
			}
			// This is reset before the event is posted, so listeners that check isReady see true.
			mLoading = false;
			// notify listeners that the process list was updated
			EventSender.get().sendEmptyMessage(EventType.UI_EVENT_RUNNING_PROCESS_INFO_CHANGED);
		}
	}
	
	public int getProcId(String pkgName) {
		// Returns the cached pid, or -1 when the name is empty, has no cache entry, or its pid is
		// itself -1. For example, an entry with pid 1234 gives 1234.
		return (!TextUtils.isEmpty(pkgName) && mMaps != null && (mMaps.get(pkgName) != null ? mMaps.get(pkgName).getPid() : -1) != -1) ? mMaps.get(pkgName).getPid() : -1;
	}
	
	public List<RunningAppInfo> getRunningAppInfos() {
		return getRunningAppInfos(null, false);
	}
	
	public List<RunningAppInfo> getRunningAppInfos(RunningAppInfo.AppType type, boolean exceptSelf) {
		return getRunningAppInfos(type, false, exceptSelf);
	}
	
	/**
	 * When tryLoad is set, the cache is refreshed first. The result is a new list in map iteration
	 * order, not refresh order, and is null only when the map is absent.
	 */
	public List<RunningAppInfo> getRunningAppInfos(RunningAppInfo.AppType type, boolean tryLoad, boolean exceptSelf) {
		if (tryLoad) {
			refreshProcs();
		}
		
		List<RunningAppInfo> appinfos = null;
		if (mMaps != null) {
			appinfos = new ArrayList<RunningAppInfo>();
			Iterator<Map.Entry<String, RunningAppInfo>> iter = mMaps.entrySet().iterator();
			while (iter != null && iter.hasNext()) {
				Map.Entry<String, RunningAppInfo> entry = iter.next();
				// exceptSelf drops this app's own package; a null type accepts every app type.
				if (entry != null && entry.getValue() != null && (!exceptSelf || !AndroidUtils.isCurrentApp(XjjApp.self(), entry.getValue().getPackageName())) && (type == null || (type != null && entry.getValue().getAppType() == type))) {
					appinfos.add(entry.getValue());
				}
			}
		}
		return appinfos;
	}
	
	public boolean isRunning(String pkgName) {
		// True whenever a cache entry exists for the name, whatever its pid.
		return (!TextUtils.isEmpty(pkgName) && mMaps != null && mMaps.get(pkgName) != null) ? true : false;
	}
	
	public boolean isReady() {
		return !mLoading;
	}
	
}
