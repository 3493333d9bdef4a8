/*
 * Refreshes each layer view that implements IViewLayer when its position is bound.
 */
package com.nordaria.powermaster.adapter;

import android.view.View;

import com.nordaria.powermaster.component.multilayer.BaseMultiLayerAdapter;
import com.nordaria.powermaster.component.multilayer.IViewLayer;

/**
 * 电量等级界面的layer adapter
 * @ClassName: PowerRankLayerAdapter
 * 
 */
public class PowerRankLayerAdapter extends BaseMultiLayerAdapter {

	@Override
	public void fillValue(int position, View convertView, View parent) {
		// Views of other types are left unchanged.
		if(convertView instanceof IViewLayer){
			((IViewLayer)convertView).refreshViews();
		}
		
	}

}
