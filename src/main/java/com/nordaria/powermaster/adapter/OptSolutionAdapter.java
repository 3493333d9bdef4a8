/*
 * Drives a three-group expandable list of optimisation suggestions, one group per OptItem constant
 * in declaration order: an ad banner, a software view of running apps, and a hardware view. Each
 * group has one child. Each header and content view is created once, cached in a field and
 * returned again on later calls instead of convertView. refreshData stores the app list and
 * triggers a redraw, which pushes the list into the software view. solveOptPros forwards to
 * whichever content views exist so far, and of the ImitateAction callbacks only onDestroy acts,
 * recycling the banner.
 */
package com.nordaria.powermaster.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nordaria.gdt.XjjAdBanner;
import com.nordaria.lib.info.RunningAppInfo;
import com.nordaria.lib.listener.ImitateAction;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.component.OptSolutionHardView;
import com.nordaria.powermaster.component.OptSolutionSoftView;

import java.util.List;

/**
 * @ClassName: OptSolutionAdapter
 * @Description: OptSolutionAdapter类介绍，优化建议列表数据适配器
 */
public class OptSolutionAdapter extends BaseExpandableListAdapter implements
		ImitateAction {
	private final static String TAG = "OptSolutionAdapter";
	// 广告view
	private View                  mAdView;
	private TextView              mAdGroupView;
	// 优化方案对应的ListView内容，进程详情列表，只有一个view item
	private OptSolutionSoftView   mSoftProView;
	private TextView              mSoftGroupView;
	// 优化方案对应的ListView内容，硬件优化方案详情，只有一个view item
	private OptSolutionHardView   mHardProView;
	private TextView              mHardGroupView;
	
	private List<RunningAppInfo> mSoftDatas;
	private Object               mHardDatas;
	private Context              mContext;

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		// The banner is cast to XjjAdBanner, so the ad layout's root must be that type; clearing
		// the field makes a later getChildView inflate a new one.
		if (mAdView != null) {
			((XjjAdBanner) mAdView).recycle();
			mAdView = null;
		}
	}

	public OptSolutionAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The new list reaches the software view only through the redraw, because notifyDataSetChanged
	 * leads to getChildView, which calls setData.
	 */
	public void refreshData(List<RunningAppInfo> softDatas, Object hardDatas) {
		mSoftDatas = softDatas;
		mHardDatas = hardDatas;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LogUtils.d(TAG, "getChildView:" + groupPosition + ":" + childPosition);
		View view = convertView;
		// The group position indexes the OptItem constants, so positions must stay below the count
		// that getGroupCount reports.
		switch (OptItem.values()[groupPosition]) {
		case AD:
			// Inflated once and refreshed on every bind; the cached view is returned even when the
			// list passes a convertView.
			if (mAdView == null) {
				mAdView = LayoutInflater.from(mContext).inflate(R.layout.ad_opt_solution_layout, null);
			}
			((XjjAdBanner) mAdView).refresh();
			
			view = mAdView;
			break;
		case SOFTWARE:
			if (mSoftProView == null) {
				mSoftProView = new OptSolutionSoftView(mContext);
			}
			// Data is set on every bind, so a list from refreshData appears at the next redraw.
			mSoftProView.setData(mSoftDatas);
			view = mSoftProView;
			break;
		case HARDWARE:
			if (mHardProView == null) {
				mHardProView = new OptSolutionHardView(mContext);
			}
			// The hardware view reruns its check each time it is bound.
			mHardProView.checkOptPros();
			view = mHardProView;
			break;
		default:
			break;
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return null;
	}

	@Override
	public int getGroupCount() {

		return OptItem.values().length;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return 0;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LogUtils.d(TAG, "getGroupView:" + groupPosition + " " + getGroupCount()
				+ " " + isExpanded);
		View view = convertView;
		// Every header, new or cached, is forced to full width and 35dp high.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(35f));
		switch (OptItem.values()[groupPosition]) {
		case AD:
			// The helper builds the TextView on first use, and the field keeps it for later calls.
			mAdGroupView = getGroupView(mAdGroupView, OptItem.AD,
					R.string.opt_solution_group_ad_title);
			view = mAdGroupView;
			break;
		case SOFTWARE:
			mSoftGroupView = getGroupView(mSoftGroupView, OptItem.SOFTWARE,
					R.string.opt_solution_group_software_title);
			view = mSoftGroupView;
			break;
		case HARDWARE:
			mHardGroupView = getGroupView(mHardGroupView, OptItem.HARDWARE,
					R.string.opt_solution_group_hardware_title);
			view = mHardGroupView;
			break;
		default:
			break;
		}
		view.setLayoutParams(params);
		return view;
	}
	
	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}
	
	public List<RunningAppInfo> getRunningAppInfos() {
		return mSoftDatas;
	}
	
	/**
	 * Acts only on views that getChildView has already created; before the groups are shown, this
	 * does nothing.
	 */
	public void solveOptPros() {
		if (mSoftProView != null) {
			mSoftProView.solveCheckOptPros();
		}
		if (mHardProView != null) {
			mHardProView.solveCheckOptPros();
		}
	}
	
	/**
	 * Styling is applied only to a new view; the title is set on every call unless the resource id
	 * is not positive.
	 */
	private TextView getGroupView(TextView view, OptItem opt, int titleResId) {
		if (view == null) {
			view = new TextView(mContext);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setPadding(ViewUtils.dp2px(10), 0, ViewUtils.dp2px(10), 0);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			view.setTextColor(mContext.getResources().getColorStateList(
					R.color.common_txt_gray_color));
			view.setBackgroundResource(R.color.common_light_gray);
		} 
		if (titleResId > 0) {
			view.setText(titleResId);
		}
		return view;
	}

	/**
	 * @ClassName: OptItem
	 * @Description: OptItem类介绍，优化方案列表项列表
	 */
	private enum OptItem {
		/**
		 * The declaration order sets both the group order and the group count.
		 */
		AD, SOFTWARE, HARDWARE,
	}
}
