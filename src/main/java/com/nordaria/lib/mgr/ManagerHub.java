package com.nordaria.lib.mgr;

import com.nordaria.lib.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the app's managers and starts or stops them together, in the order they were added.
 */
public class ManagerHub {
	private static final String TAG = "ManagerHub";

	private static ManagerHub _instance;

	public static synchronized ManagerHub get() {
		if (_instance == null) {
			_instance = new ManagerHub();
		}
		return _instance;
	}

	/**
	 * A copy-on-write list lets addManager run unsynchronized while start or stop iterate. A
	 * manager added during a loop is missed by that loop.
	 */
	private List<IManager> mManagers = new CopyOnWriteArrayList<IManager>();
	private boolean mStarted = false;

	/**
	 * A manager already held is ignored, so init code may run more than once.
	 */
	public void addManager(IManager manager) {
		if (manager != null && !mManagers.contains(manager)) {
			mManagers.add(manager);
		}
	}

	/**
	 * Starts every manager once; a second start() before stop() does nothing.
	 */
	public synchronized void start() {
		if (mStarted) {
			LogUtils.d(TAG, "already started");
			return;
		}
		mStarted = true;
		for (IManager manager : mManagers) {
			manager.start();
		}
	}

	public synchronized void stop() {
		// This runs even if start never did, so every manager must accept stop without a prior
		// start.
		mStarted = false;
		for (IManager manager : mManagers) {
			manager.stop();
		}
	}
}
