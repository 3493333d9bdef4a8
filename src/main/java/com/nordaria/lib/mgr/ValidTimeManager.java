/*
 * Records, per tag, the time in milliseconds of its last update, to decide whether work done for
 * that tag is still fresh within a given window. Keys are the tag with a fixed prefix.
 * isCurrentTimeValidOrSet acts as a throttle: it returns false for the first call and stamps the
 * time, then returns true for calls inside the window. start and stop clear all stamps, while
 * resume and pause do nothing.
 */
package com.nordaria.lib.mgr;

import com.nordaria.lib.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ValidTimeManager extends IManager {

	private static final String TAG = "ValidTimeManager";
	
	private static ValidTimeManager _instance;
	
	public static synchronized ValidTimeManager get() {
		if (_instance == null) {
			_instance = new ValidTimeManager();
		}
		return _instance;
	}
	
	/**
	 * The windows are 60000, 30000 and 300000 ms.
	 */
	public static final long MEDIUM_VALID_TIME = 60 * 1000;
	public static final long SHORT_VALID_TIME = 30 * 1000;
	public static final long LONG_VALID_TIME = 5 * 60 * 1000;
	private static final String PREFIX_KEY_VALID_TIME = "ValidTime_";
	
	private Map<String, Long> mUpdateTimeMaps = new ConcurrentHashMap<String, Long>();

	public boolean isCurrentTimeValid(String tag, long validTime) {
		if (mUpdateTimeMaps != null) {
			Long value = mUpdateTimeMaps.get(getKey(tag));
			// Valid when the age is at most the window. For example, a stamp at 10000 with a 60000
			// window is still valid at 70000 but stale at 70001.
			if (value != null && System.currentTimeMillis() - value <= validTime) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isCurrentTimeValidOrSet(String tag, long validTime) {
		if (mUpdateTimeMaps != null) {
			Long value = mUpdateTimeMaps.get(getKey(tag));
			LogUtils.d(TAG, System.currentTimeMillis() + " " + value);
			if (value != null && System.currentTimeMillis() - value <= validTime) {
				return true;
			} else {
				// A missing or stale stamp is reset to now and false is returned, so the next call
				// inside the window gets true.
				mUpdateTimeMaps.put(getKey(tag), System.currentTimeMillis());
			}
		}
		return false;
	}
	
	public void setUpdateTime(String tag) {
		if (mUpdateTimeMaps != null) {
			mUpdateTimeMaps.put(getKey(tag), System.currentTimeMillis());
		}
	}
	
	/**
	 * Removing the stamp makes the next check for this tag stale.
	 */
	public void initValidTime(String tag) {
		if (mUpdateTimeMaps != null) {
			mUpdateTimeMaps.remove(getKey(tag));
		}
	}
	
	private String getKey(String tag) {
		// A null tag becomes "ValidTime_null" through string concatenation.
		return PREFIX_KEY_VALID_TIME + tag;
	}
	
	@Override
	public void start() {
		if (mUpdateTimeMaps != null) {
			mUpdateTimeMaps.clear();
		} else {
			mUpdateTimeMaps = new ConcurrentHashMap<String, Long>();
		}
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void stop() {
		if (mUpdateTimeMaps != null) {
			mUpdateTimeMaps.clear();
		}
	}

}
