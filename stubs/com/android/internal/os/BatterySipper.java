// Stand-in for the hidden Android 5.0 framework class com.android.internal.os.BatterySipper,
// which android-all 15 lacks: the fields, constructors and getters the app's battery code uses.
// The no-argument constructor is not in the framework class; BatterySipperEx needs it.
package com.android.internal.os;

import android.os.BatteryStats.Uid;

public class BatterySipper {
    public int userId;
    public Uid uidObj;
    public double value;
    public double[] values;
    public DrainType drainType;
    public long usageTime;
    public long cpuTime;
    public long gpsTime;
    public long wifiRunningTime;
    public long cpuFgTime;
    public long wakeLockTime;
    public long mobileRxPackets;
    public long mobileTxPackets;
    public long mobileActive;
    public int mobileActiveCount;
    public double mobilemspp;
    public long wifiRxPackets;
    public long wifiTxPackets;
    public long mobileRxBytes;
    public long mobileTxBytes;
    public long wifiRxBytes;
    public long wifiTxBytes;
    public double percent;
    public double noCoveragePercent;
    public String[] mPackages;
    public String packageWithHighestDrain;

    public enum DrainType {
        IDLE,
        CELL,
        PHONE,
        WIFI,
        BLUETOOTH,
        SCREEN,
        APP,
        UNACCOUNTED,
        OVERCOUNTED
    }

    public BatterySipper() {
    }

    public BatterySipper(DrainType drainType, Uid uid, double[] values) {
        this.values = values;
        if (values != null) {
            value = values[0];
        }
        this.drainType = drainType;
        uidObj = uid;
    }

    public int getUid() {
        return uidObj == null ? 0 : uidObj.getUid();
    }

    public String[] getPackages() {
        return mPackages;
    }
}
