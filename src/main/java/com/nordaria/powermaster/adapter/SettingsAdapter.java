/*
 * A list adapter whose rows come from each SettingItem's own getView, sized from the list given to
 * the constructor. recycle passes the call on to every non-null item.
 */
package com.nordaria.powermaster.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordaria.powermaster.info.SettingItem;

import java.util.List;

/**
 * @ClassName: SettingsAdapter
 * @Description: SettingsAdapter类介绍，设置列表数据适配器
 */
public class SettingsAdapter extends BaseAdapter {
	private List<SettingItem> mSettingItems;

	public SettingsAdapter(List<SettingItem> settingItem) {
		mSettingItems = settingItem;
	}

	@Override
	public int getCount() {

		return mSettingItems == null ? 0 : mSettingItems.size();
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

		// Row building is left entirely to the item, and the position is passed on unchanged.
		return mSettingItems.get(position).getView(position, convertView,
				parent);
	}

	public void recycle() {
		if (mSettingItems != null) {
			// Null entries are skipped, so a sparse list can still be recycled.
			for(int i = 0; i < mSettingItems.size(); ++i) {
				if (mSettingItems.get(i) != null)
					mSettingItems.get(i).recycle();
			}
		}
	}
}
