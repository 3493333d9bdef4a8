/*
 * Shows a ranked hardware list that swaps places with a loading indicator while its data loads.
 * initViews inflates the layout only once and wires a loading listener that toggles the two
 * children. refreshViews asks ValidTimeManager, keyed by TAG, whether to only redraw the current
 * rows or reload them. initViews must run first: until then the list field is null, so
 * refreshViews and destroyViews do nothing.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordaria.lib.mgr.ValidTimeManager;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.component.multilayer.IViewLayer;

public class ManageHardRankView extends RelativeLayout implements IViewLayer {
	
	private static final String TAG = "ManageHardRankView";
	
	private HardRankListView mHardRankLv;
	private LoadingView mLoadingView;
	/**
	 * Guards initViews, since a second inflate would add another copy of the layout into this
	 * view.
	 */
	private boolean isCreated = false;
	
	/**
	 * The list is hidden and the spinner shown while loading, and the reverse happens on end
	 * whatever status is passed; null checks cover callbacks that arrive before initViews.
	 */
	private LoadingListView.LoadingListener mLoadingListener = new LoadingListView.LoadingListener() {
		
		@Override
		public void onLoadingStart() {
			if (mHardRankLv != null) {
				mHardRankLv.setVisibility(View.GONE);
			}
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onLoadingEnd(int status) {
			if (mHardRankLv != null) {
				mHardRankLv.setVisibility(View.VISIBLE);
			}
			
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.GONE);
			}
		}
	};

	public ManageHardRankView(Context context) {
		super(context);
	}

	public ManageHardRankView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ManageHardRankView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void initViews() {
		if (!isCreated) {
			isCreated = true;
			// Registers TAG's validity entry before any refreshViews call consults it.
			ValidTimeManager.get().initValidTime(TAG);
			
			LayoutInflater.from(getContext()).inflate(R.layout.manage_hard_rank_layout, this);
			mHardRankLv = (HardRankListView) this.findViewById(R.id.lv_manage_hard_rank);
			mHardRankLv.setLoadingListener(mLoadingListener);
			
			mLoadingView = (LoadingView) findViewById(R.id.lv_manage_hard_loading);
			
			// Starts in the loading state until onLoadingEnd reveals the list.
			mHardRankLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refreshViews() {
		// cached data stays valid for five minutes, after that it is loaded again
		if (ValidTimeManager.get().isCurrentTimeValidOrSet(TAG, ValidTimeManager.LONG_VALID_TIME)) {
			if (mHardRankLv != null) {
				mHardRankLv.notifyDataSetChanged();
			}
		} else {
			if (mHardRankLv != null) {
				mHardRankLv.loadData();
			}
		}
	}

	@Override
	public void recycleViews() {
	}
	
	@Override
	public void destroyViews() {
		if (mHardRankLv != null) {
			mHardRankLv.onDestroy();
		}
	}

}
