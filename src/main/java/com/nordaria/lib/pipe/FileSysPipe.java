/*
 * Reads and writes one text file chosen from one or more candidate paths. The array constructors
 * store the candidates and call refresh, which settles mPath. The no-argument constructor leaves
 * both null, so reads return null and writes fail. Access is gated by bits the caller grants
 * through addPermission. Before each permitted access, if the app cannot read or write the file,
 * it is chmodded to 0666 through a root shell command.
 */
package com.nordaria.lib.pipe;

import android.text.TextUtils;

import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.lib.utils.FileUtils;
import com.nordaria.lib.utils.LogUtils;

import java.io.File;

public class FileSysPipe {

    public static final int PERMISSION_READ     = 0;
    public static final int PERMISSION_WRITE    = 1;
    public static final int PERMISSION_EXEC     = 2;

    public static final int PERMISSION_MASK = (1 << PERMISSION_READ) | (1 << PERMISSION_WRITE) | (1 << PERMISSION_EXEC);

    private static final String TAG = "FileSysPipe";

    private String mPath;
    /**
     * Starts at zero, so read and write both refuse and log until addPermission grants the
     * matching bit.
     */
    private int mPermFlag = 0;

    private String[] mMultiPaths;

    public FileSysPipe() {
    }

    public FileSysPipe(String path) {
        this(new String[] { path });
    }

    public FileSysPipe(String[] paths) {
        mMultiPaths = paths;
        
        refresh();
    }

    public String read() {
        String value = null;
        if((mPermFlag & (1 << PERMISSION_READ)) == 0) {
            LogUtils.w(TAG, "require read permission, path:" + mPath);
        } else {
            if(!TextUtils.isEmpty(mPath)) {
                File f = new File(mPath);
                if(!f.canRead()) {
                    ShellManager.get().syncRootCmd("chmod 0666 " + mPath);
                }
            }
            value = FileUtils.readFile(mPath);
        }
        return value;
    }

    public boolean write(String value) {
        boolean ret = false;

        if((mPermFlag & (1 << PERMISSION_WRITE)) == 0) {
            LogUtils.w(TAG, "require read permission, path:" + mPath + " value:" + value);
        } else {
            // A null value is written as an empty string, which still truncates the file.
            value = value == null ? "" : value;
            if(!TextUtils.isEmpty(mPath)) {
                File f = new File(mPath);
                if(!f.canWrite()) {
                    ShellManager.get().syncRootCmd("chmod 0666 " + mPath);
                }
            }
            ret = FileUtils.writeFile(mPath, value.getBytes());
        }
        return ret;
    }

    public void addPermission(int perm) {
        // perm is a bit index from 0 to 2, not a mask: addPermission(PERMISSION_WRITE) sets 1 << 1
        // = 2.
        mPermFlag |= 1 << perm;
    }

    public String getPath() {
        return mPath;
    }
    
    public void refresh() {
    	// The current path is kept while it still reads non-empty. Otherwise a single candidate is
    	// taken unconditionally, and with several the loop runs, leaving mPath unchanged when none
    	// qualifies.
    	if((TextUtils.isEmpty(mPath) || TextUtils.isEmpty(FileUtils.readFile(mPath))) && mMultiPaths != null) {
    		if(mMultiPaths.length == 1) {
    			mPath = mMultiPaths[0];
    		} else {
                // pick the first candidate that exists and has readable content
                for (String p : mMultiPaths) {
                    if (p == null) {
                        continue;
                    }
                    File f = new File(p);
                    if (!f.exists() || TextUtils.isEmpty(FileUtils.readFile(p))) {
                        continue;
                    }
                    mPath = p;
                    break;
                }
    		}
    	}
    }
}
