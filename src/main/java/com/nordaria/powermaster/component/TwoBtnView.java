/*
 * Builds a horizontal, centered row of two views that a subclass supplies, and treats them as a
 * pair in which one is selected at a time. The constructor asks the subclass for each view and its
 * size, attaches one shared click handler and adds the views. A tap, or a direct performLeftClick
 * or performRightClick call, marks that view selected, clears the other one and tells the listener
 * which side it was.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 双按钮控件
 * 
 */
public abstract class TwoBtnView extends LinearLayout {

	private View mLeftBtn;
	private View mRightBtn;

	public static enum BTN_TYPE {
		LEFT, // 左按钮
		RIGHT, // 右按钮
		UNKNOWN
	}

	public static interface OnTwoBtnClickListener {

		public void onBtnClick(View v, BTN_TYPE type);
	}

	private OnTwoBtnClickListener mListener;

	private OnClickListener mOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no listener set, a user tap is dropped before selection changes, so taps change
			// nothing until setOnTwoBtnClickListener is called.
			if (v == null || mListener == null) return;
			if (v.equals(mLeftBtn)) {
				performLeftClick();
			} else if (v.equals(mRightBtn)) {
				performRightClick();
			}
		}
	};

	public TwoBtnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public TwoBtnView(Context context) {
		this(context, null);
	}

	public TwoBtnView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Runs inside the constructor, so subclass overrides of the create and size methods execute
	 * before the subclass's own field initializers.
	 */
	private void initViews(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		int[] leftSize = getLeftSize();
		LayoutParams leftParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		// Size arrays hold width, then height. A missing width gives 0 with weight 1, so the two
		// views split the row evenly. A given width is kept and the leftover space is shared:
		// widths 100 and 50 in a 450 row give 250 and 200.
		leftParams.width = leftSize == null || leftSize.length <= 0 ? 0 : leftSize[0];
		leftParams.height = leftSize == null || leftSize.length <= 1 ? LayoutParams.WRAP_CONTENT : leftSize[1];
		leftParams.weight = 1;
		mLeftBtn = createLeftBtnView();
		if (mLeftBtn != null) {
			mLeftBtn.setOnClickListener(mOnClick);
			addView(mLeftBtn, leftParams);
		}

		int[] rightSize = getRightSize();
		LayoutParams rightParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		rightParams.width = rightSize == null || rightSize.length <= 0 ? 0 : rightSize[0];
		rightParams.height = rightSize == null || rightSize.length <= 1 ? LayoutParams.WRAP_CONTENT : rightSize[1];
		rightParams.weight = 1;
		mRightBtn = createRightBtnView();
		if (mRightBtn != null) {
			mRightBtn.setOnClickListener(mOnClick);
			addView(mRightBtn, rightParams);
		}
	}

	public void setOnTwoBtnClickListener(OnTwoBtnClickListener listener) {
		mListener = listener;
	}

	protected abstract View createLeftBtnView();

	protected abstract View createRightBtnView();

	protected abstract int[] getLeftSize();

	protected abstract int[] getRightSize();

	protected View getLeftBtnView() {
		return mLeftBtn;
	}

	protected View getRightBtnView() {
		return mRightBtn;
	}

	/**
	 * 选择左按钮，会触发点击事件
	 */
	public void performLeftClick() {
		mLeftBtn.setSelected(true);
		mRightBtn.setSelected(false);
		if (mListener != null) {
			mListener.onBtnClick(mLeftBtn, BTN_TYPE.LEFT);
		}
	}

	/**
	 * 选择右按钮，会触发点击事件
	 */
	public void performRightClick() {
		mLeftBtn.setSelected(false);
		mRightBtn.setSelected(true);
		if (mListener != null) {
			mListener.onBtnClick(mRightBtn, BTN_TYPE.RIGHT);
		}
	}
}
