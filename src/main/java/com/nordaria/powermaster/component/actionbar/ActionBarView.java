/*
 * Lays out a title bar with up to three views from an ActionBarFactory: one pinned left, one
 * centered and one pinned right, all centered vertically. fillViews removes existing children
 * first, so it can be called again to replace the content, and a null factory leaves the bar
 * empty. One shared click listener compares the clicked view with the three stored views and
 * forwards the click to the matching factory handler.
 */
package com.nordaria.powermaster.component.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordaria.lib.listener.ImitateAction;
import com.nordaria.lib.utils.LogUtils;

/**
 * 可定制标题栏
 * 
 */
public class ActionBarView extends RelativeLayout implements ImitateAction {

	private static final String TAG = "ActionBarView";

	/**
	 * Size arrays from the factory: index 0 is width and index 1 is height. Missing entries fall
	 * back to wrap-content width and fill-parent height.
	 */
	private int[] mLeftSize;
	private int[] mCenterSize;
	private int[] mRightSize;

	private ActionBarFactory mFactory;

	private View mLeftAction, mCenterAction, mRightAction;

	private OnClickListener mOnActionClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mFactory == null || v == null) return;
			if (v.equals(mLeftAction)) {
				mFactory.onLeftActionClick(v);
			} else if (v.equals(mCenterAction)) {
				mFactory.onCenterActionClick(v);
			} else if (v.equals(mRightAction)) {
				mFactory.onRightActionClick(v);
			}
		}
	};

	public ActionBarView(Context context) {
		this(context, null);
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void fillViews(ActionBarFactory factory) {
		removeAllViews();
		mFactory = factory;
		// The children are already gone and the factory is cleared, so the click listener ignores
		// the view references still stored.
		if (factory == null) {
			invalidate();
			return;
		}

		mLeftSize = factory.getLeftSize();
		mCenterSize = factory.getCenterSize();
		mRightSize = factory.getRightSize();

		// 左按钮
		mLeftAction = factory.createLeftAction();
		if (mLeftAction != null) {
			mLeftAction.setOnClickListener(mOnActionClick);
			// Existing layout params are cast, so a view that already has params must carry
			// RelativeLayout ones; a view without params gets a fresh set.
			LayoutParams leftParams = (LayoutParams) mLeftAction.getLayoutParams();
			if (leftParams == null) {
				LogUtils.d(TAG, "left params is null, recreate");
				leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			}
			leftParams.width = mLeftSize == null || mLeftSize.length <= 0 ? LayoutParams.WRAP_CONTENT : mLeftSize[0];
			leftParams.height = mLeftSize == null || mLeftSize.length <= 1 ? LayoutParams.FILL_PARENT : mLeftSize[1];
			leftParams.addRule(ALIGN_PARENT_LEFT);
			leftParams.addRule(CENTER_VERTICAL);
			addView(mLeftAction, leftParams);
		}

		mCenterAction = factory.createCenterAction();
		if (mCenterAction != null) {
			mCenterAction.setOnClickListener(mOnActionClick);
			LayoutParams centerParams = (LayoutParams) mCenterAction.getLayoutParams();
			if (centerParams == null) {
				LogUtils.d(TAG, "center params is null, recreate");
				centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			}
			// The margins keep the centered view clear of the side widths: a left width of 96 and
			// a right width of 48 give margins of 96 and 48. A side with no width entry reserves
			// nothing, even if its view exists.
			centerParams.leftMargin = mLeftSize == null || mLeftSize.length <= 0 ? 0 : mLeftSize[0];
			centerParams.rightMargin = mRightSize == null || mRightSize.length <= 0 ? 0 : mRightSize[0];
			centerParams.width = mCenterSize == null || mCenterSize.length <= 0 ? LayoutParams.WRAP_CONTENT : mCenterSize[0];
			centerParams.height = mCenterSize == null || mCenterSize.length <= 1 ? LayoutParams.FILL_PARENT : mCenterSize[1];
			centerParams.addRule(CENTER_IN_PARENT);
			addView(mCenterAction, centerParams);
		}

		mRightAction = factory.createRightAction();
		if (mRightAction != null) {
			mRightAction.setOnClickListener(mOnActionClick);
			LayoutParams rightParams = (LayoutParams) mRightAction.getLayoutParams();
			if (rightParams == null) {
				LogUtils.d(TAG, "right params is null, recreate");
				rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			}
			rightParams.width = mRightSize == null || mRightSize.length <= 0 ? LayoutParams.WRAP_CONTENT : mRightSize[0];
			rightParams.height = mRightSize == null || mRightSize.length <= 1 ? LayoutParams.FILL_PARENT : mRightSize[1];
			rightParams.addRule(ALIGN_PARENT_RIGHT);
			rightParams.addRule(CENTER_VERTICAL);
			addView(mRightAction, rightParams);
		}
	}

	/**
	 * These ImitateAction lifecycle callbacks have no effect on this view.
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
