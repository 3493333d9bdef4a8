/*
 * Shows running apps as a grid of icons, MAX_COLUMN per row, and lets the user spare some of them
 * before the rest are force-stopped. setData stores the list and rebuilds the grid at once. A tap
 * toggles the app's white-list entry and a lock overlay on its icon, and a long press opens the
 * app's system settings. solveCheckOptPros force-stops every listed app that is not white-listed
 * at the moment it runs, so taps made before that call decide which apps survive.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordaria.lib.info.RunningAppInfo;
import com.nordaria.lib.utils.AndroidUtils;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.PackageUtils;
import com.nordaria.lib.utils.ProcUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.mgr.WhiteListAppManager;

import java.util.List;

public class OptSolutionSoftView extends LinearLayout {

	/**
	 * Static but reassigned from resources by every instance's initViews, so all instances share
	 * the last value read.
	 */
	private static int APP_ICON_SIZE;
	private static final int MAX_COLUMN = 6;
	/**
	 * Computed once when the class loads.
	 */
	private static final int APP_ICON_PADDING = ViewUtils.dp2px(5);
	
	private static final String TAG = "OptSolutionSoftView";
	
	private List<RunningAppInfo> mApkInfos = null;
	
	public OptSolutionSoftView(Context context) {
		this(context, null);
	}
	
	public OptSolutionSoftView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public OptSolutionSoftView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		APP_ICON_SIZE = getResources().getDimensionPixelSize(R.dimen.app_icon_small_size);
	}
	
	/**
	 * Replaces the list and rebuilds at once; a null list leaves the view empty.
	 */
	public void setData(List<RunningAppInfo> apkInfos) {
		mApkInfos = apkInfos;
		refreshViews();
	}
	
	private void refreshViews() {
		removeAllViews();
		if (mApkInfos != null) {
			LinearLayout lineLayout = null;
			LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			// icons are laid out in rows of MAX_COLUMN, spread evenly across the screen width
			int leftMargin = (ViewUtils.getScreenWidthPx(getContext()) - APP_ICON_SIZE*MAX_COLUMN - getResources().getDimensionPixelSize(R.dimen.common_list_item_margin_horizontal))/(MAX_COLUMN - 1);
			for (int i = 0; i<mApkInfos.size(); i++) {
				RunningAppInfo info = mApkInfos.get(i);
				if (info != null) {
					// The column comes from the list index i, so null entries still use up a slot:
					// indices 0, 6 and 12 each start a new row.
					if (i%MAX_COLUMN == 0) {
						lineLayout = new LinearLayout(getContext());
						lineLayout.setPadding(ViewUtils.dp2px(10), ViewUtils.dp2px(4), ViewUtils.dp2px(10), ViewUtils.dp2px(4));
						lineLayout.setGravity(Gravity.CENTER_VERTICAL);
						lineLayout.setOrientation(LinearLayout.HORIZONTAL);
						addView(lineLayout, lineParams);
					}
					
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(APP_ICON_SIZE, APP_ICON_SIZE);
					// The first icon in a row has no left margin, and each later one is offset by
					// the computed gap.
					if (i%MAX_COLUMN > 0) {
						layoutParams.leftMargin = leftMargin;
					} else {
						layoutParams.leftMargin = 0;
					}
					
					ImageView icon = new ImageView(getContext());
					icon.setPadding(APP_ICON_PADDING, APP_ICON_PADDING, APP_ICON_PADDING, APP_ICON_PADDING);
					Drawable drawable = PackageUtils.getApplicationIcon(getContext(), info.getPackageName());
					// The app icon becomes the background so the image layer can hold the lock
					// overlay or be transparent; without a drawable, neither is set.
					if (drawable != null) {
						icon.setBackgroundDrawable(drawable);
						if (WhiteListAppManager.get().isWhiteApp(info.getPackageName())) {
							icon.setImageResource(R.drawable.white_app_lock);
							// 200 of 255 leaves the lock overlay partly see-through over the app
							// icon.
							icon.setAlpha(200);
						} else {
							icon.setImageResource(android.R.color.transparent);
						}
					}
					// Both tags are read back by the click and long-click listeners.
					icon.setTag(R.id.list_item_pos, i);
					icon.setTag(R.id.list_item_data, info);
					icon.setOnClickListener(mOnClickListener);
					icon.setOnLongClickListener(mOnLongClickListener);
					LogUtils.d(TAG, info.getPackageName() + " " + info.getIconResId());
					lineLayout.addView(icon, layoutParams);
				}
			}
		}
	}
	
	/**
	 * Flips white-list membership and the overlay together, mirroring what refreshViews draws for
	 * each state.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object dataObj = v.getTag(R.id.list_item_data);
			if (dataObj != null && dataObj instanceof RunningAppInfo) {
				RunningAppInfo info = (RunningAppInfo) dataObj;
				if (info != null) {
					if (WhiteListAppManager.get().isWhiteApp(info.getPackageName())) {
						if (v instanceof ImageView) {
							((ImageView) v).setImageResource(android.R.color.transparent);
						}
						WhiteListAppManager.get().delWhiteApp(info.getPackageName());
					} else {
						if (v instanceof ImageView) {
							((ImageView) v).setImageResource(R.drawable.white_app_lock);
							((ImageView) v).setAlpha(200);
						}
						WhiteListAppManager.get().saveWhiteApp(info.getPackageName());
					}
				}
			}
		}
	};
	
	/**
	 * Returning true consumes the long press, so the tap toggle does not also fire.
	 */
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Object dataObj = v.getTag(R.id.list_item_data);
				if (dataObj != null && dataObj instanceof RunningAppInfo) {
					RunningAppInfo info = (RunningAppInfo) dataObj;
					if (info != null) {
						AndroidUtils.openAppSettings(getContext(), info.getPackageName());
					}
				}
			return true;
		}
	};
		
	/**
	 * Entries that are null or have an empty package name are skipped, and each remaining app is
	 * stopped with its own call.
	 */
	public void solveCheckOptPros() {
		if (mApkInfos != null) {
			for (RunningAppInfo appInfo : mApkInfos) {
				if (appInfo != null && !TextUtils.isEmpty(appInfo.getPackageName()) 
						&& !WhiteListAppManager.get().isWhiteApp(appInfo.getPackageName())) {
					ProcUtils.forceStopApp(new String[]{appInfo.getPackageName()});
				}
			}
		}
	}
	
}
