/*
 * Shared contract: refreshState recomputes, then the getters return the app and hardware drain
 * lists.
 */
package com.nordaria.powermaster.battery.helper;

import com.nordaria.powermaster.battery.info.BatterySipperEx;

import java.util.List;

public interface IBatteryHelper {
    void refreshState();

    List<BatterySipperEx> getSoftUsageList();

    List<BatterySipperEx> getHardUsageList();
}
