/*
 * Mirrors a sysfs-style directory as a tree of nodes keyed by child file or directory names.
 * sync() reflects over the concrete subclass's static KEY_ constants and reads each one through
 * sync(key, recursion). That stores trimmed file text, or for a directory a child node made by
 * builder() from the path shape below the first "cpu" segment. get() and the typed getters re-read
 * scalar keys on every call but return cached child nodes unchanged; set() writes through write()
 * and caches the value only after the write succeeds. Unreadable or unwritable files are given
 * mode 0666 through the root shell before access.
 */
package com.nordaria.powermaster.cpu.info;

import android.text.TextUtils;

import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.lib.utils.CloserUtils;
import com.nordaria.lib.utils.FileUtils;
import com.nordaria.lib.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * file sys node.
 */
public abstract class FileSysNode {

    protected File mFile;
    /**
     * Maps each key to trimmed file text or to a child FileSysNode for a subdirectory.
     */
    protected Map<String, Object> mNodeData = new ConcurrentHashMap<String, Object>();
    /**
     * Time in milliseconds at which each key was last read from disk or given a child node.
     */
    protected Map<String, Long> mUpdateTimeData = new ConcurrentHashMap<String, Long>();

    public FileSysNode(String des) {
        if (!TextUtils.isEmpty(des)) {
            mFile = new File(des);
        }
    }

    /**
     * Joins with exactly one separator: "/x/cpu0" or "/x/cpu0/" with "cpufreq" both give
     * "/x/cpu0/cpufreq".
     */
    public FileSysNode(String des, String childDir) {
        if (!TextUtils.isEmpty(des)) {
            if (des.endsWith(File.separator)) {
                mFile = new File(des + childDir);
            } else {
                mFile = new File(des + File.separator + childDir);
            }
        }
    }

    /**
     * Child nodes come straight from the cache, but every scalar key is re-read from disk first;
     * if the file has gone, the read returns early and the last cached value, if any, is returned.
     */
    public Object get(String key) {
        Object ret = null;
        if (!TextUtils.isEmpty(key)) {
            if (mNodeData != null && mNodeData.get(key) instanceof FileSysNode) {
            } else {
                sync(key, false);
            }
            ret = mNodeData.get(key);
        }
        return ret;
    }

    /**
     * Writes to the file first and updates the cache only when the write reports success, so a
     * failed write leaves the old cached value in place.
     */
    public boolean set(String key, Object value) {
        boolean ret = false;
        if (!TextUtils.isEmpty(key)) {
            ret = write(key, value);
            if (ret && mNodeData != null) {
                mNodeData.put(key, value);
            }
        }
        return ret;
    }

    /**
     * String.valueOf on a missing value yields the text "null" rather than a null reference.
     */
    public String getString(String key) {
        Object temp = get(key);
        String ret = null;
        try {
            ret = String.valueOf(temp);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Any failure, such as a missing key, non-numeric text or a value outside int range, falls
     * back to def; "1800000" parses, while "1800000 2000000" gives def.
     */
    public int getInt(String key, int def) {
        Object temp = get(key);
        int ret = def;
        try {
            ret = Integer.valueOf(temp.toString());
        } catch (Exception e) {
        }
        return ret;
    }

    public long getLong(String key, long def) {
        Object temp = get(key);
        long ret = def;
        try {
            ret = Long.valueOf(temp.toString());
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Text outside -128..127 fails to parse and returns def.
     */
    public byte getByte(String key, byte def) {
        Object temp = get(key);
        byte ret = def;
        try {
            ret = Byte.valueOf(temp.toString());
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * A missing value returns def, but any other text parses without error: only "true" in any
     * case gives true, so "1" gives false, not def.
     */
    public boolean getBoolean(String key, boolean def) {
        Object temp = get(key);
        boolean ret = def;
        try {
            ret = Boolean.valueOf(temp.toString());
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns the child node, or null when the key is a plain file, is missing, or is a directory
     * that builder() does not model.
     */
    public FileSysNode getNode(String key) {
        Object temp = get(key);
        if (temp != null && temp instanceof FileSysNode) {
            temp = (FileSysNode) temp;
        } else {
            temp = null;
        }
        return (FileSysNode) temp;
    }

    public boolean isNode(String key) {
        return get(key) instanceof FileSysNode;
    }

    /**
     * Looks only at the cache and never touches the file system.
     */
    public boolean contain(String key) {
        return !TextUtils.isEmpty(key) && mNodeData != null ? mNodeData.containsKey(key) : false;
    }

    /**
     * Reflects over the concrete class's own declared fields, not inherited ones, and syncs each
     * static field named KEY_ with recursion. A KEY_ field that is not a static String makes the
     * reflection throw, which stops the loop and returns false; otherwise the result is true
     * whether or not each key's file existed.
     */
    public boolean sync() {
        boolean ret = false;
        if (mFile == null) {
            return ret;
        }
        try {
            Field[] declaredField = this.getClass().getDeclaredFields();
            if (declaredField != null && declaredField.length > 0) {
                for (Field field : declaredField) {
                    if (field != null && !TextUtils.isEmpty(field.getName()) && field.getName().startsWith("KEY_")) {
                        sync((String) field.get(null), true);
                    }
                }
            }
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns false for an empty key or a missing entry, the child's sync() result when a cached
     * node is re-synced with recursion, and true otherwise, even when builder() yields no node for
     * a directory.
     */
    public boolean sync(String key, boolean recursion) {
        boolean ret = true;
        if (!TextUtils.isEmpty(key)) {
            String temp = null;
            File child = new File(mFile.getPath() + File.separator + key);
            if (!child.exists()) {
                LogUtils.d("file not exist");
                ret = false;
                return ret;
            } else {
                // An unreadable file is made readable through the root shell only when root is
                // available; the read below goes ahead either way.
                if (!child.canRead()) {
                    if (ShellManager.get().isRoot()) {
                        LogUtils.d("chmod 0666");
                        ShellManager.get().syncRootCmd("chmod 0666 " + child.getPath());
                    }
                }
                if (mNodeData == null) {
                    mNodeData = new HashMap<String, Object>();
                }
                // An existing child node is kept and only re-synced when recursion is requested,
                // so get() never rebuilds it.
                if (mNodeData != null && mNodeData.containsKey(key) && (mNodeData.get(key) instanceof FileSysNode)) {
                    if (recursion) {
                        ret = ((FileSysNode) mNodeData.get(key)).sync();
                    }
                } else {
                    if (child.isDirectory()) {
                        // builder() returns null for directory shapes it does not model, and then
                        // nothing is cached for the key.
                        FileSysNode fileSysNode = FileSysNode.builder(child.getPath());
                        if (fileSysNode != null) {
                            mUpdateTimeData.put(key, System.currentTimeMillis());
                            mNodeData.put(key, fileSysNode);
                            if (recursion) {
                                fileSysNode.sync();
                            }
                        }
                    } else {
                        temp = FileUtils.readFile(child.getPath());
                        // The timestamp is stored before the content is checked, so it marks the
                        // read attempt even when the read returned null.
                        mUpdateTimeData.put(key, System.currentTimeMillis());
                        if (temp != null) {
                            temp = temp.trim();
                            if (temp.endsWith("\n")) {
                                temp = temp.substring(0, temp.length() - 1);
                            }
                            temp = temp.trim();
                        }
                        mNodeData.put(key, temp);
                    }
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Example: "/sys/devices/system/cpu/cpu0/cpufreq" splits into seven segments with "cpu" at
     * index 4, giving depth 7 - 4 - 1 = 2 and a CellFreq. Returns null for paths that do not
     * exist, are not directories, or fit no modelled shape.
     */
    public static FileSysNode builder(String fullPath) {
        LogUtils.d(fullPath);
        FileSysNode ret = null;
        if (!TextUtils.isEmpty(fullPath)) {
            File finalFile = new File(fullPath);
            if (finalFile.exists() && finalFile.isDirectory()) {
                String temp = fullPath.trim();
                // A single trailing separator is dropped so that the path handed to the node's
                // constructor has none.
                if (temp.lastIndexOf(File.separator) == temp.length() - 1) {
                    temp = temp.substring(0, temp.length() - 1);
                }
                temp = temp.trim();
                String[] tempStrArr = temp.split(File.separator);
                int rootIndex = 0;
                int childLength = -1;
                if (tempStrArr != null && tempStrArr.length > 0) {
                    // without a "cpu" segment the root index points past the end
                    rootIndex = tempStrArr.length;
                    for (int i = 0; i < tempStrArr.length; i++) {
                        if (Cell.NAME.equalsIgnoreCase(tempStrArr[i])) {
                            rootIndex = i;
                            break;
                        }
                    }
                    // With no "cpu" segment this gives -1, which reaches the default case and
                    // returns null.
                    childLength = tempStrArr.length - rootIndex - 1;
                }
                LogUtils.d("level:" + childLength + "root:"
                        + (rootIndex < tempStrArr.length ? tempStrArr[rootIndex] : null));
                // Depth 1 is a cell such as cpu0; depth 2 is its cpufreq or stats directory;
                // depth 3 is the stats directory inside cpufreq; deeper paths are not modelled.
                switch (childLength) {
                    case 1:
                        if (isCpuCellDir(tempStrArr[rootIndex + 1])) {
                            ret = new Cell(temp);
                        }
                        break;
                    case 2:
                        if (isCpuCellDir(tempStrArr[rootIndex + 1])) {
                            if (CellFreq.NAME.equalsIgnoreCase(tempStrArr[rootIndex + 2])) {
                                ret = new CellFreq(temp);
                            } else if (CellStats.NAME.equalsIgnoreCase(tempStrArr[rootIndex + 2])) {
                                ret = new CellStats(temp);
                            }
                        }
                        break;
                    case 3:
                        // cpufreq/stats of a cell, as CellFreq.KEY_STATS names it
                        if (isCpuCellDir(tempStrArr[rootIndex + 1])
                                && CellFreq.NAME.equalsIgnoreCase(tempStrArr[rootIndex + 2])
                                && CellStats.NAME.equalsIgnoreCase(tempStrArr[rootIndex + 3])) {
                            ret = new CellStats(temp);
                        }
                        break;
                    default:
                        //do nothing
                        break;
                }
            }
        }
        return ret;
    }

    /**
     * Same test as Cpu.isCpuCellDir: "cpu" in any case, followed only by the characters '0' to
     * '9'.
     */
    private static boolean isCpuCellDir(String dirName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(dirName) && dirName.toLowerCase().startsWith(Cell.NAME)) {
            ret = true;
            for (int i = Cell.NAME.length(); i < dirName.length(); i++) {
                if (dirName.charAt(i) < '0' || dirName.charAt(i) > '9') {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Both return null when the node was built from an empty path.
     */
    public String getPath() {
        return mFile != null ? mFile.getPath() : null;
    }

    public String getName() {
        return mFile != null ? mFile.getName() : null;
    }

    /**
     * Writes only to an existing regular file under this node. An unwritable file triggers a
     * root-shell chmod without a root check, and a failed chmod returns false before the stream
     * opens.
     */
    private boolean write(String key, Object value) {
        boolean result = false;
        LogUtils.d("write value to key:" + key + " value:" + value);
        if (mFile != null && !TextUtils.isEmpty(key)) {
            File file = new File(mFile.getPath() + File.separator + key);
            LogUtils.d("write to the final path:" + file.getPath());
            if (!file.isDirectory() && file.exists()) {
                if (!file.canWrite()) {
                    boolean cmdResult = ShellManager.get().syncRootCmd("chmod 0666 " + file.getPath());
                    LogUtils.d("file cannot be write, chmod 0666, ret value:" + cmdResult);
                    if (!cmdResult) {
                        LogUtils.d("chmod 0666 failed, permission deny");
                        return result;
                    }
                }
                FileOutputStream fos = null;
                try {
                    // FileOutputStream opened this way truncates the file, so the value replaces
                    // the previous contents rather than being appended.
                    fos = new FileOutputStream(file.getPath());
                    if (value != null) {
                        LogUtils.d("write the value:" + value.toString());
                        // String.getBytes uses the platform default charset; a null value writes
                        // zero bytes.
                        fos.write(value.toString().getBytes());
                    } else {
                        LogUtils.w("value is null, write empty string to target");
                        fos.write("".getBytes());
                    }
                    fos.flush();
                    fos.close();
                    // Reached only after flush and close succeed; any IOException on the way
                    // leaves the result false.
                    result = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    LogUtils.w("file not found", e);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.w("ioexception", e);
                } finally {
                    CloserUtils.close(fos);
                }
            } else {
                LogUtils.d("is Directory or not exist, return false");
            }
        }
        return result;
    }
}
