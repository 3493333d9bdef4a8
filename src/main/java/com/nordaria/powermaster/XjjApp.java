/*
 * Holds the process-wide application instance, set in onCreate and returned by self(), and a weak
 * reference to the current activity; init and exit pass the application to Global.
 */
package com.nordaria.powermaster;

import android.app.Activity;
import android.app.Application;

import com.nordaria.powermaster.data.Global;

import java.lang.ref.WeakReference;

public class XjjApp extends Application {
	private static XjjApp mSelf;
	/**
	 * Weak so a finished activity can still be collected; getCurActivity then returns null, as it
	 * does before any activity is set.
	 */
	private static WeakReference<Activity> mCurActivity;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		initApp();
	}
	
	private void initApp() {
		mSelf = this;
	}
	
	public void setCurActivity(Activity activity) {
		// A null argument is ignored, so the previous activity stays current.
		if (null != activity) {
			mCurActivity = new WeakReference<Activity>(activity);
		}
	}
	
	public Activity getCurActivity() {
		return (null != mCurActivity) ? mCurActivity.get() : null;
	}
	
	public static XjjApp self() {
		return mSelf;
	}
	
	public void init() {
		Global.init(this);
	}
	
	public void exit() {
		Global.exit(this);
	}
}
