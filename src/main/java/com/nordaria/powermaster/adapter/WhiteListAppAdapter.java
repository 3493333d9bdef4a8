/*
 * Shows installed apps, each with a switch for whitelist membership. Each LocalApkInfo carries its
 * current flag as a Boolean in its extras. getView binds that flag to the switch, and flipping the
 * switch updates the flag and persists the change through WhiteListAppManager, so a recycled row
 * still shows the right state.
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
import com.nordaria.powermaster.mgr.WhiteListAppManager;

import java.util.List;

/**
 * 管理白名单应用的ListView适配器
 */
public class WhiteListAppAdapter extends BaseAdapter {
	private Context mContext;
	private List<LocalApkInfo> mLocalApps;
	
	public WhiteListAppAdapter(Context context, List<LocalApkInfo> apps){
		mContext = context;
		mLocalApps = apps;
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
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_white_app, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.btn = (XSwitchButton)convertView.findViewById(R.id.btn_state);
			convertView.setTag(holder);
		}
		
		fillValues(position, holder);
		
	    return convertView;
	}
	
	/**
	 * Skips binding for a null list, an out-of-range index or a null entry.
	 */
	private void fillValues(int position, ViewHolder holder) {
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
				holder.icon.setImageResource(R.drawable.ic_default_app);
			}
			
			holder.name.setText(mLocalApps.get(position).getName());

			// Any extras value that is not a Boolean, including null, is treated as not
			// whitelisted.
			boolean inWhite = false;
			if (mLocalApps.get(position).getExtras() instanceof Boolean) {
				inWhite = (Boolean)mLocalApps.get(position).getExtras();
			}
			
			holder.btn.setState(inWhite ? 
					XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF);
			// Both the position and the app are tagged on the button, but the listener reads only
			// the app.
			holder.btn.setTag(R.id.list_item_pos, Integer.valueOf(position));
			holder.btn.setTag(R.id.list_item_data, mLocalApps.get(position));
			// A listener is attached on every bind; it reads the app from the button tag at click
			// time rather than capturing it, so it follows whatever item the recycled row now
			// shows.
			holder.btn.setOnSwitchButtonListener(new XSwitchButton.OnSwitchButtonListener() {
				
				@Override
				public void onSwitchButtonClick(View btn, XSwitchButton.SWITCH_BTN state) {
					LocalApkInfo apk = null;
					if (btn.getTag(R.id.list_item_data) instanceof LocalApkInfo) {
						apk = (LocalApkInfo)btn.getTag(R.id.list_item_data);
					}
					
					if (apk != null) {
						if (state == XSwitchButton.SWITCH_BTN.ON) {
							// The in-memory flag is updated together with the stored list so the
							// next bind of this row shows the new state.
							apk.setExtras(true);
							WhiteListAppManager.get().saveWhiteApp(apk.getPackageName());
						} else {
							apk.setExtras(false);
							WhiteListAppManager.get().delWhiteApp(apk.getPackageName());
						}
					}
				}
			});
		}
	}
	
	/**
	 * Row views are looked up once at inflation and reused through the row's tag.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView name;
		XSwitchButton btn;
	}
}
