/*
 * Builds the app ("soft") and hardware ("hard") drain lists from BatteryStatsHelperX. The
 * constructor creates that helper, looks up UserManager, initialises AppInfoManager and fixes the
 * stats type to since-charged. refreshState clears totals and lists, initialises ProcessProxy,
 * fills the lists through obtainPowerUsage, attaches names and icons, and then computes
 * percentages against separate soft and hard totals. Each sipper is wrapped in a BatterySipperEx.
 * The APP drain type goes to the soft list, six hardware types go to the hard list, and any other
 * type is only logged.
 */
package com.nordaria.powermaster.battery.helper;

import android.content.Context;
import android.os.BatteryStats;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.internal.os.BatterySipper;
import com.android.internal.os.BatterySipper.DrainType;
import com.android.internal.os.BatteryStatsHelperX;
import com.android.internal.os.PowerProfile;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ReflectUtils;
import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.battery.info.BatterySipperEx;
import com.nordaria.powermaster.battery.mgr.AppInfoManager;
import com.nordaria.powermaster.battery.proxy.ProcessProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BatteryLollipopHelper implements IBatteryHelper {
    private static final String TAG = "BatteryLollipopHelper";
    /**
     * Multiplies a sipper's value before it is compared with MIN_POWER_THRESHOLD_MILLI_AMP.
     */
    private static final int SECONDS_IN_HOUR = 60 * 60;
    /**
     * Minimum power consumption to be included in the list, in mAh average.
     */
    private static final int MIN_POWER_THRESHOLD_MILLI_AMP = 5;
    /**
     * Minimum screen power in the power profile for usage to be computed.
     */
    private static final int MIN_AVERAGE_POWER_THRESHOLD_MILLI_AMP = 10;

    /**
     * Running sums of the listed entries' values, used as the percentage denominators.
     */
    private double mSoftTotalPower;
    private double mHardTotalPower;
    private List<BatterySipperEx> mSoftUsageList = new ArrayList<BatterySipperEx>();
    private List<BatterySipperEx> mHardUsageList = new ArrayList<BatterySipperEx>();

    /**
     * Set once in the constructor and passed to refreshStats and getDischargeAmount.
     */
    private int mStatsType;

    private UserManager mUserManager;
    private Context mContext;
    private BatteryStatsHelperX mStatsHelper;

    public BatteryLollipopHelper(Context context) {
        mContext = context;
        mStatsHelper = new BatteryStatsHelperX(context, true);
        if (null != context) {
            mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        }
        AppInfoManager.get().init(context);
        mStatsType = getStatsType();
    }

    /**
     * Clears the current lists in place, so a list a caller got earlier from a getter is the
     * object being emptied.
     */
    private void resetValues() {
        mSoftTotalPower = 0;
        mHardTotalPower = 0;
        if (mSoftUsageList == null) {
            mSoftUsageList = new ArrayList<>();
        }
        mSoftUsageList.clear();

        if (mHardUsageList == null) {
            mHardUsageList = new ArrayList<>();
        }

        mHardUsageList.clear();
    }

    @Override
    public void refreshState() {
        // Reset comes first so totals start at zero; names and icons are attached before
        // percentages, which run last over the final lists.
        resetValues();
        ProcessProxy.get().init(mContext);
        obtainPowerUsage();
        mSoftUsageList = AppInfoManager.get().getAppNameIcon(mSoftUsageList);
        mHardUsageList = getHardNameIcon(mHardUsageList);
        calSoftPercent();
        calHardPercent();
    }

    @Override
    public List<BatterySipperEx> getSoftUsageList() {
        return mSoftUsageList;
    }

    @Override
    public List<BatterySipperEx> getHardUsageList() {
        return mHardUsageList;
    }

    public int getStatsType() {
        return BatteryStats.STATS_SINCE_CHARGED;
    }

    private void obtainPowerUsage() {
        // 1 mAh = 3600 mC
        PowerProfile powerProfile = mStatsHelper.getPowerProfile();
        BatteryStats stats = mStatsHelper.getStats();
        double averagePower = 0;
        // With no power profile the screen average stays 0, below the threshold of 10, so no stats
        // are read and both lists stay empty.
        if (null != powerProfile) {
            averagePower = powerProfile.getAveragePower(PowerProfile.POWER_SCREEN_FULL);
        }
        if (averagePower >= MIN_AVERAGE_POWER_THRESHOLD_MILLI_AMP) {
            // getUserProfiles is reached by reflection; a null result leaves an empty profile list
            // for refreshStats.
            Method getUserProfiles = ReflectUtils.reflectMethodEntry(UserManager.class.getName(), "getUserProfiles");
            Object o = ReflectUtils.reflectMethodInvoke(mUserManager, getUserProfiles);
            List<UserHandle> profiles = new ArrayList<UserHandle>();
            if (null != o) {
                profiles = (List<UserHandle>) o;
            }
            mStatsHelper.refreshStats(mStatsType, profiles);

            // 获得充一次电后电池消耗信息量
            int dischargeAmount = 0;
            if (null != stats) {
                dischargeAmount = stats.getDischargeAmount(mStatsType);
            }

            // 获取耗电情况信息集合
            List<BatterySipper> sippers = mStatsHelper.getUsageList();
            // A null usage list is treated as zero sippers.
            int numSippers = sippers == null ? 0 : sippers.size();

            for (int i = 0; i < numSippers; i++) {
                BatterySipper sipper = sippers.get(i);
                if (sipper != null) {
                    BatterySipperEx sipperEx = new BatterySipperEx(sipper);

                    // Every APP or hardware sipper is listed and added to its total here, before
                    // the threshold checks below.
                    if (isSoftSipper(sipperEx)) {
                        if (null != mSoftUsageList) {
                            mSoftUsageList.add(sipperEx);
                        }

                        mSoftTotalPower += sipperEx.value;
                    } else if (isHardSipper(sipperEx)) {
                        if (null != mHardUsageList) {
                            mHardUsageList.add(sipperEx);
                        }
                        mHardTotalPower += sipperEx.value;
                    } else {
                        LogUtils.d(TAG, "ingore:" + sipperEx.drainType + " uid:"
                                + sipperEx.getUid());
                    }

                    // 跳过耗电量低于阈值的数据
                    if (sipperEx.value * SECONDS_IN_HOUR < MIN_POWER_THRESHOLD_MILLI_AMP) {
                        continue;
                    }

                    // Share of the helper's total power times the discharge amount, rounded half
                    // up. For example, value 30 of total 200 with discharge 40 gives 6.0, which
                    // becomes 6.
                    double percentOfTotal = ((sipperEx.value / mStatsHelper
                            .getTotalPower()) * dischargeAmount);
                    int percentage = (int) (percentOfTotal + .5);
                    if (percentage < 1) {
                        continue;
                    }

                    // OVERCOUNTED passes only at two thirds or more of the max real power, a share
                    // of at least 10, and a non-"user" build. UNACCOUNTED needs half the max, a
                    // share of at least 5, and the same build check.
                    if (sipperEx.drainType == DrainType.OVERCOUNTED) {
                        // Heuristics for guessing what percentage(s) to give to
                        // os and if
                        // length of this round is too long
                        if (sipperEx.value < mStatsHelper.getMaxRealPower() * (2.0 / 3) ||
                                percentOfTotal < 10 || "user".equals(Build.TYPE)) {
                            continue;
                        }
                    } else if (sipperEx.drainType == DrainType.UNACCOUNTED) {
                        // Heuristic for percentage this round is too long
                        if (sipperEx.value < mStatsHelper.getMaxRealPower() / 2 ||
                                percentOfTotal < 5 || "user".equals(Build.TYPE)) {
                            continue;
                        }
                    }


                }

            }
            LogUtils.d(TAG, "num sippers:"
                    + numSippers
                    + "soft usage:"
                    + (mSoftUsageList == null ? "0" : mSoftUsageList
                    .size())
                    + "hard usage:"
                    + (mHardUsageList == null ? "0" : mHardUsageList
                    .size()));
        }
    }

    /**
     * Sets the display name and icon for the six hardware drain types; other types and null
     * entries are left alone, and a null list returns null.
     */
    private List<BatterySipperEx> getHardNameIcon(List<BatterySipperEx> sipperExs) {
        if (null == sipperExs) {
            return null;
        }
        for (BatterySipperEx sipperEx : sipperExs) {
            if (null != sipperEx) {
                switch (sipperEx.drainType) {
                    case IDLE:
                        sipperEx.name = ResourceUtils.getString(R.string.common_system_name_idle);
                        sipperEx.icon = R.drawable.ic_hard_cpu;
                        break;
                    case CELL:
                        sipperEx.name = ResourceUtils.getString(R.string.common_system_name_radio);
                        sipperEx.icon = R.drawable.ic_hard_radio;
                        break;
                    case PHONE:
                        sipperEx.name = ResourceUtils.getString(R.string.common_system_name_phone);
                        sipperEx.icon = R.drawable.ic_hard_phone;
                        break;
                    case WIFI:
                        sipperEx.name = ResourceUtils.getString(R.string.common_system_name_wifi);
                        sipperEx.icon = R.drawable.ic_hard_wifi;
                        break;
                    case BLUETOOTH:
                        sipperEx.name = ResourceUtils.getString(R.string.common_system_name_bluetooth);
                        sipperEx.icon = R.drawable.ic_hard_bluetooth;
                        break;
                    case SCREEN:
                        sipperEx.name = ResourceUtils.getString(R.string.common_system_name_screen);
                        sipperEx.icon = R.drawable.ic_hard_screen;
                        break;
                }

            }
        }
        return sipperExs;
    }

    /**
     * Only the APP drain type counts as an app entry.
     */
    private boolean isSoftSipper(BatterySipper sipper) {
        return (sipper != null && sipper.drainType == DrainType.APP);
    }

    /**
     * Matches exactly the six drain types that getHardNameIcon gives names and icons.
     */
    private boolean isHardSipper(BatterySipper sipper) {
        return (sipper != null &&
                (sipper.drainType == DrainType.IDLE
                        || sipper.drainType == DrainType.CELL
                        || sipper.drainType == DrainType.PHONE
                        || sipper.drainType == DrainType.WIFI
                        || sipper.drainType == DrainType.BLUETOOTH
                        || sipper.drainType == DrainType.SCREEN));
    }

    /**
     * Runs only with a positive total. A lone entry gets 100; otherwise each share is rounded to
     * two decimals, e.g. 1 of 3 gives 33.33.
     */
    private void calSoftPercent() {
        if (mSoftUsageList != null && Double.compare(mSoftTotalPower, 0) > 0) {
            if (mSoftUsageList.size() == 1) {
                mSoftUsageList.get(0).percent = 100;
            } else {
                for (BatterySipperEx sipper : mSoftUsageList) {
                    double percent = (sipper.value / mSoftTotalPower * 100);
                    sipper.percent = Math.round(percent * 100) / 100.0;
                }
            }
        }
    }

    /**
     * Same rule against the hardware total: a lone entry gets 100 and the rest are rounded to two
     * decimals.
     */
    private void calHardPercent() {
        if (mHardUsageList != null && Double.compare(mHardTotalPower, 0) > 0) {
            if (mHardUsageList.size() == 1) {
                mHardUsageList.get(0).percent = 100;
            } else {
                for (BatterySipperEx sipper : mHardUsageList) {
                    double percent = sipper.value / mHardTotalPower * 100;
                    sipper.percent = Math.round(percent * 100) / 100.0;
                }
            }

        }
    }
}
