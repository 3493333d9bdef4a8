/*
 * Shows the ranked list of running software behind a loading indicator and keeps it current while
 * the view is shown. Like the hardware view, initViews inflates once and wires the list's loading
 * listener to swap list and spinner. Each refreshViews subscribes to the running-process event,
 * refreshes process data on a worker thread, and then redraws or reloads the list depending on
 * ValidTimeManager's answer for TAG. handleEvent redraws the rows when that event arrives, and
 * recycleViews unsubscribes, so refreshViews and recycleViews are meant to be called in pairs.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordaria.lib.event.EventConsumer;
import com.nordaria.lib.event.EventController;
import com.nordaria.lib.event.EventType;
import com.nordaria.lib.mgr.ProcessManager;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.lib.mgr.ValidTimeManager;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.component.multilayer.IViewLayer;

public class ManageSoftRankView extends RelativeLayout implements IViewLayer, EventConsumer {
	
	private static final String TAG = "ManageSoftRankView";
	
	private SoftRankListView mSoftRankLv;
	private LoadingView mLoadingView;
	/**
	 * Set on the first initViews so that later calls skip inflating and re-registering the
	 * validity entry.
	 */
	private boolean isCreated = false;
	
	private LoadingListView.LoadingListener mLoadingListener = new LoadingListView.LoadingListener() {
		
		@Override
		public void onLoadingStart() {
			if (mSoftRankLv != null) {
				mSoftRankLv.setVisibility(View.GONE);
			}
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onLoadingEnd(int status) {
			if (mSoftRankLv != null) {
				mSoftRankLv.setVisibility(View.VISIBLE);
			}
			
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.GONE);
			}
		}
	};
	
	public ManageSoftRankView(Context context) {
		super(context);
	}

	public ManageSoftRankView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ManageSoftRankView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void initViews() {
		if (!isCreated) {
			isCreated = true;
			ValidTimeManager.get().initValidTime(TAG);
			
			LayoutInflater.from(getContext()).inflate(R.layout.manage_soft_rank_layout, this);
			mSoftRankLv = (SoftRankListView) this.findViewById(R.id.lv_manage_soft_rank);

			mSoftRankLv.setLoadingListener(mLoadingListener);
			mLoadingView = (LoadingView) findViewById(R.id.lv_manage_soft_loading);
			
			mSoftRankLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refreshViews() {
		// Added on every refreshViews and removed in recycleViews, so events reach this view only
		// between those two calls.
		EventController.get().addEventConsumer(EventType.UI_EVENT_RUNNING_PROCESS_INFO_CHANGED, ManageSoftRankView.this);
		// The process refresh runs on a worker thread so the UI thread is not blocked; the rows
		// are redrawn later, when the process-info event arrives in handleEvent.
		TempThreadManager.get().start(new Runnable() {
			@Override
			public void run() {
				ProcessManager.get().refreshProcs();
			}
		});	
		
		// cached data stays valid for five minutes, after that it is loaded again
		if (ValidTimeManager.get().isCurrentTimeValidOrSet(TAG, ValidTimeManager.LONG_VALID_TIME)) {
			// The redraw goes through the raw adapter, which is checked because it can be null
			// before any data has been set.
			if (mSoftRankLv != null && mSoftRankLv.getRawAdapter() != null) {
				mSoftRankLv.getRawAdapter().notifyDataSetChanged();
			}
		} else {
			if (mSoftRankLv != null) {
				mSoftRankLv.loadData();
			}
		}
	}

	@Override
	public void recycleViews() {
		EventController.get().removeEventConsumer(EventType.UI_EVENT_RUNNING_PROCESS_INFO_CHANGED, ManageSoftRankView.this);
	}
	
	@Override
	public void destroyViews() {
		if (mSoftRankLv != null) {
			mSoftRankLv.onDestroy();
		}
	}
	
	/**
	 * Only the process-info event triggers a redraw; any other event is just logged.
	 */
	@Override
	public void handleEvent(Message msg) {
		LogUtils.d(TAG, "event value:" + msg.what + " name:"+ EventType.getEventName(msg.what));
		switch (msg.what) {
		case EventType.UI_EVENT_RUNNING_PROCESS_INFO_CHANGED:
			if (mSoftRankLv != null && mSoftRankLv.getRawAdapter() != null) {
				mSoftRankLv.getRawAdapter().notifyDataSetChanged();
			}	
			break;
			
		default:
			break;
		}
	}

}
