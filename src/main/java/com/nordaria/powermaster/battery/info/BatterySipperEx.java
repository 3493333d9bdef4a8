/*
 * Extends the platform BatterySipper so an entry can carry its own uid, package name, icon and
 * name beside the parent's usage figures. An entry is either built from a drain type and values,
 * or copied field by field from an existing sipper. getUid and getPackages then fall back to these
 * local values whenever the parent's result is empty or not positive.
 */
package com.nordaria.powermaster.battery.info;

import android.os.BatteryStats;
import android.text.TextUtils;

import com.android.internal.os.BatterySipper;

public class BatterySipperEx extends BatterySipper {
    public int uid;
    public String packageName;
    public int icon;
    public String name;

    public BatterySipperEx() {
        super();
    }

    /**
     * The local uid stays 0 here, so the getUid fallback can only yield 0 for entries built this
     * way.
     */
    public BatterySipperEx(BatterySipper.DrainType drainType, BatteryStats.Uid uid, double[] value) {
        super(drainType, uid, value);
    }

    /**
     * Passes no Uid object to the parent and keeps the numeric uid locally, where getUid picks it
     * up as a fallback.
     */
    public BatterySipperEx(BatterySipper.DrainType drainType, int uid, double[] value) {
        super(drainType, null, value);
        this.uid = uid;
    }

    /**
     * Copies each listed parent field by assignment, so arrays and collection fields such as
     * values and mPackages are shared with the source rather than duplicated. A null source leaves
     * every field at its default.
     */
    public BatterySipperEx(BatterySipper powerItem) {
        if(powerItem != null) {
            this.userId = powerItem.userId;
            this.uidObj = powerItem.uidObj;
            // getUid is dispatched on the source's runtime type, so copying from another
            // BatterySipperEx already includes that object's own fallback.
            this.uid = powerItem.getUid();
            this.value = powerItem.value;
            this.values = powerItem.values;
            this.drainType = powerItem.drainType;
            this.usageTime = powerItem.usageTime;
            this.cpuTime = powerItem.cpuTime;
            this.gpsTime = powerItem.gpsTime;
            this.wifiRunningTime = powerItem.wifiRunningTime;
            this.cpuFgTime = powerItem.cpuFgTime;
            this.wakeLockTime = powerItem.wakeLockTime;
            this.mobileRxPackets = powerItem.mobileRxPackets;
            this.mobileTxPackets = powerItem.mobileTxPackets;
            this.mobileActive = powerItem.mobileActive;
            this.mobileActiveCount = powerItem.mobileActiveCount;
            this.mobilemspp = powerItem.mobilemspp;
            this.wifiRxPackets = powerItem.wifiRxPackets;
            this.wifiTxPackets = powerItem.wifiTxPackets;
            this.mobileRxBytes = powerItem.mobileRxBytes;
            this.mobileTxBytes = powerItem.mobileTxBytes;
            this.wifiRxBytes = powerItem.wifiRxBytes;
            this.wifiTxBytes = powerItem.wifiTxBytes;
            this.percent = powerItem.percent;
            this.noCoveragePercent = powerItem.noCoveragePercent;
            this.mPackages = powerItem.mPackages;
            this.packageWithHighestDrain = powerItem.packageWithHighestDrain;
        }
    }

    @Override
    public int getUid() {
        int result = super.getUid();
        // The local uid is used only when the parent reports zero or less; a positive parent uid
        // is returned unchanged.
        if(result <= 0)
            result = uid;

        return result;
    }

    @Override
    public String[] getPackages() {
        String[] result = super.getPackages();
        // Returns the parent's array when it has entries, otherwise a one-element array holding
        // packageName, and null when packageName is empty too.
        if(result == null || result.length <= 0) {
            if(!TextUtils.isEmpty(packageName))
                result = new String[]{packageName};
            else
                result = null;
        }

        return result;
    }
}
