/*
 * Lists power modes with a title, a description and a checkbox image. The checkbox image shows as
 * selected only for the mode whose id equals mSelectedId. Each row's edit icon opens
 * ModeDetailActivity for that mode, passing the mode itself and an action type: edit for user
 * modes, view for all others. refreshData and setSelectedId each replace state and call
 * notifyDataSetChanged, so every visible row rebinds with the new list or selection.
 */
package com.nordaria.powermaster.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.activity.ModeDetailActivity;
import com.nordaria.powermaster.battery.info.PowerMode;

import java.util.List;

public class ModeAdapter extends BaseAdapter {

    private static final String TAG = "ModeAdapter";
    private Context mContext;
    private List<PowerMode> mModes;
    /**
     * Compared with each mode's getId in getView; an id that matches no mode leaves every checkbox
     * unselected.
     */
    private int mSelectedId;

    public ModeAdapter(Context ctx, List<PowerMode> modes, int selectedId) {
        mContext = ctx;
        mModes = modes;
        mSelectedId = selectedId;
    }

    @Override
    public int getCount() {
        return mModes == null ? 0 : mModes.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getView, this checks bounds and returns null for a null list or an out-of-range
        // position.
        return mModes == null || position < 0 || position >= mModes.size() ? null : mModes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A recycled view is reused only if its tag is a ViewHolder; otherwise a new row is
        // inflated.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_mode, null);

            holder.checkbox = (ImageView) convertView.findViewById(R.id.iv_mode_checkbox);
            holder.title = (TextView) convertView.findViewById(R.id.tv_mode_title);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_mode_desc);
            holder.edit = (ImageView) convertView.findViewById(R.id.iv_mode_edit);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the list directly; getView is only called for positions below getCount, so the
        // list is non-null here. A null entry keeps the recycled row's old texts and checkbox,
        // while the edit tag becomes null.
        PowerMode mode = mModes.get(position);

        if (mode != null) {
            holder.title.setText(mode.getName());
            holder.desc.setText(mode.getDesc());
            // Both branches set the selected state explicitly, so a recycled row never keeps the
            // mark of the mode it showed before.
            if(mode.getId() == mSelectedId) {
                holder.checkbox.setSelected(true);
            } else {
                holder.checkbox.setSelected(false);
            }
        }
        // The mode is read back from the tag at click time. A new listener is attached on every
        // bind, and with a null mode the click does nothing.
        holder.edit.setTag(R.id.list_item_pos, position);
        holder.edit.setTag(R.id.list_item_data, mode);
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PowerMode mode = (PowerMode) v.getTag(R.id.list_item_data);
                if (mode != null) {
                    Intent intent = new Intent(mContext, ModeDetailActivity.class);
                    // user modes open editable, the others read-only
                    if (mode.getModeType() == PowerMode.ModeType.USER) {
                        intent.putExtra(ModeDetailActivity.KEY_ACTION_TYPE, ModeDetailActivity.ACTION_TYPE_EDIT);
                    } else {
                        intent.putExtra(ModeDetailActivity.KEY_ACTION_TYPE, ModeDetailActivity.ACTION_TYPE_VIEW);
                    }
                    // This putExtra overload needs PowerMode to be Serializable or Parcelable.
                    intent.putExtra(ModeDetailActivity.KEY_MODE_DETAIL, mode);
                    // A non-Activity context must add FLAG_ACTIVITY_NEW_TASK to start an activity.
                    if (!(mContext instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    mContext.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        ImageView checkbox;
        TextView title;
        TextView desc;
        ImageView edit;
    }

    public void refreshData(List<PowerMode> modes) {
        mModes = modes;
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows so the checkbox mark moves to the mode with the new id.
     */
    public void setSelectedId(int selectedId) {
        LogUtils.d(TAG, "setSelectedId:" + selectedId);

        mSelectedId = selectedId;
        notifyDataSetChanged();
    }
}
