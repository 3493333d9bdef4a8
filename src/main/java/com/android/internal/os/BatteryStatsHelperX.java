package com.android.internal.os;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AggregateBatteryConsumer;
import android.os.BatteryConsumer;
import android.os.BatteryStats;
import android.os.BatteryUsageStats;
import android.os.BatteryUsageStatsQuery;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UidBatteryConsumer;
import android.os.UserHandle;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatterySipper.DrainType;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.battery.info.BatterySipperEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 电池用量帮助类：从batterystats服务读取BatteryUsageStats，转换为BatterySipper列表
 */
public class BatteryStatsHelperX {
    private static final String TAG = "BatteryStatsHelperX";

    private Context mContext;
    private PowerProfile mPowerProfile;
    private List<BatterySipper> mUsageList = new ArrayList<BatterySipper>();
    private double mTotalPower;
    private double mMaxRealPower;

    /**
     * The broadcast flag is part of the platform helper's signature; usage comes from the
     * batterystats service, so nothing here needs the battery broadcast.
     */
    public BatteryStatsHelperX(Context context, boolean collectBatteryBroadcast) {
        mContext = context;
        mPowerProfile = new PowerProfile(context);
    }

    public PowerProfile getPowerProfile() {
        return mPowerProfile;
    }

    /**
     * The service no longer hands out a BatteryStats object (IBatteryStats has no getStatistics),
     * so there is none; callers then count no discharge amount.
     */
    public BatteryStats getStats() {
        return null;
    }

    /**
     * Replaces the usage list with one APP entry per uid and one entry per hardware component
     * of the device. The service is looked up on each call; when it is absent or gives nothing the list stays
     * empty. Only stats since the last charge are served, so statsType is not passed on.
     */
    public void refreshStats(int statsType, List<UserHandle> asUsers) {
        // The list and totals are reset before the service is asked, so any early return below
        // leaves an empty list and zero totals, never the previous refresh.
        mUsageList.clear();
        mTotalPower = 0;
        mMaxRealPower = 0;

        BatteryUsageStatsQuery.Builder query = new BatteryUsageStatsQuery.Builder();
        for (UserHandle user : asUsers) {
            query.addUser(user);
        }
        IBatteryStats batteryInfo = IBatteryStats.Stub.asInterface(
                ServiceManager.getService(BatteryStats.SERVICE_NAME));
        if (batteryInfo == null) {
            LogUtils.d(TAG, "no battery stats service");
            return;
        }
        List<BatteryUsageStats> result = null;
        try {
            // Only one query is sent, so result.get(0) is its answer. A RemoteException leaves
            // result null and the refresh ends with an empty list.
            result = batteryInfo.getBatteryUsageStats(Collections.singletonList(query.build()));
        } catch (RemoteException e) {
            LogUtils.e(TAG, "RemoteException : " + e);
        }
        if (result == null || result.isEmpty() || result.get(0) == null) {
            LogUtils.d(TAG, "no battery usage stats");
            return;
        }

        BatteryUsageStats usageStats = result.get(0);
        PackageManager pm = mContext.getPackageManager();
        for (UidBatteryConsumer consumer : usageStats.getUidBatteryConsumers()) {
            double power = consumer.getConsumedPower();
            // Add the app if it consumes power, or if it is the system uid.
            if (power != 0 || consumer.getUid() == 0) {
                // BatteryStats.Uid can't be built here, so the sipper carries the plain uid.
                BatterySipperEx app = new BatterySipperEx(DrainType.APP, consumer.getUid(),
                        new double[]{power});
                // getPackagesForUid returns null for a uid with no packages, so mPackages may be
                // null.
                app.mPackages = pm.getPackagesForUid(consumer.getUid());
                addEntry(app);
            }
        }

        // Hardware entries follow the app entries, in the fixed order screen, idle, cell, phone,
        // wifi, bluetooth. Their power adds to the same totals.
        AggregateBatteryConsumer device = usageStats.getAggregateBatteryConsumer(
                BatteryUsageStats.AGGREGATE_BATTERY_CONSUMER_SCOPE_DEVICE);
        addHardEntry(DrainType.SCREEN, device.getConsumedPower(BatteryConsumer.POWER_COMPONENT_SCREEN));
        addHardEntry(DrainType.IDLE, device.getConsumedPower(BatteryConsumer.POWER_COMPONENT_IDLE));
        addHardEntry(DrainType.CELL, device.getConsumedPower(BatteryConsumer.POWER_COMPONENT_MOBILE_RADIO));
        addHardEntry(DrainType.PHONE, device.getConsumedPower(BatteryConsumer.POWER_COMPONENT_PHONE));
        addHardEntry(DrainType.WIFI, device.getConsumedPower(BatteryConsumer.POWER_COMPONENT_WIFI));
        addHardEntry(DrainType.BLUETOOTH, device.getConsumedPower(BatteryConsumer.POWER_COMPONENT_BLUETOOTH));

        // Closed only after every value has been read from usageStats.
        try {
            usageStats.close();
        } catch (IOException e) {
            LogUtils.e(TAG, "IOException : " + e);
        }
        LogUtils.d(TAG, "usage list:" + mUsageList.size() + " total power:" + mTotalPower);
    }

    /**
     * Components that drew nothing get no entry.
     */
    private void addHardEntry(DrainType drainType, double power) {
        if (power != 0) {
            addEntry(new BatterySipper(drainType, null, new double[]{power}));
        }
    }

    private void addEntry(BatterySipper sipper) {
        mUsageList.add(sipper);
        // Totals add up as entries arrive: values 3.0, 5.0 and 2.0 give a total of 10.0 and a max
        // of 5.0.
        mTotalPower += sipper.value;
        // The max starts at 0, so it never drops below 0 even if every value were negative.
        if (sipper.value > mMaxRealPower) {
            mMaxRealPower = sipper.value;
        }
    }

    public List<BatterySipper> getUsageList() {
        // This is the live list, not a copy; the next refreshStats clears it.
        return mUsageList;
    }

    public double getTotalPower() {
        return mTotalPower;
    }

    public double getMaxRealPower() {
        return mMaxRealPower;
    }
}
