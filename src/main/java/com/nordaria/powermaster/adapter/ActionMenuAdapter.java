package com.nordaria.powermaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaria.powermaster.R;
import com.nordaria.powermaster.component.actionbar.ActionMenuInfo;

import java.util.List;

/**
 * 标题栏更多菜单的适配器
 */
public class ActionMenuAdapter extends BaseAdapter {
	/**
	 * One row per menu item: its icon and its title string. ActionMenuView asks for every row with
	 * no view to reuse and tags the row with its index itself.
	 */
	private Context mContext;
	private List<ActionMenuInfo> mMenuInfos;

	public ActionMenuAdapter(Context context, List<ActionMenuInfo> menuInfos) {
		mContext = context;
		mMenuInfos = menuInfos;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return mMenuInfos == null ? 0 : mMenuInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry nothing, so callers must read mMenuInfos by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A convertView whose tag is anything other than a ViewHolder is not reused; a fresh row
		// is inflated instead.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			holder = new ViewHolder();
			// With a null parent, the layout params on the row's root in XML are dropped and the
			// list supplies its own.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.action_more_menu_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_action_menu_item_icon);
			holder.title = (TextView)convertView.findViewById(R.id.tv_action_menu_item_title);
			convertView.setTag(holder);
		}

		fillValues(position, holder);

		return convertView;
	}

	private void fillValues(int position, ViewHolder holder) {
		// Out of range positions and null entries leave the row empty.
		if (mMenuInfos == null ||
				position < 0 ||
				position > mMenuInfos.size() - 1 ||
				mMenuInfos.get(position) == null) {
			return;
		}

		holder.icon.setImageResource(mMenuInfos.get(position).getIconResId());
		// getTagResId is used as the string resource id of the title.
		holder.title.setText(mMenuInfos.get(position).getTagResId());
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
