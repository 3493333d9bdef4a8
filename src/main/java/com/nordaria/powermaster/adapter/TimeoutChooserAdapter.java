/*
 * Lists screen-timeout choices given in milliseconds and marks one as selected with a checkbox
 * image. The selection is kept as an index, either set directly or derived from a value, and each
 * change triggers a redraw.
 */
package com.nordaria.powermaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.powermaster.R;

/**
 * 屏幕超时时间选择Dialog的ListView适配器
 */
public class TimeoutChooserAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * setSelectedValue assumes ascending order; Integer.MAX_VALUE stands for the never option.
	 */
	private int[] mTimesInMillis;
	private int mSelectedIndex;
	
	public TimeoutChooserAdapter(Context context, int[] timesInMillis) {
		mContext = context;
		mTimesInMillis = timesInMillis;
	}
	
	@Override
	public int getCount() {
		return mTimesInMillis == null ? 0 : mTimesInMillis.length;
	}

	public void setSelectedIndex(int selectedIndex) {
		mSelectedIndex = selectedIndex;
		notifyDataSetChanged();
	}
	
	/**
	 * Picks the exact match or the last entry below the value. With {15000, 30000, 60000}: 30000
	 * gives 1, 45000 gives 1, and 10000 gives -1, which is then clamped to 0; 90000 triggers no
	 * break, so the previous index is kept.
	 */
	public void setSelectedValue(long value) {
		if (mTimesInMillis != null) {
			for (int i = 0; i < mTimesInMillis.length; ++i) {
				if (mTimesInMillis[i] == value) {
					mSelectedIndex = i;
					break;
				} else if (mTimesInMillis[i] > value) {
					mSelectedIndex = i - 1;
					break;
				}
			}
			if (mSelectedIndex < 0) {
				mSelectedIndex = 0;
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_screen_timeout_list_item_chooser, null);
			holder.name = (TextView)convertView.findViewById(R.id.tv_dialog_screen_timeout_chooser_list_item_title);
			holder.checkbox = (ImageView)convertView.findViewById(R.id.iv_dialog_screen_timeout_chooser_list_item_checkbox);
			convertView.setTag(holder);
		}
		
		// Integer.MAX_VALUE is shown as the never text instead of a formatted duration.
		if (mTimesInMillis[position] == Integer.MAX_VALUE) {
			holder.name.setText(R.string.mode_detail_screen_timeout_never);
		} else {
			holder.name.setText(TimeUtils.getSimpleTimeFormat(mTimesInMillis[position]));
		}
		
		holder.checkbox.setSelected(mSelectedIndex == position);
		
		return convertView;
	}
	
	/**
	 * Returns -1 for a null array or an out-of-range position, so callers can tell it apart from a
	 * real timeout.
	 */
	public int getSelectedValue(int position) {
		if (mTimesInMillis != null && position >= 0 && position <= mTimesInMillis.length - 1) {
			return mTimesInMillis[position];
		} else {
			return -1;
		}
	}

	private static class ViewHolder {
		TextView name;
		ImageView checkbox;
	}

}
