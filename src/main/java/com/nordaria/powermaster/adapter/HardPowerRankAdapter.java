/*
 * Lists hardware battery consumers as rows, each with an icon, a name and a percentage, and turns
 * a tap on a row into opening the matching system screen. getView inflates a row or reuses a
 * recycled one, caching its child views in a ViewHolder kept as the view's tag. fillValues then
 * binds the sipper at that position and also stores it on the row view under list_item_data. The
 * single shared click listener reads the sipper back from that tag, because getItem gives nothing.
 * refreshData swaps the list reference and redraws.
 */
package com.nordaria.powermaster.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaria.lib.utils.MathUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.battery.info.BatterySipperEx;

import java.util.List;

public class HardPowerRankAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, so changes the caller makes to this list show on the next redraw.
     */
    private List<BatterySipperEx> mSippers;

    public HardPowerRankAdapter(Context ctx, List<BatterySipperEx> sippers) {
        mContext = ctx;
        mSippers = sippers;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any position.
        return mSippers == null ? 0 : mSippers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so the sipper behind a row can only be reached through
        // the list_item_data tag set in fillValues.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A recycled view is reused only when its tag is a ViewHolder; any other view is replaced
        // by a freshly inflated row.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_hard_power_rank, null);

            holder.item = convertView.findViewById(R.id.item);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.percent = (TextView) convertView.findViewById(R.id.tv_percent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillValues(position, holder);
        return convertView;
    }

    private void fillValues(int position, ViewHolder holder) {
        // For a position out of range or a null entry, the row is left as it was, so a recycled
        // view keeps the previous row's content and click tag.
        if (mSippers == null || position < 0 || position > mSippers.size() - 1 || mSippers.get(position) == null) {
            return;
        }

        holder.item.setOnClickListener(mHardDetailClick);
        holder.item.setTag(R.id.list_item_data, mSippers.get(position));

        // Icon values of zero or below count as no icon and fall back to the default drawable.
        if(mSippers.get(position).icon > 0) {
            holder.icon.setImageResource(mSippers.get(position).icon);
        } else {
            holder.icon.setImageResource(R.drawable.ic_default_app);
        }
        holder.name.setText(mSippers.get(position).name);
        // The 2 sets the number of decimals passed to MathUtils.getDecimalFormat, and a percent
        // sign is appended to its result.
        holder.percent.setText(MathUtils.getDecimalFormat(mSippers.get(position).percent, 2) + "%");
    }

    private static class ViewHolder {
        View item;
        ImageView icon;
        TextView name;
        TextView percent;
    }

    public void refreshData(List<BatterySipperEx> sippers) {
        mSippers = sippers;
        notifyDataSetChanged();
    }

    /**
     * Shared by every row. Only the PHONE, SCREEN, WIFI and BLUETOOTH drain types open a screen;
     * any other type, or a tag that is not a BatterySipperEx, makes the tap do nothing.
     */
    private View.OnClickListener mHardDetailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag(R.id.list_item_data);
            if(obj instanceof BatterySipperEx) {
                switch (((BatterySipperEx) obj).drainType) {
                    case PHONE:
                        Intent phone = new Intent(Intent.ACTION_CALL_BUTTON);
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
                        if(!(mContext instanceof Activity)) {
                            phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // Any exception from startActivity is swallowed, for example when no
                        // activity handles the action, so the tap simply has no effect.
                        try {
                            mContext.startActivity(phone);
                        } catch (Exception e) {
                        }
                        break;

                    case SCREEN:
                        Intent screen = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                        if(!(mContext instanceof Activity)) {
                            screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        try {
                            mContext.startActivity(screen);
                        } catch (Exception e) {
                        }
                        break;

                    case WIFI:
                        Intent wifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        if(!(mContext instanceof Activity)) {
                            wifi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        try {
                            mContext.startActivity(wifi);
                        } catch (Exception e) {
                        }
                        break;

                    case BLUETOOTH:
                        Intent bluetooth = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        if(!(mContext instanceof Activity)) {
                            bluetooth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        try {
                            mContext.startActivity(bluetooth);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        }
    };
}
