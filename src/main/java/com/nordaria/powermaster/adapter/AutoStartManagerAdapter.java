/*
 * Binds a list of LocalApkInfo to rows showing an icon, a name and a switch, reusing rows through
 * a ViewHolder kept in the view tag. The switch state is asked of AutoStartManager on every bind.
 * The listener stored by setOnItemSwitchListener is attached to every switch.
 */
package com.nordaria.powermaster.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.utils.PackageUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.mgr.AutoStartManager;

import java.util.List;

/**
 * 自启动管理的ListView适配器
 */
public class AutoStartManagerAdapter extends BaseAdapter {
	/**
	 * Adapter listing the apps that may start at boot, each with a switch showing whether its boot
	 * components are enabled. The switch only reports the click; the activity's listener does the
	 * root work.
	 */
	private Context mContext;
	private List<LocalApkInfo> mLocalApps;
	/**
	 * A row takes the listener held when it is bound, so rows bound before setOnItemSwitchListener
	 * only pick it up when they are bound again.
	 */
	private XSwitchButton.OnSwitchButtonListener mListener;

	public AutoStartManagerAdapter(Context context, List<LocalApkInfo> apps){
		mContext = context;
		// The list is kept by reference, so a caller that changes it must call
		// notifyDataSetChanged for the rows to follow.
		mLocalApps = apps;
	}

	public void setOnItemSwitchListener(XSwitchButton.OnSwitchButtonListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mLocalApps == null ? 0 : mLocalApps.size();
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
		// A recycled view whose tag is not a ViewHolder is not reused; a new row is inflated
		// instead.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_auto_start, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.btn = (XSwitchButton)convertView.findViewById(R.id.btn_state);
			convertView.setTag(holder);
		}

		fillValues(position, holder);

		return convertView;
	}

	private void fillValues(int position, ViewHolder holder) {
		// An out-of-range or null entry returns early, so a recycled row keeps showing the
		// previous app's values.
		if (mLocalApps == null ||
				position < 0 ||
				position > mLocalApps.size() - 1 ||
				mLocalApps.get(position) == null) {
			return;

		} else {
			Drawable icon = PackageUtils.getApplicationIcon(mContext, mLocalApps.get(position).getPackageName());
			if (icon != null) {
				holder.icon.setImageDrawable(icon);
			} else {
				// The default icon is set explicitly so a recycled row never keeps the previous
				// app's icon.
				holder.icon.setImageResource(R.drawable.ic_default_app);
			}

			holder.name.setText(mLocalApps.get(position).getName());

			// The state is not cached, so redrawing the list shows the boot components' current
			// state after a switch has changed them.
			holder.btn.setState(AutoStartManager.get().getBootComponentsAbility(mLocalApps.get(position)) ?
					XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF);
			// The app rides on the button tag, where the activity's listener reads it.
			holder.btn.setTag(R.id.list_item_data, mLocalApps.get(position));
			// Set on every bind, because a recycled button still carries whatever listener it was
			// given before.
			holder.btn.setOnSwitchButtonListener(mListener);
		}
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		XSwitchButton btn;
	}
}
