// Stand-in for the device's battery statistics: the system "batterystats" service
// (IBatteryStats.getBatteryUsageStats), which on a phone reports each app's power and the
// device's power by component. On the host the service answers null. This one answers with
// the figures it was given, and loads a power profile that has screen.full (the host's default
// profile has none). It uses no Robolectric class; the caller registers it, e.g.
// ShadowServiceManager.addBinderService(BatteryStats.SERVICE_NAME, IBatteryStats.class, standIn).
package com.nordaria.powermaster.stub;

import android.content.Context;
import android.os.BatteryConsumer;
import android.os.BatteryUsageStats;
import android.os.BatteryUsageStatsQuery;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.PowerProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceBatteryStats extends IBatteryStats.Default {
    private final Map<Integer, Double> mUidPower = new LinkedHashMap<Integer, Double>();
    private final Map<Integer, Double> mDevicePower = new LinkedHashMap<Integer, Double>();

    /**
     * Power in mAh drawn by an app's uid (reported as its CPU power).
     */
    public DeviceBatteryStats putUidPower(int uid, double powerMah) {
        mUidPower.put(uid, powerMah);
        return this;
    }

    /**
     * Power in mAh drawn by the device for one component, a BatteryConsumer.POWER_COMPONENT_*
     * (SCREEN, IDLE, WIFI, BLUETOOTH, MOBILE_RADIO, PHONE...).
     */
    public DeviceBatteryStats putDevicePower(int component, double powerMah) {
        mDevicePower.put(component, powerMah);
        return this;
    }

    /**
     * One fresh BatteryUsageStats per query: a built one can't be read once closed.
     */
    @Override
    public List<BatteryUsageStats> getBatteryUsageStats(List<BatteryUsageStatsQuery> queries) {
        List<BatteryUsageStats> result = new ArrayList<BatteryUsageStats>();
        // Only the number of queries is used; each result ignores its query's settings, while the
        // framework service builds each to its query.
        for (int i = 0; i < queries.size(); i++) {
            BatteryUsageStats.Builder builder = new BatteryUsageStats.Builder(new String[0]);
            for (Map.Entry<Integer, Double> uid : mUidPower.entrySet()) {
                builder.getOrCreateUidBatteryConsumerBuilder(uid.getKey())
                        .setConsumedPower(BatteryConsumer.POWER_COMPONENT_CPU, uid.getValue());
            }
            for (Map.Entry<Integer, Double> component : mDevicePower.entrySet()) {
                builder.getAggregateBatteryConsumerBuilder(
                        BatteryUsageStats.AGGREGATE_BATTERY_CONSUMER_SCOPE_DEVICE)
                        .setConsumedPower(component.getKey(), component.getValue());
            }
            result.add(builder.build());
        }
        return result;
    }

    /**
     * Loads the framework's power_profile_test (screen.full 800) into PowerProfile; its values
     * are static, so every PowerProfile in the process reads them, made before or after.
     */
    public static void loadTestPowerProfile(Context context) {
        new PowerProfile().initForTesting(
                context.getResources().getXml(com.android.internal.R.xml.power_profile_test));
    }
}
