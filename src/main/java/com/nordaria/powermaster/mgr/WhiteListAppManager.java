/*
 * Keeps the whitelisted package names, loaded lazily from WhiteListAppTable on first use by
 * getWhiteApps, saveWhiteApp or delWhiteApp. Each change applies to the in-memory list at once and
 * is queued in one of two pending lists, additions or removals. flush writes both lists to the
 * table and then empties them.
 */
package com.nordaria.powermaster.mgr;

import android.text.TextUtils;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.db.WhiteListAppTable;

import java.util.ArrayList;
import java.util.List;

public class WhiteListAppManager {

    private static final String TAG = "WhiteListAppManager";

    /**
     * Null until first loaded; it stays null when getAll returns null, until a save or delete
     * creates an empty list.
     */
    private List<String> mWhiteAppsList;
    private List<String> mAddWhiteAppsCache = new ArrayList<String>();
    private List<String> mDelWhiteAppsCache = new ArrayList<String>();
    private WhiteListAppTable mWhiteAppsTable = new WhiteListAppTable();

    private static WhiteListAppManager _instance;

    public static synchronized WhiteListAppManager get() {
        if (_instance == null) {
            _instance = new WhiteListAppManager();
        }
        return _instance;
    }

    private void loadWhiteApps() {
        if (mWhiteAppsTable != null)
            mWhiteAppsList = mWhiteAppsTable.getAll();
    }

    private void checkBeforeUseWhiteApps() {
        if (mWhiteAppsList == null) {
            loadWhiteApps();
        }
    }

    /**
     * Returns the manager's own list, not a copy, so changes made by a caller bypass the pending
     * lists and are not saved by flush.
     */
    public List<String> getWhiteApps() {
        checkBeforeUseWhiteApps();
        return mWhiteAppsList;
    }

    public void saveWhiteApp(String pkgName) {
        checkBeforeUseWhiteApps();

        if (!TextUtils.isEmpty(pkgName)) {
            if (mWhiteAppsList == null)
                mWhiteAppsList = new ArrayList<String>();
            if (!mWhiteAppsList.contains(pkgName))
                mWhiteAppsList.add(pkgName);

            // A name is kept in at most one pending list: saving drops a queued removal and
            // deleting drops a queued addition, so saving then deleting "a" before flush leaves
            // only a removal of "a".
            if (!mAddWhiteAppsCache.contains(pkgName))
                mAddWhiteAppsCache.add(pkgName);
            if (mDelWhiteAppsCache.contains(pkgName))
                mDelWhiteAppsCache.remove(pkgName);
        }
    }

    public void delWhiteApp(String pkgName) {
        checkBeforeUseWhiteApps();

        if (!TextUtils.isEmpty(pkgName)) {
            if (mWhiteAppsList == null)
                mWhiteAppsList = new ArrayList<String>();
            if (mWhiteAppsList.contains(pkgName))
                mWhiteAppsList.remove(pkgName);

            if (mAddWhiteAppsCache.contains(pkgName))
                mAddWhiteAppsCache.remove(pkgName);
            if (!mDelWhiteAppsCache.contains(pkgName))
                mDelWhiteAppsCache.add(pkgName);
        }
    }

    /**
     * Does not load the list; until one of the loading methods has run, the list is null and every
     * name gives false.
     */
    public boolean isWhiteApp(String pkgName) {
        return !TextUtils.isEmpty(pkgName) && mWhiteAppsList != null ? mWhiteAppsList.contains(pkgName) : false;
    }

    /**
     * Additions are saved before removals; since no name is in both lists, the order does not
     * change the result.
     */
    public void flush() {
        LogUtils.d(TAG, "flush");
        if (mWhiteAppsTable != null) {
            if (mAddWhiteAppsCache != null) {
                mWhiteAppsTable.save(mAddWhiteAppsCache);
                mAddWhiteAppsCache.clear();
            }

            if (mDelWhiteAppsCache != null) {
          	mWhiteAppsTable.delete(mDelWhiteAppsCache);
          	mDelWhiteAppsCache.clear();
            }
        }
    }
    
    
}
