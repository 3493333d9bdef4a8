/*
 * Shows a horizontal strip of equal-width labels for charging stages, one of which is highlighted
 * in an accent color. setDescs rebuilds the labels from resource ids or strings. setStage maps the
 * charge stage to a label index and recolors, so the labels are expected in fast, continuous, slow
 * order. Calling setStage before any labels exist changes nothing.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.battery.mgr.BatteryChargeManager;

public class ChargingDescView extends LinearLayout {

    /**
     * ARGB colors: the normal one is for unselected labels and the pressed one is for the current
     * stage.
     */
    private static final int TXT_COLOR_NORMAL = 0xff8e9fb4;
    private static final int TXT_COLOR_PRESSED = 0xff1e9dc6;

    private static final String TAG = "ChargingDescView";

    private TextView[] mDescViews;

    public ChargingDescView(Context context) {
        this(context, null);
    }

    public ChargingDescView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChargingDescView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {

    }

    /**
     * Resolves each id to its string and hands off to the string overload; a null array passes
     * null on.
     */
    public void setDescs(int[] descs) {
        String[] descStrs = null;
        if (descs != null) {
            descStrs = new String[descs.length];
            for (int i = 0; i < descs.length; i++) {
                descStrs[i] = getResources().getString(descs[i]);
            }
        }

        setDescs(descStrs);
    }

    public void setDescs(String[] descs) {
        // Each call replaces the earlier labels rather than adding to them.
        removeAllViews();
        if (descs != null) {
            mDescViews = new TextView[descs.length];

            // With the weight sum equal to the count and each label at weight 1 and zero width,
            // three labels each take a third of the row.
            setWeightSum(descs.length);
            for (int i = 0; i < descs.length; i++) {
                mDescViews[i] = new TextView(getContext());
                mDescViews[i].setGravity(Gravity.CENTER);
                mDescViews[i].setTextSize(10);
                mDescViews[i].setTextColor(TXT_COLOR_NORMAL);
                mDescViews[i].setText(descs[i]);

                LayoutParams descParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                descParams.weight = 1;

                addView(mDescViews[i], descParams);
            }
        }
    }

    public void setStage(BatteryChargeManager.ChargeStage stage) {
        // A stage not listed below keeps -1, which matches no index, so every label shows the
        // normal color; a null stage makes the enum switch throw.
        int position = -1;
        switch (stage) {
            case FAST:
                position = 0;
                break;
            case CONTINUOUS:
                position = 1;
                break;
            case SLOW:
                position = 2;
                break;
        }
        updateDescsSelection(position);
    }

    private void updateDescsSelection(int position) {
        LogUtils.d(TAG, "updateDescsSelection:" + position);
        if (mDescViews != null) {
            for (int i = 0; i < mDescViews.length; i++) {
                if (mDescViews[i] != null) {
                    // For example, CONTINUOUS gives position 1, so only the second label is
                    // highlighted; an index past the label count highlights none.
                    if (position == i) {
                        mDescViews[i].setTextColor(TXT_COLOR_PRESSED);
                    } else {
                        mDescViews[i].setTextColor(TXT_COLOR_NORMAL);
                    }
                }
            }
        }
    }
}
