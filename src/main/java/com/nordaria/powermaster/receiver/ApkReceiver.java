/*
 * Turns package added, removed and replaced broadcasts into LocalApkManager calls. Each call gets
 * the uid and the package name taken from the intent data; the added and removed calls also get
 * whether the package is being replaced.
 */
package com.nordaria.powermaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nordaria.lib.mgr.LocalApkManager;

public class ApkReceiver extends BroadcastReceiver {
	
	private static final String TAG = "ApkReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        
        // The data string has the form package:name, and the part after the last colon is kept, so
        // package:com.foo gives com.foo. With no colon, or with a colon at the end, the name
        // becomes empty. An empty or null data string is passed on unchanged.
        String packageName = intent.getDataString();
        if (!TextUtils.isEmpty(packageName)) {
        	int index = packageName.lastIndexOf(":");
        	if (index >= 0 && index < packageName.length() - 1) {
				packageName = packageName.substring(index + 1);
        	} else {
        		packageName = "";
        	}
        }
        
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
        	// A missing uid extra arrives as -1, and a missing replacing flag as false.
        	int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            LocalApkManager.get().onApkAdded(uid, packageName, replacing);
            
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
        	int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            LocalApkManager.get().onApkRemoved(uid, packageName, replacing);
            
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
        	int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
            LocalApkManager.get().onApkReplaced(uid, packageName);
        }
	}

}
