/*
 * Asks a launcher to add or remove home-screen shortcuts by broadcasting intents built from a
 * ShortCutHolder. It also checks whether a shortcut title exists by querying a launcher content
 * provider. createShortCut and deleteShortCut copy holder fields into intent extras and report
 * only whether sendBroadcast threw. hasShortcut first calls getAuthority to find the provider
 * guarded by the launcher read-settings permission, then queries its favorites table by title.
 */
package com.nordaria.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class ShortCutUtils {
	private static final String TAG = "ShortCutUtils";
	
	/**
	 * Mutable carrier: action picks the broadcast, name and intent identify the shortcut, icon is
	 * a resource id in the caller's package, and duplicate is sent only on creation.
	 */
	public static class ShortCutHolder{
		public String 	name;
        public Intent 	intent;
        public String 	action;
        public int 		icon;
        public boolean 	duplicate;

        /**
         * Regular expressions that match a prefix of letters and dots followed by INSTALL_SHORTCUT
         * or UNINSTALL_SHORTCUT.
         */
        public static final String REGULAR_INSTALL_SHORTCUT = "[a-zA-Z\\.]+INSTALL_SHORTCUT";
        public static final String REGULAR_UNINSTALL_SHORTCUT = "[a-zA-Z\\.]+UNINSTALL_SHORTCUT";
        public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
        public static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	}
	
	/**
	 * A null context or holder gives false. True means only that sendBroadcast returned without
	 * throwing, not that a launcher added the shortcut.
	 */
	public static boolean createShortCut(Context context, ShortCutHolder holder){
		boolean result = false;
		if(context != null && holder != null){
			LogUtils.d(TAG, "action:" + holder.action);
			Intent scIntent = new Intent(holder.action);
			scIntent.putExtra("duplicate", holder.duplicate);
			scIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, holder.name);
			// The icon id is wrapped with the context's package so the receiver can resolve it
			// from there.
			Parcelable icon = Intent.ShortcutIconResource.fromContext(context, holder.icon);
			scIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			scIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, holder.intent);
			try{
				context.sendBroadcast(scIntent);
				result = true;
			}catch(Exception e){
			}
		}
		return result;
	}
	
	/**
	 * Carries only the name and the target intent, with no icon or duplicate flag. As with
	 * creation, true means only that the broadcast was sent.
	 */
	public static boolean deleteShortCut(Context context, ShortCutHolder holder){
		boolean result = false;
		if(context != null && holder != null){
			LogUtils.d(TAG, "action:" + holder.action);
			Intent scIntent = new Intent(holder.action);
			scIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, holder.name);
			scIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, holder.intent);
			try{
				context.sendBroadcast(scIntent);
				result = true;
			}catch(Exception e){
			}
		}
		return result;
	}
	
	
	public static boolean hasShortcut(Context context, String shortcutName) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(shortcutName)) {
            return result;
        }
        final String AUTHORITY = getAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
        final String ALLROWS = "content://" + AUTHORITY + "/favorites?notify=true";  
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(Uri.parse(ALLROWS), new String[] { "title" },
                    "title=?", new String[] { shortcutName }, null);
			if (cursor != null) {
				// True when at least one row has a title exactly equal to shortcutName. The cursor
				// is closed on this path.
				if (cursor.getCount() > 0) {
					result = true;
				}
				cursor.close();
			}
        } catch (Exception e) {
            // launcher provider not accessible, treated as no shortcut
        }
        return result;
    }
	
	/**
	 * Scans the providers of every installed package and returns the authority of the first one
	 * whose read or write permission equals the argument. It returns null for a null context, an
	 * empty permission, a failed package listing or no match. Which provider wins depends on the
	 * order of the package manager's list.
	 */
	public static String getAuthority(Context context,
            String permissionReadSetting) {
        String authority = null;
        if (context == null || TextUtils.isEmpty(permissionReadSetting)) {
            return authority;
        }
        List<PackageInfo> infos = null;
        try {
            infos = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_PROVIDERS);
        } catch (Throwable th) {
        }
        if (infos != null) {
            for (PackageInfo info : infos) {
                if (info == null || info.providers == null) {
                    continue;
                }
                for (ProviderInfo pinfo : info.providers) {
                    if (pinfo == null) {
                        continue;
                    }
                    if (permissionReadSetting
                            .equals(pinfo.readPermission)
                            || permissionReadSetting
                                    .equals(pinfo.writePermission)) {
                        authority = pinfo.authority;
                        return authority;
                    }
                }
            }
        }

        return authority;

    }
}
