/*
 * Backs a list of per-app battery usage rows, each built from a BatterySipperEx. getView reuses or
 * inflates a row and keeps its views in a ViewHolder, then fillValues binds the icon, name, system
 * or user badge, running status, usage percent and an action button. Both click listeners are
 * single adapter-wide instances that find their row through the sipper stored under the
 * list_item_data tag, so every bind must refresh that tag. Process state comes from ProcessManager
 * and is shown only once it reports ready.
 */
package com.nordaria.powermaster.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.mgr.LocalApkManager;
import com.nordaria.lib.mgr.ProcessManager;
import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.lib.utils.AndroidUtils;
import com.nordaria.lib.utils.MathUtils;
import com.nordaria.lib.utils.PackageUtils;
import com.nordaria.lib.utils.ProcUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.activity.AppPowerDetailActivity;
import com.nordaria.powermaster.battery.info.BatterySipperEx;
import com.nordaria.powermaster.component.StateButton;
import com.nordaria.powermaster.intent.IntentExtras;
import com.nordaria.powermaster.intent.IntentProxy;
import com.nordaria.powermaster.intent.QueryParams;

import java.util.List;

public class SoftPowerRankAdapter extends BaseAdapter {
	private static final String TAG = "SoftPowerRankAdapter";
	/**
	 * Held by reference; refreshData swaps the list and triggers a redraw.
	 */
	private List<BatterySipperEx> mSippers;
	private Context mContext;

	public SoftPowerRankAdapter(Context context, List<BatterySipperEx> sippers){
		mContext = context;
		mSippers = sippers;
	}
	
	@Override
	public int getCount() {
		return mSippers == null ? 0 : mSippers.size();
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
		// A recycled row is reused only if it carries a ViewHolder tag; otherwise a fresh row is
		// inflated and its views are looked up once.
		if(convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_soft_power_rank, null);
			holder.item = convertView.findViewById(R.id.item);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.type = (TextView)convertView.findViewById(R.id.tv_type);
			holder.status = (TextView)convertView.findViewById(R.id.tv_status);
			holder.percent = (TextView)convertView.findViewById(R.id.tv_percent);
			holder.btn = (StateButton)convertView.findViewById(R.id.btn_state);
			convertView.setTag(holder);
		}
		
		fillValues(position, holder);
		
	    return convertView;
	}
	
	public void refreshData(List<BatterySipperEx> sippers) {
		mSippers = sippers;
		notifyDataSetChanged();
	}
	
	/**
	 * Skips binding for a null list, an out-of-range position or a null entry, so the recycled row
	 * keeps whatever it showed before.
	 */
	private void fillValues(int position, ViewHolder holder) {
		if(mSippers == null || 
				position < 0 || 
				position > mSippers.size() - 1 || 
				mSippers.get(position) == null) {
			return;
		} else {
			if(PackageUtils.getApplicationIcon(mContext, mSippers.get(position).packageName) != null) {
				holder.icon.setImageDrawable(PackageUtils.getApplicationIcon(mContext, mSippers.get(position).packageName));
			} else {
				holder.icon.setImageResource(R.drawable.ic_default_app);
			}
			
			holder.name.setText(mSippers.get(position).name);
			// An app counts as system if its uid is a system process uid; failing that, the
			// installed package flags decide, and an app unknown to LocalApkManager stays a user
			// app.
			boolean isSystem = AndroidUtils.isSystemProcess(mSippers.get(position).getUid());
			boolean isRunning = ProcessManager.get().isRunning(mSippers.get(position).packageName);
			boolean isReady = ProcessManager.get().isReady();
			
			if (!isSystem) {
				LocalApkInfo apk = LocalApkManager.get().getLocalApkInfo(mSippers.get(position).packageName);
				if (apk != null) {
					isSystem = AndroidUtils.isSystemApp(apk.getFlags());
				}
			}
			
			if(isSystem) {
				holder.type.setText(R.string.manage_soft_app_type_system);
				holder.type.setBackgroundResource(R.drawable.shape_btn_bg_dark_red_normal);
				holder.type.setPadding(ViewUtils.dp2px(3.0F), 0, ViewUtils.dp2px(3.0F), 0);
			} else {
				holder.type.setText(R.string.manage_soft_app_type_user);
				holder.type.setBackgroundResource(R.drawable.shape_btn_bg_blue_normal);
				holder.type.setPadding(ViewUtils.dp2px(3.0F), 0, ViewUtils.dp2px(3.0F), 0);
			}
			
			// Status text and button state are written only once ProcessManager is ready; before
			// that a recycled row keeps its earlier values.
			if (isReady) {
				holder.status.setText(isRunning ? R.string.proc_status_running : R.string.proc_status_stopped);
			}
			
			// Usage text appears only for a strictly positive percent: for example, 12.345 is
			// formatted with precision 2 and suffixed with %, while zero or a negative value hides
			// the view.
			if (Double.compare(mSippers.get(position).percent, 0) > 0) {
				holder.percent.setVisibility(View.VISIBLE);
				holder.percent.setText(MathUtils.getDecimalFormat(mSippers.get(position).percent, 2) + "%");
			} else {
				holder.percent.setVisibility(View.GONE);
			}
			
			// Force stop is offered only for a running app on a rooted shell; every other ready
			// case shows VIEW, which opens the system app settings.
			if (isReady) {
				if (isRunning) {
					if (ShellManager.get().isRoot()) {
						holder.btn.setState(StateButton.STATE_BTN.SHUTDOWN);
					} else {
						holder.btn.setState(StateButton.STATE_BTN.VIEW);
					}
				} else {
					holder.btn.setState(StateButton.STATE_BTN.VIEW);
				}
			}
			// The sipper is stored on both views so the shared listeners below can tell which row
			// was tapped.
			holder.btn.setTag(R.id.list_item_data, mSippers.get(position));
			holder.btn.setOnStateButtonClickListener(mStateButtonClick);
			holder.item.setTag(R.id.list_item_data, mSippers.get(position));
			holder.item.setOnClickListener(mAppDetailClick);
		}
	}
	
	/**
	 * Opens the app power detail page; the sipper is handed over through IntentExtras keyed by the
	 * activity class, and the bundle passed to the link stays empty.
	 */
	private View.OnClickListener mAppDetailClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag(R.id.list_item_data);
			if (obj instanceof BatterySipperEx) {
				Bundle bundle = new Bundle();
				IntentExtras.put(AppPowerDetailActivity.class, AppPowerDetailActivity.KEY_BATTERY_SIPPER, obj);
				IntentProxy.link(mContext, 
						IntentProxy.XJJ_INNER_SCHEME, 
						new QueryParams(IntentProxy.PAGE_APP_POWER_DETAIL), 
						bundle);
			}
		}
		
	};
	
	/**
	 * Acts on the state the button showed when tapped; any other state does nothing.
	 */
	private StateButton.OnStateButtonClickListener mStateButtonClick = new StateButton.OnStateButtonClickListener() {

		@Override
		public void onStateButtonClick(View btn, StateButton.STATE_BTN state) {
	        Object tag = btn.getTag(R.id.list_item_data);           
	        if (tag instanceof BatterySipperEx) {
	            BatterySipperEx sipper = (BatterySipperEx)tag;
	            switch (state) {
				case VIEW:
					AndroidUtils.openAppSettings(mContext, sipper.packageName);
					break;
				case SHUTDOWN:
					ProcUtils.forceStopApp(sipper.getPackages());
					// After the stop, the process list is refreshed on a TempThreadManager thread
					// so that later binds see the new running state.
					TempThreadManager.get().start(new Runnable() {
						
						@Override
						public void run() {
							ProcessManager.get().refreshProcs();
						}
					});
					break;

				default:
					
					break;
				}
	        }
		}
		
	};
	
	/**
	 * Row views are looked up once at inflation and reached again through the row's tag.
	 */
	private static class ViewHolder {
		View item;
		ImageView icon;
		TextView name;
		TextView type;
		TextView status;	
		TextView percent;
		StateButton btn;
	}
}
