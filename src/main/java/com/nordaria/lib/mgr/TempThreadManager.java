package com.nordaria.lib.mgr;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short-lived work off the main thread. The pool is unbounded, so a task that blocks (a su
 * call) or starts another task never holds up the others.
 */
public class TempThreadManager {
	private static final String TAG = "TempThreadManager";

	private static TempThreadManager _instance;

	public static synchronized TempThreadManager get() {
		if (_instance == null) {
			_instance = new TempThreadManager();
		}
		return _instance;
	}

	/**
	 * A cached pool makes a new thread when none is idle and ends threads that have been idle for
	 * sixty seconds.
	 */
	private ExecutorService mExecutor = Executors.newCachedThreadPool();

	/**
	 * Returns at once; the runnable runs on a pool thread.
	 */
	public void start(Runnable runnable) {
		mExecutor.execute(runnable);
	}
}
