/*
 * Shows one equal-width tab per TabInfo in a horizontal row and keeps track of which tab is
 * selected. setTabInfos wraps each info in a TabHolder wired to the shared inner click listener,
 * then rebuilds the children and selects the first tab. A tap, or onTabItemClick replaying one,
 * selects a tab and then calls the external listener; onTabItemSelected only moves the selection.
 */
package com.nordaria.powermaster.component.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nordaria.lib.listener.ImitateAction;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab Bar 栏目控件
 * 
 */
public class TabBarView extends LinearLayout implements ImitateAction {
	private static final String TAG = "TabBarView";

	/**
	 * Holders in display order; null until the first non-empty setTabInfos, and only emptied,
	 * never dropped, after that.
	 */
	private List<TabHolder> mTabHolders;

	/**
	 * 扩展Tab Item点击事件接口，对外使用
	 */
	private OnTabItemClickListener mExtTabItemClick;

	public TabBarView(Context context) {
		this(context, null);
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	private void initViews() {
		setOrientation(HORIZONTAL);
	}

	/**
	 * 设置Tab栏目信息
	 * 
	 * @param infos
	 */
	public void setTabInfos(List<TabInfo> infos) {
		if (infos == null || infos.size() <= 0) {
			clearViews();
			return;
		}

		if (mTabHolders == null) {
			mTabHolders = new ArrayList<TabHolder>();
		} else {
			mTabHolders.clear();
		}

		for (TabInfo info : infos) {
			TabHolder holder = TabHolder.Builder(info, R.layout.tab_bar_item).setOnTabClick(mInnerItemClick);
			mTabHolders.add(holder);
		}

		refreshViews();
	}

	private void refreshViews() {
		removeAllViews();

		if (mTabHolders != null) {
			for (TabHolder holder : mTabHolders) {
				if (holder == null) {
					continue;
				}

				// Zero width with weight 1 splits the row evenly, e.g. three tabs in 300 px get
				// 100 px each before padding.
				addView(holder.getTab(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		}

		// Every rebuild selects the first tab; with no tabs the range check in updateTabStatus
		// turns this into a no-op.
		updateTabStatus(0);
		invalidate();
	}

	private void clearViews() {
		if (mTabHolders != null) {
			mTabHolders.clear();
		}

		refreshViews();
	}

	/**
	 * 设置Tab Item点击事件监听
	 * 
	 * @param listener
	 */
	public void setOnTabItemClickListener(OnTabItemClickListener listener) {
		mExtTabItemClick = listener;
	}

	/**
	 * Tab Item被选中时的事件通知，外部切换了标签页时用来让标签对齐
	 * 
	 * @param index
	 */
	public void onTabItemSelected(int index) {
		LogUtils.d(TAG, "seleced " + index);

		updateTabStatus(index);
	}

	/**
	 * 模拟tab item点击事件
	 * 
	 * @param index
	 */
	public void onTabItemClick(int index) {
		// Valid indexes run from 0 to size-1, so with three tabs both 3 and -1 are ignored.
		if (mTabHolders == null || mTabHolders.size() <= 0 || index < 0 || index > mTabHolders.size() - 1) {
			return;
		}

		// 模拟点击事件，交由Item Click监听器处理对应事件
		TabHolder holder = mTabHolders.get(index);
		holder.performClick();
	}

	/**
	 * 更新每个Tab的状态
	 * 
	 * @param index
	 */
	private void updateTabStatus(int index) {
		if (mTabHolders == null || mTabHolders.size() <= 0 || index < 0 || index > mTabHolders.size() - 1) {
			return;
		}

		for (int i = 0; i < mTabHolders.size(); i++) {
			TabHolder holder = mTabHolders.get(i);

			holder.setSelected(i == index);
		}
	}

	/**
	 * 每个Tab Item的内置点击事件 找到对应的TabInfo，并更新Tab状态
	 * 接着向外部开放接口，通知Tab Item被点击
	 */
	private OnClickListener mInnerItemClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TabInfo info = (TabInfo) v.getTag(R.id.tab_info);
			int index = -1;
			if (info != null) {
				// The index comes from the TabInfo, not the list position, so infos need indexes
				// matching their order for the right tab to light up. A view with no info gives
				// -1, which leaves the selection as it is but still reaches the listener.
				index = info.getIndex();
			}

			// 更新每个Tab的状态
			updateTabStatus(index);

			if (mExtTabItemClick != null) {
				mExtTabItemClick.onItemClick(v, index);
			}
		}

	};

	/**
	 * Tab Item 点击事件监听接口，由外部实现，使用方法类似系统OnClickListener
	 * 
	 */
	public interface OnTabItemClickListener {

		/**
		 * 实现的回调方法
		 * 
		 * @param v
		 * @param index
		 */
		public void onItemClick(View v, int index);

	}

	/**
	 * The ImitateAction lifecycle callbacks are empty here.
	 */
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
	}

}
