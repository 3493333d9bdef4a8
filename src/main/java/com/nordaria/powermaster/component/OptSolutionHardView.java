/*
 * Lists hardware settings that can be changed to save power, currently a long screen timeout and
 * Bluetooth being on, as tickable rows. checkOptPros rebuilds the rows from the current device
 * settings. Tapping a row toggles its CheckOpt in mCheckOpts and its check mark together.
 * solveCheckOptPros then applies every ticked option, so a caller builds the rows, lets the user
 * tick them, and applies last.
 */
package com.nordaria.powermaster.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaria.lib.utils.SettingUtils;
import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.data.XjjConst;

import java.util.ArrayList;
import java.util.List;

public class OptSolutionHardView extends LinearLayout {
	
	private static final String TAG = "OptSolutionHardView";
	
	/**
	 * One value per suggestion row; a value sits in mCheckOpts while its row is ticked.
	 */
	private enum CheckOpt{
		SCREEN_TIMEOUT,
		BLUETOOTH
	}
	
	/**
	 * Ticked options are not cleared by checkOptPros, so ticks survive a rebuild and getView
	 * restores their check marks.
	 */
	private List<CheckOpt> mCheckOpts = new ArrayList<CheckOpt>();
	private List<View> mCheckViews = new ArrayList<View>();
	
	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView desc;
		ImageView select;
		CheckOpt opt;
	}
	
	public OptSolutionHardView(Context context) {
		this(context, null);
	}
	
	public OptSolutionHardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public OptSolutionHardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
	}
	
	public void checkOptPros() {
		// Rows are rebuilt from scratch on every call, so calling again after a settings change
		// drops rows that no longer apply.
		removeAllViews();
		mCheckViews.clear();
		
		// Counts the rows added so far; a divider goes before the Bluetooth row only when a
		// timeout row precedes it.
		int position = 0;
		String text;
		String title;
		String desc;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_list_item_no_pic_height));
		
		int timeout = SettingUtils.getScreenTimeout(getContext());
		// A row appears only when the timeout is above the minimum; Integer.MAX_VALUE is shown
		// with the "never" text instead of a formatted time.
		if (timeout > XjjConst.SCREEN_TIMEOUT_MIN_VALUE) {
			if (timeout == Integer.MAX_VALUE) {
				text = getResources().getString(R.string.mode_detail_screen_timeout_never);
			} else {
				text = TimeUtils.getSimpleTimeFormat(timeout);
			}
			
			title = getResources().getString(R.string.opt_solution_hard_screen_timeout_title);
			// The description shows the current timeout next to the minimum that solveCheckOptPros
			// would set.
			desc = getResources().getString(R.string.opt_solution_hard_screen_timeout_desc_format, 
					text, TimeUtils.getSimpleTimeFormat(XjjConst.SCREEN_TIMEOUT_MIN_VALUE));
			View view = getView(R.drawable.ic_hard_screen, 
					title, desc, position, CheckOpt.SCREEN_TIMEOUT);
			
			position++;
			addView(view, params);
			mCheckViews.add(view);
		}
		
		// Any state other than ON, including OFF, leaves out the Bluetooth row.
		if (SettingUtils.getBluetoothState(getContext()) == SettingUtils.BluetoothState.ON) {
			if (position > 0) {
				addView(getDivider());
			}
			
			View view = getView(R.drawable.ic_hard_bluetooth, 
					R.string.opt_solution_hard_bluetooth_title, R.string.opt_solution_hard_bluetooth_desc, position, CheckOpt.BLUETOOTH);
			addView(view, params);
			mCheckViews.add(view);
		}
		
	}
	
	/**
	 * Works from mCheckOpts rather than from the rows shown: ticked timeout sets the minimum
	 * value, ticked Bluetooth turns it off.
	 */
	public void solveCheckOptPros() {
		if (mCheckOpts != null) {
			for (CheckOpt opt : mCheckOpts) {
				switch (opt) {
				case SCREEN_TIMEOUT:
					SettingUtils.setScreenTimeout(getContext(), XjjConst.SCREEN_TIMEOUT_MIN_VALUE);
					break;
				case BLUETOOTH:
					SettingUtils.setBluetoothState(getContext(), SettingUtils.BluetoothState.OFF);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Resolves the string resources and delegates to the String overload.
	 */
	private View getView(int imgId, int title, int desc, int position, CheckOpt opt) {
		return getView(imgId, 
				getResources().getString(title), getResources().getString(desc), position, opt);
	}

	/**
	 * Each row is inflated fresh; the holder saved as the plain tag carries the CheckOpt that the
	 * click listener toggles.
	 */
	private View getView(int imgId, String title, String desc, int position, CheckOpt opt) {
		View convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_opt_solution_hard, null);
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.iv_list_item_opt_solution_icon);
		holder.icon.setImageResource(imgId);
		
		holder.title = (TextView) convertView.findViewById(R.id.tv_list_item_opt_solution_title);
		holder.title.setText(title);
		
		holder.desc = (TextView) convertView.findViewById(R.id.tv_list_item_opt_solution_desc);
		holder.desc.setText(desc);
		
		holder.select = (ImageView) convertView.findViewById(R.id.iv_list_item_opt_solution_check);
		holder.opt = opt;
		holder.select.setSelected(mCheckOpts.contains(opt));
		
		convertView.setTag(holder);
		convertView.setTag(R.id.list_item_pos, position);
		convertView.setOnClickListener(mOnItemClickListener);
		return convertView;
	}
	
	/**
	 * Membership in mCheckOpts and the check icon's selected state are changed together so they
	 * always match.
	 */
	private OnClickListener mOnItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) v.getTag();
				if (mCheckOpts == null) {
					mCheckOpts = new ArrayList<CheckOpt>();
				}
				
				if ((holder != null) && (holder.select != null)) {				
					if (mCheckOpts.contains(holder.opt)) {
						holder.select.setSelected(false);
						mCheckOpts.remove(holder.opt);
					} else {
						holder.select.setSelected(true);
						mCheckOpts.add(holder.opt);		
					}
				}
			}
		}
	};
	
	/**
	 * Full-width divider one pixel high.
	 */
	private View getDivider() {
		View divider = new View(getContext());
		divider.setBackgroundResource(R.color.common_divider);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(params);
		return divider;
	}
}
