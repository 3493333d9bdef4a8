/*
 * A FrameLayout that stacks every adapter layer as a child and shows one at a time. setAdapter
 * moves the observer registration to the new adapter and re-adds all layers; showView makes one
 * layer visible, hides the rest and asks the adapter to fill it. The shown position is kept in
 * mVisiblePos so resume and pause reach only that layer, while destroy reaches every layer.
 * Data-set notifications arrive through empty handlers.
 */
package com.nordaria.powermaster.component.multilayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nordaria.lib.listener.ImitateAction;
import com.nordaria.lib.observer.XDataSetObserver;

public class MultiLayerView extends FrameLayout implements XDataSetObserver,
		ImitateAction {

	private BaseMultiLayerAdapter mAdapter;

	/**
	 * Stays -1 until showView runs; getLayer(-1) returns null, so onResume and onPause do nothing
	 * before then.
	 */
	private int mVisiblePos = -1;

	public MultiLayerView(Context context) {
		this(context, null);
	}

	public MultiLayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setAdapter(BaseMultiLayerAdapter adapter) {
		// The old adapter is unregistered first so it stops notifying this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(this);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(this);
		}
		requestUpdateLayers();
	}

	// 当调用新的 adapter 时需要刷新所有的 Layer
	private void requestUpdateLayers() {
		removeAllViews();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// Children are added in adapter order, so child index equals layer position, which
				// requestUpdateDatas relies on.
				addView(mAdapter.getView(i, null, this));
			}
		}
	}

	private void requestUpdateDatas(int position) {
		// Checked against the child count, so a layer added to the adapter after setAdapter has no
		// child and receives no data.
		if (mAdapter != null && position >= 0 && position < getChildCount()) {
			mAdapter.fillValue(position, getChildAt(position), this);
		}
	}

	private void requestUpdateVisibility(int position) {
		if (mAdapter != null) {
			View view;
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if ((view = mAdapter.getLayer(i)) != null) {
					if (i == position) {
						if (view.getVisibility() != View.VISIBLE) {
							view.setVisibility(View.VISIBLE);
						}
						// initViews is called every time the layer is shown, even if it was
						// already visible.
						if(view instanceof IViewLayer) {
							((IViewLayer)view).initViews();
						}
					} else {
						if (view.getVisibility() != View.GONE) {
							view.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		// Stored even when out of range: showView(5) with three layers hides all three and records
		// 5.
		mVisiblePos = position;
	}

	// 显示指定位置的 Layer，隐藏其余 Layer，并填充其数据
	public void showView(int position) {
		// Visibility is applied before data, so fillValue runs on a layer that is already visible
		// and initialized.
		requestUpdateVisibility(position);
		requestUpdateDatas(position);
	}

	@Override
	public void onChanged() {
		
	}

	@Override
	public void onInvalidated() {
		
	}

	@Override
	public void onResume() {
		if (mAdapter != null) {
			View curView = mAdapter.getLayer(mVisiblePos);
			if(curView instanceof IViewLayer) {
				((IViewLayer)curView).refreshViews();
			}
		}
	}

	@Override
	public void onPause() {
		if (mAdapter != null) {
			View curView = mAdapter.getLayer(mVisiblePos);
			if(curView instanceof IViewLayer) {
				((IViewLayer)curView).recycleViews();
			}
		}
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onDestroy() {
		if(mAdapter != null) {
			for(int i = 0; i < mAdapter.getCount(); i++) {
				// Every layer implementing IViewLayer is destroyed, shown or hidden, not just the
				// visible one.
				if(mAdapter.getLayer(i) instanceof IViewLayer) {
					((IViewLayer)mAdapter.getLayer(i)).destroyViews();
				}
			}
		}
	}
}
