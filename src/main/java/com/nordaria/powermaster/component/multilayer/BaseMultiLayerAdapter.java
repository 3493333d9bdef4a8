/*
 * Holds an ordered list of layer views plus the data-set observers registered by MultiLayerView.
 * Layers are added with addLayer; getView and getLayer both return the stored view for a position,
 * and subclasses put data into a layer through fillValue. The notify methods forward to every
 * registered observer.
 */
package com.nordaria.powermaster.component.multilayer;

import android.view.View;

import com.nordaria.lib.observer.XDataSetObservable;
import com.nordaria.lib.observer.XDataSetObserver;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMultiLayerAdapter {
	
    private final XDataSetObservable mDataSetObservable = new XDataSetObservable();
	
	/**
	 * Created lazily on the first non-null addLayer; while null the adapter reports zero layers.
	 */
	private List<View> mLayers;
	
	public void registerDataSetObserver(XDataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(XDataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();
    }
	
	public void addLayer(View view) {
		// Null views are ignored, so positions count only the views actually added.
		if (view != null) {
			if (mLayers == null) {
				mLayers = new ArrayList<View>();
			}
			mLayers.add(view);
		}
	}
	
	public View getLayer(int position) {
		// Returns null when no list exists or the position is out of range, e.g. position 3 with
		// three layers.
		return mLayers != null && position >= 0 && position < mLayers.size() ? mLayers.get(position) : null;
	}
	
	public int getCount() {
		return mLayers == null ? 0 : mLayers.size();
	}

	public long getViewId(int position) {
		// Returns -1 for an invalid position or null layer; otherwise the view's id, which can
		// itself be View.NO_ID (-1).
		return mLayers != null && position >= 0 && position < mLayers.size() && mLayers.get(position) != null ? mLayers
				.get(position).getId() : -1L;
	}

	public abstract void fillValue(int position, View view, View parent);

	/**
	 * convertView is ignored and the stored instance is returned, so each layer is a single view
	 * shared by every caller.
	 */
	public View getView(int position, View convertView, View parent) {
		return mLayers != null && position >= 0 && position < mLayers.size() ? mLayers.get(position) : null;
	}
}
