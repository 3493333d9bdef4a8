/*
 * Orders battery sippers by their percent field: ascending for POSITIVE, the default, and
 * descending for any other type, including null. If either argument is null, the pair compares as
 * equal.
 */
package com.nordaria.powermaster.battery.info;

import com.android.internal.os.BatterySipper;

import java.util.Comparator;

/**
 * 电池使用比例比较器
 */
@Deprecated
public class PercentComparator implements Comparator<BatterySipper> {
    public enum SORT_TYPE {
        POSITIVE,
        INVERSE
    }

    private SORT_TYPE mType;

    public PercentComparator() {
        this.mType = SORT_TYPE.POSITIVE;
    }

    public PercentComparator(SORT_TYPE type) {
        this.mType = type;
    }

    @Override
    public int compare(BatterySipper lhs, BatterySipper rhs) {
        int result = 0;

        if(lhs != null && rhs != null) {
            if(mType == SORT_TYPE.POSITIVE)
                result = Double.compare(lhs.percent, rhs.percent);
            else
                result = -Double.compare(lhs.percent, rhs.percent);
        }

        return result;
    }
}
