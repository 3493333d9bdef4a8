/*
 * Keeps device on/off flags in one int bitmask on a lazily created shared instance, one bit per
 * STATUS_TYPE ordinal, with SCREEN_ON at bit 0.
 */
package com.nordaria.powermaster.mgr;

public class DeviceStatusManager
{

    public enum STATUS_TYPE
    {
        SCREEN_ON,
    }

    private static DeviceStatusManager _instance;
    private int mFlag = 0;

    public static synchronized DeviceStatusManager get()
    {
        if (_instance == null)
        {
            _instance = new DeviceStatusManager();
        }
        return _instance;
    }

    public void setStatus(STATUS_TYPE type, boolean enable)
    {
        if (enable)
        {
            // Example: SCREEN_ON has ordinal 0, so its mask is 1. Enabling turns mFlag 0 into 1,
            // and disabling clears only that bit.
            mFlag |= (1 << type.ordinal());
        }
        else
        {
            mFlag &= ~(1 << type.ordinal());
        }
    }

    public boolean getStatus(STATUS_TYPE type)
    {
        // Ordinals must stay at 30 or below. Bit 31 is the sign bit, and a negative masked value
        // would read as false.
        return (mFlag & (1 << type.ordinal())) > 0;
    }
}
