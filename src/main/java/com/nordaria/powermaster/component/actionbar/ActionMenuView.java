/*
 * Shows a scrollable popup menu whose rows come from a ListAdapter and sit in a container that a
 * subclass builds. Setting the adapter, the divider or a size limit marks the content invalid.
 * notifyDataSetChanged, which both showAsDropDown overloads also call, then rebuilds every row,
 * inserts dividers and sizes the popup to its content within the limits. Each row carries its
 * index as a view tag, and the shared click handler reads it back when reporting a tap.
 */
package com.nordaria.powermaster.component.actionbar;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.nordaria.lib.component.XScrollView;
import com.nordaria.powermaster.R;

/**
 * 使用ScrollView包装，这样可以显示更多
 * 
 */
public abstract class ActionMenuView extends PopupWindow {

	private ScrollView mScrollView;
	private ViewGroup mContainer;
	private ListAdapter mAdapter;
	private OnActionItemClickListener mListener;

	private LinearLayout.LayoutParams mDividerParams;
	// 分隔线; 0 draws no divider background
	private int mDividerBgResId = 0;

	public static interface OnActionItemClickListener {
		public void onActionItemClick(View v, int position);
	}

	/**
	 * Sentinel that means no limit, so a limit explicitly set to Integer.MAX_VALUE counts as
	 * unset.
	 */
	protected final int UNSPECIFY_VALUE = Integer.MAX_VALUE;

	private int mMaxWidth = UNSPECIFY_VALUE;
	private int mMinWidth = UNSPECIFY_VALUE;

	private int mMaxHeight = UNSPECIFY_VALUE;
	private int mMinHeight = UNSPECIFY_VALUE;

	private Context mContext;

	/**
	 * Rows are rebuilt only after setAdapter or a divider or size setter sets this flag. It is
	 * never reset.
	 */
	private volatile boolean mInvalidate = false;

	private boolean mDismissAfterAction = true;

	public ActionMenuView(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Called from the constructor, so the subclass's createActionMenu runs before subclass fields
	 * are initialized. If it returns null, the popup shows an empty scroll view and refreshes do
	 * nothing.
	 */
	private void initViews(Context context) {
		mContext = context;
		mScrollView = new XScrollView(context);
		mContainer = createActionMenu(context);
		if (mContainer != null) {
			mScrollView.addView(mContainer);
		}
		setContentView(mScrollView);

		// The default divider is full width and one pixel tall; the margin and height setters
		// change this same object.
		mDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		setOutsideTouchable(true);
		// Gives the popup a background, so that together with setOutsideTouchable a touch outside
		// it can dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
	}

	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mInvalidate = true;
		notifyDataSetChanged();
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Because the flag is never cleared, every call after the first setting change rebuilds all
	 * rows. This includes the call made by each showAsDropDown, so setters other than setAdapter
	 * take effect at the next such call.
	 */
	public void notifyDataSetChanged() {
		if (mInvalidate) {
			refreshViews();
		}
	}

	public void setDividerBackgroundResource(int resId) {
		mDividerBgResId = resId;
		mInvalidate = true;
	}

	public void setDividerMargin(int left, int top, int right, int bottom) {
		if (mDividerParams == null) {
			mDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		mDividerParams.leftMargin = left;
		mDividerParams.topMargin = top;
		mDividerParams.rightMargin = right;
		mDividerParams.bottomMargin = bottom;
		mInvalidate = true;
	}

	public void setDividerHeight(int height) {
		if (mDividerParams == null) {
			mDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		mDividerParams.height = height;
		mInvalidate = true;
	}

	/**
	 * 设置最大宽度
	 */
	public void setMaxWidth(int width) {
		mMaxWidth = width;
		mInvalidate = true;
	}

	public int getMaxWidth() {
		return mMaxWidth;
	}

	/**
	 * 设置最小宽度
	 */
	public void setMinWidth(int width) {
		mMinWidth = width;
		mInvalidate = true;
	}

	public int getMinWidth() {
		return mMinWidth;
	}

	/**
	 * 设置最大高度
	 */
	public void setMaxHeight(int height) {
		mMaxHeight = height;
		mInvalidate = true;
	}

	public int getMaxHeight() {
		return mMaxHeight;
	}

	/**
	 * 设置最小高度
	 */
	public void setMinHeight(int height) {
		mMinHeight = height;
		mInvalidate = true;
	}

	public int getMinHeight() {
		return mMinHeight;
	}

	public boolean isMaxWidthLimit() {
		return mMaxWidth != UNSPECIFY_VALUE;
	}

	public boolean isMinWidthLimit() {
		return mMinWidth != UNSPECIFY_VALUE;
	}

	public boolean isMaxHeightLimit() {
		return mMaxHeight != UNSPECIFY_VALUE;
	}

	public boolean isMinHeightLimit() {
		return mMinHeight != UNSPECIFY_VALUE;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		if (mScrollView != null) {
			mScrollView.setPadding(left, top, right, bottom);
		}
	}

	public Context getContext() {
		return mContext;
	}

	private View.OnClickListener mOnActionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed first; then the item is reported with the index that
			// refreshViews stored in its tag.
			if (mDismissAfterAction) {
				dismiss();
			}
			int position = -1;
			try {
				position = (Integer) v.getTag(R.id.action_menu_index);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (mListener != null) {
				mListener.onActionItemClick(v, position);
			}
		}
	};

	/**
	 * 创建标题栏菜单布局，由孩子去实现。
	 * <p>
	 * 只需要返回{@link ViewGroup}类型对象，节省时间去深入了解{@link PopupWindow}。
	 * </p>
	 */
	protected abstract ViewGroup createActionMenu(Context context);

	/**
	 * 刷新视图
	 */
	private void refreshViews() {
		if (mContainer == null) return;

		mContainer.removeAllViews();
		if (mAdapter != null) {
			// Each row is built fresh, with no recycled view, and tagged with its position. A
			// divider follows every row except the last, so 3 rows get 2 dividers. A divider view
			// is created for every row, even the last, where it is not added.
			for (int i = 0; i < mAdapter.getCount(); ++i) {
				View child = mAdapter.getView(i, null, mContainer);
				child.setTag(R.id.action_menu_index, i);
				child.setOnClickListener(mOnActionClickListener);
				mContainer.addView(child);
				// 分隔线
				View divider = new View(getContext());
				divider.setBackgroundResource(mDividerBgResId);
				if (i < mAdapter.getCount() - 1) {
					mContainer.addView(divider, mDividerParams);
				}
			}

			// Sizing runs only when an adapter is set; with no adapter the container is emptied
			// but the popup keeps its previous size.
			adjustSize();
		}
	}

	private void adjustSize() {
		if (mContainer == null) return;
		// Measures with the unspecified mode so the container reports its natural size, plus the
		// scroll view's side padding, which is then clamped to the limits. For example, a width of
		// 300 with a max of 240 becomes 240.
		mContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = mContainer.getMeasuredWidth() + mScrollView.getPaddingLeft() + mScrollView.getPaddingRight();
		int height = mContainer.getMeasuredHeight();

		// The minimum is applied before the maximum, so when the minimum exceeds the maximum the
		// maximum wins. Height adds no padding.
		if (isMinWidthLimit() && width < getMinWidth()) {
			width = getMinWidth();
		}
		if (isMaxWidthLimit() && width > getMaxWidth()) {
			width = getMaxWidth();
		}

		if (isMinHeightLimit() && height < getMinHeight()) {
			height = getMinHeight();
		}
		if (isMaxHeightLimit() && height > getMaxHeight()) {
			height = getMaxHeight();
		}

		// The container fills the popup width and wraps its rows, so the popup size set below
		// decides the visible area and the scroll view scrolls any overflow.
		ViewGroup.LayoutParams params = mContainer.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		mContainer.setLayoutParams(params);

		setWidth(width);
		setHeight(height);
	}

	/**
	 * Rebuilds and resizes before showing, so the popup opens at the size computed from the
	 * current rows.
	 */
	@Override
	public void showAsDropDown(View anchor) {
		notifyDataSetChanged();
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		notifyDataSetChanged();
		super.showAsDropDown(anchor, xoff, yoff);
	}
}
