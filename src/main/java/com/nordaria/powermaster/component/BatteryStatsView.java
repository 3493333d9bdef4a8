/*
 * Shows three battery readings side by side in equal-width cells: charge percent, temperature and
 * voltage. Each cell is inflated from one item layout and filled with a label and a formatted
 * value. Values come from the cached stats at construction and on resume, and from battery-changed
 * events in between. The view subscribes to those events in onResume and unsubscribes in onPause,
 * so the host must forward these calls for live updates and to drop the registration.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaria.lib.event.EventConsumer;
import com.nordaria.lib.event.EventController;
import com.nordaria.lib.event.EventType;
import com.nordaria.lib.listener.ImitateAction;
import com.nordaria.lib.utils.BatteryUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.battery.info.BatteryInfo;
import com.nordaria.powermaster.data.CacheData;

public class BatteryStatsView extends LinearLayout implements ImitateAction,
        EventConsumer {

    private static final int VIEW_INDEX_POWER = 0;
    private static final int VIEW_INDEX_TEMPERATURE = 1;
    private static final int VIEW_INDEX_VOLTAGE = 2;

    /**
     * Label resources follow the same order as the VIEW_INDEX constants and mHolders, so index i
     * labels cell i.
     */
    private final int[] mTagIds = new int[] { R.string.battery_stats_tag_power,
            R.string.battery_stats_tag_temperature,
            R.string.battery_stats_tag_voltage };

    /**
     * Its length of 3 drives the cell loop in initViews and must match mTagIds.
     */
    private ViewHolder[] mHolders = new ViewHolder[3];

    public BatteryStatsView(Context context) {
        this(context, null);
    }

    public BatteryStatsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryStatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        for (int i = 0; i < mHolders.length; i++) {
            mHolders[i] = new ViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.battery_stats_item, null));
            mHolders[i].tag.setText(mTagIds[i]);
            // Zero width with weight 1 splits the row equally, so each of the three cells takes a
            // third.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            addView(mHolders[i].anchor, params);
        }

        // Shows cached values at once instead of blank cells until the first event.
        updateBatteryStats(CacheData.batteryStats);
    }

    private void updateBatteryStats(BatteryInfo stats) {
        // A null stats, from an empty cache or an event without a payload, leaves the previous
        // texts in place.
        if (stats != null) {
            mHolders[VIEW_INDEX_POWER].value
                    .setText(BatteryUtils.getPowerPercentFormat(stats) + "%");
            mHolders[VIEW_INDEX_TEMPERATURE].value
                    .setText(BatteryUtils.getTemperature(stats) + "°C");
            mHolders[VIEW_INDEX_VOLTAGE].value
                    .setText(BatteryUtils.getVoltageFormat(stats) + "V");
        }
    }

    private static class ViewHolder {
        public View anchor;
        public TextView tag;
        public TextView value;

        public ViewHolder(View anchor) {
            super();
            this.anchor = anchor;
            this.tag = (TextView) anchor
                    .findViewById(R.id.tv_battery_stats_tag);
            this.value = (TextView) anchor
                    .findViewById(R.id.tv_battery_stats_value);
        }

    }

    @Override
    public void onResume() {
        // Refreshes from the cache because events sent while paused were not received.
        EventController.get().addEventConsumer(EventType.UI_EVENT_BATTERY_CHANGED, this);
        updateBatteryStats(CacheData.batteryStats);
    }

    @Override
    public void onPause() {
        EventController.get().removeEventConsumer(EventType.UI_EVENT_BATTERY_CHANGED, this);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {
            case EventType.UI_EVENT_BATTERY_CHANGED:
                // The event payload is cast to BatteryInfo; a payload of any other type fails the
                // cast.
                final BatteryInfo stats = (BatteryInfo) msg.obj;
                updateBatteryStats(stats);
                break;
            default:
                break;
        }
    }

}
