/*
 * List view that tracks whether a load is running and reports its start and end to a listener.
 * Subclasses call loadData on this class to begin a load; any message that reaches receiveMessage
 * ends it.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;

import com.nordaria.lib.component.XListView;

public class LoadingListView extends XListView {
	
	private static final String TAG = "LoadingListView"; 

	public interface LoadingListener {
		public void onLoadingStart();

		/**
		 * In this class the status is always 0.
		 */
		public void onLoadingEnd(int status);
	}

	private LoadingListener mListener;
	private boolean mIsLoading = false;

	public LoadingListView(Context context) {
		super(context);
	}

	public LoadingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void loadData() {
		mIsLoading = true;
		if (mListener != null) {
			mListener.onLoadingStart();
		}
	}

	@Override
	public void receiveMessage(Message msg) {
		// Any message ends the loading state, whatever its what value is.
		if (mListener != null) {
			mListener.onLoadingEnd(0);
		}
		mIsLoading = false;
		super.receiveMessage(msg);
	}

	public boolean isLoadingData() {
		return mIsLoading;
	}

	public void setLoadingListener(LoadingListener listener) {
		mListener = listener;
	}

}
