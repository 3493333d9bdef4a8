/*
 * Keeps a name-keyed registry of dump agents, held through weak references, and asks each live
 * agent to report when dump runs. A second agent added under the same name replaces the first.
 * Per-name boolean options are stored next to the registry.
 */
package com.nordaria.lib.dump;

import android.text.TextUtils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DumpAgentManager {
	private static DumpAgentManager _instance;
	/**
	 * Weak values let an agent be garbage collected while still registered; dump then skips its
	 * entry.
	 */
	private Map<String, WeakReference<DumpAgent>> mDumpMaps = new ConcurrentHashMap<String, WeakReference<DumpAgent>>();
	private Map<String, Boolean> mOptionMaps = new ConcurrentHashMap<String, Boolean>();
	private ReferenceQueue<DumpAgent> mRefQueue = new ReferenceQueue<DumpAgent>();
	
	private DumpAgentManager() {
	}
	
	public synchronized static DumpAgentManager get() {
		if(_instance == null) {
			_instance = new DumpAgentManager();
		}
		
		return _instance;
	}
	
	public void add(DumpAgent agent) {
		if(mDumpMaps == null || agent == null || TextUtils.isEmpty(agent.dumpName())) {
			return;
		}
		mDumpMaps.put(agent.dumpName(), new WeakReference<DumpAgent>(agent, mRefQueue));
	}
	
	public void remove(DumpAgent agent) {
		if(agent == null) {
			return;
		}
		remove(agent.dumpName());
	}
	/**
	 * Removal is by name, so remove(agent) drops whichever agent currently holds that name, even
	 * if it is a different object.
	 */
	public void remove(String name) {
		if(mDumpMaps == null || TextUtils.isEmpty(name)) {
			return;
		}
		mDumpMaps.remove(name);
	}
	
	public void setAbility(String name, boolean value) {
		if(mOptionMaps == null || TextUtils.isEmpty(name)) {
			return;
		}
		mOptionMaps.put(name, value);
	}
	
	public void dump() {
		if(mDumpMaps == null) {
			return;
		}
		
		// ConcurrentHashMap iteration is weakly consistent, so agents added or removed during a
		// dump do not throw.
		Iterator<Map.Entry<String, WeakReference<DumpAgent>>> iter = mDumpMaps.entrySet().iterator();
		while(iter != null && iter.hasNext()) {
			Map.Entry<String, WeakReference<DumpAgent>> entry = iter.next();
			if(entry == null) {
				continue;
			}
			
			WeakReference<DumpAgent> weakRef = entry.getValue();
			DumpAgent agent = weakRef != null ? weakRef.get() : null;
			if(agent == null) {
				continue;
			}
			
			agent.dumpResult();
		}
	}
}
