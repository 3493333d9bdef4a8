/*
 * Lays children out in rows of equal-width cells, the column count coming from the column
 * attribute (default 2) or setColumn. onMeasure sets the cell width and adds up the tallest child
 * of each row into the total height; onLayout repeats the same row-wrapping walk, so the two must
 * stay in step, and places each child at the cell width and its own measured height.
 */
package com.nordaria.lib.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nordaria.powermaster.R;

public class GridLayout extends ViewGroup {
	private static final int MARGIN_PX = 0;
	private static final int DEF_COLUMN = 2;

	private int mColumn; // 列数
	private int mItemWidth; // item宽度

	private static final String TAG = "GridLayout";

	public GridLayout(Context context) {
		this(context, null);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.GridLayout);
		mColumn = DEF_COLUMN;
		if (array != null) {
			mColumn = array.getInt(R.styleable.GridLayout_column, DEF_COLUMN);
			array.recycle();
		}
	}

	/**
	 * The value must be positive, since onMeasure divides the width by it.
	 */
	public void setColumn(int column) {
		mColumn = column;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Truncating division keeps mColumn cells within the width: 300 px over 2 columns gives
		// 150, and a third cell at 300 + 150 > 300 wraps. With child heights 40, 60 and 50, the
		// rows are 60 and 50 tall, so the height is 110.
		mItemWidth = measuredWidth / mColumn;
		int width = 0; // 当前的总宽度
		int height = 0; // 当前总高度
		int lineMaxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != null) {
				// Children get no size constraint; only their natural height is used, their width
				// being replaced by mItemWidth.
				child.measure(MeasureSpec.UNSPECIFIED,
						MeasureSpec.UNSPECIFIED);
				int childWidth = mItemWidth;
				int childHeight = child.getMeasuredHeight();
				if ((width + MARGIN_PX + childWidth) > measuredWidth) {
					width = childWidth + MARGIN_PX;
					height += MARGIN_PX + lineMaxHeight;
					lineMaxHeight = childHeight;
				} else {
					width += MARGIN_PX + childWidth;
					if (lineMaxHeight < childHeight) {
						lineMaxHeight = childHeight;
					}
				}
			}
		}
		height += MARGIN_PX + lineMaxHeight;
		// 需要保留计算的高度MeasureSpec
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(height, heightMode));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0; // 当前的宽度
		int y = 0; // 当前的高度
		int lineMaxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != null) {
				int childWidth = mItemWidth;
				int childHeight = child.getMeasuredHeight();
				if ((x + MARGIN_PX + childWidth) > r - l) {
					x = 0;
					y += MARGIN_PX + lineMaxHeight;
					lineMaxHeight = 0;
				}
				child.layout(x + MARGIN_PX, y + MARGIN_PX, x + MARGIN_PX
						+ childWidth, y + MARGIN_PX + childHeight);
				// Each row is advanced by its own tallest child, as in onMeasure.
				if (lineMaxHeight < childHeight) {
					lineMaxHeight = childHeight;
				}
				x += MARGIN_PX + childWidth;
			}
		}
	}
}
