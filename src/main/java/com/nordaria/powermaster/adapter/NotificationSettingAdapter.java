/*
 * Backs an expandable list of notification settings grouped by integer key. The group count comes
 * from the map's size, and children are read using the group position as the map key, so the map
 * is expected to use keys 0 to n-1. A missing key gives zero children. Group headers are plain
 * TextViews built in code and reused when convertView is one; child rows come from each
 * SettingItem's own getView, and no row is selectable.
 */
package com.nordaria.powermaster.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.info.SettingItem;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: NotificationSettingAdapter
 * @Description: NotificationSettingAdapter类介绍，通知栏设置列表数据适配器
 */
public class NotificationSettingAdapter extends BaseExpandableListAdapter {
	
	private Context mContext;
	
	/** 通知栏手机加速节点 */
	public static final int NOTIFICATION_GROUP_PHONE_BOOST = 0;
	
	/** 通知栏设置项 */
	private Map<Integer, List<SettingItem>> mSettingMap;
	
	public NotificationSettingAdapter(Context context,
			Map<Integer, List<SettingItem>> settingMap) {
		mContext = context;
		mSettingMap = settingMap;
	}

	@Override
	public int getGroupCount() {
		return mSettingMap != null ? mSettingMap.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The list is looked up by group position as a key; a map with keys 0 and 2 has a group
		// count of 2, but group 1 reports 0 children and key 2 is never reached.
		return (mSettingMap != null && mSettingMap.get(groupPosition) != null) ? 
				mSettingMap.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView groupView = null;
		// Any TextView passed in is reused; otherwise a full-width, 35dp-high header with 10dp
		// side padding and 14sp gray text is built.
		if (convertView instanceof TextView) {
			groupView = (TextView) convertView;
		} else {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(35));
			groupView = new TextView(mContext);
			groupView.setGravity(Gravity.CENTER_VERTICAL);
			groupView.setPadding(ViewUtils.dp2px(10), 0, ViewUtils.dp2px(10), 0);
			groupView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			groupView.setTextColor(mContext.getResources().getColorStateList(
					R.color.common_txt_gray_color));
			groupView.setBackgroundResource(R.color.common_light_gray);
			groupView.setLayoutParams(params);
		}
		
		// Only group 0 gets a title; any other group keeps the text of the reused header it was
		// given, or none if the header is new.
		switch (groupPosition) {
		case NOTIFICATION_GROUP_PHONE_BOOST:
			groupView.setText(R.string.notification_setting_phone_boost);
			break;
		}
		
		return groupView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// The bounds checks match getChildrenCount; null is handed back to the list when a group
		// or item is missing.
		if (mSettingMap == null || groupPosition < 0 || groupPosition >= mSettingMap.size()) {
			return null;
		}
		List<SettingItem> childDatas = mSettingMap.get(groupPosition);
		if (childDatas == null || childPosition < 0 || childPosition >= childDatas.size() ||
				childDatas.get(childPosition) == null) {
			return null;
		}
		
		// The SettingItem owns its row view and its reuse; the child index is passed as its
		// position.
		return childDatas.get(childPosition).getView(childPosition, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
