/*
 * Builds the list of power modes offered to the user. The list starts with the current-settings
 * mode (id -1), followed by the built-in flight and super modes and then the modes stored in
 * ModeTable. A save or delete that reports a positive count rebuilds the whole list. start and
 * resume replace only the first entry. A mode can also be written as JSON to a cache file.
 */
package com.nordaria.powermaster.mgr;

import android.text.TextUtils;

import com.nordaria.lib.mgr.IManager;
import com.nordaria.lib.utils.FileUtils;
import com.nordaria.lib.utils.JsonUtils;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.battery.info.PowerMode;
import com.nordaria.powermaster.data.XjjConst;
import com.nordaria.powermaster.db.ModeTable;

import java.util.ArrayList;
import java.util.List;

public class ModeManager extends IManager
{
    private static final String TAG = "ModeManager";

    /**
     * DEFAULT_CURRENT_MODE_ID refers to the current power settings
     */
    public static final int DEFAULT_CURRENT_MODE_ID = -1;

    /**
     * DEFAULT_FLIGHT_MODE_ID refers to the built-in flight mode
     */
    public static final int DEFAULT_FLIGHT_MODE_ID = -2;

    /**
     * DEFAULT_SUPER_MODE_ID refers to the built-in super mode
     */
    public static final int DEFAULT_SUPER_MODE_ID = -3;

    private static ModeManager _instance;
    /**
     * Order is fixed: index 0 is the current mode, 1 is flight, 2 is super, then the database
     * rows. start and resume depend on index 0.
     */
    private List<PowerMode> mAllModes;
    private List<PowerMode> mDbModes;
    /**
     * Built on the first load only, so later reloads add the same two objects again.
     */
    private List<PowerMode> mDefModes;
    private PowerMode mNormalMode;
    private ModeTable mModeTable;

    public static synchronized ModeManager get()
    {
        if (_instance == null)
        {
            _instance = new ModeManager();
        }
        return _instance;
    }

    /**
     * Construction loads everything at once, including a database read through ModeTable.getAll.
     */
    public ModeManager()
    {
        loadAllModes();
    }

    /**
     * The list is cleared and refilled in place, so a list obtained from getPowerModes shows the
     * new contents after each reload.
     */
    private void loadAllModes()
    {
        if (mAllModes == null)
        {
            mAllModes = new ArrayList<>();
        }
        else
        {
            mAllModes.clear();
        }
        initCurMode();
        mAllModes.add(mNormalMode);
        initDefMode();
        mAllModes.addAll(mDefModes);
        if (mModeTable == null)
        {
            mModeTable = new ModeTable();
        }
        mDbModes = mModeTable.getAll();
        // A null result from getAll leaves only the three built-in modes in the list.
        if (mDbModes != null)
        {
            mAllModes.addAll(mDbModes);
        }
    }

    private void initCurMode()
    {
        mNormalMode = PowerMode.builder(XjjApp.self());
        mNormalMode.setId(DEFAULT_CURRENT_MODE_ID);
        mNormalMode.setName(ResourceUtils.getString(R.string.mode_def_current_title));
        mNormalMode.setDesc(ResourceUtils.getString(R.string.mode_def_current_desc));
        mNormalMode.setModeType(PowerMode.ModeType.DEFAULT);
    }

    private void initDefMode()
    {
        // The resource strings for these modes are read once, the first time this runs, and kept
        // for the life of the instance.
        if (mDefModes == null)
        {
            mDefModes = new ArrayList<>();
            // init flight mode
            PowerMode flightMode = new PowerMode(
                    DEFAULT_FLIGHT_MODE_ID,
                    ResourceUtils.getString(R.string.mode_def_flight_title),
                    ResourceUtils.getString(R.string.mode_def_flight_desc),
                    PowerMode.ModeType.FLIGHT);
            // init super mode
            PowerMode superMode = new PowerMode(
                    DEFAULT_SUPER_MODE_ID,
                    ResourceUtils.getString(R.string.mode_def_super_title),
                    ResourceUtils.getString(R.string.mode_def_super_desc),
                    false, XjjConst.SCREEN_BRIGHTNESS_MIN_VALUE, XjjConst.SCREEN_TIMEOUT_MIN_VALUE,
                    false, false, false, false,
                    false, false, false, -1L,
                    PowerMode.ModeType.DEFAULT);
            mDefModes.add(flightMode);
            mDefModes.add(superMode);
        }
    }

    public List<PowerMode> getPowerModes()
    {
        return mAllModes;
    }

    /**
     * Returns the count from ModeTable.save, and 0 when no table is set. Any positive count
     * triggers a full reload, so the saved mode appears in getPowerModes afterwards.
     */
    public int addPowerMode(PowerMode mode)
    {
        int ret = 0;
        if (mModeTable != null)
        {
            ret = mModeTable.save(mode);
            if (ret > 0)
            {
                loadAllModes();
            }
        }
        return ret;
    }

    public int delPowerMode(PowerMode mode)
    {
        int ret = 0;
        if (mModeTable != null)
        {
            // As with save, only a positive count reloads. With 0 the list keeps its current
            // contents.
            ret = mModeTable.delete(mode);
            if (ret > 0)
            {
                loadAllModes();
            }
        }
        return ret;
    }

    /**
     * Nothing is written when the mode is null or the name is empty. The file path comes from
     * FileUtils.getCacheFilePath for the given name.
     */
    public void saveMode2Cache(PowerMode mode, String name)
    {
        if (mode != null && !TextUtils.isEmpty(name))
        {
            LogUtils.d(TAG, "saveMode2Cache:" + FileUtils.getCacheFilePath(XjjApp.self(), name));
            JsonUtils.saveJson(mode, FileUtils.getCacheFilePath(XjjApp.self(), name));
        }
    }

    @Override
    public void start()
    {
        // start and resume rebuild mNormalMode and put it in its first place in mAllModes.
        initCurMode();
        // set, not add, keeps the size unchanged. Index 0 always exists here because loadAllModes
        // adds the current mode first.
        mAllModes.set(0, mNormalMode);
    }

    @Override
    public void resume()
    {
        initCurMode();
        mAllModes.set(0, mNormalMode);
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void stop()
    {
    }
}
