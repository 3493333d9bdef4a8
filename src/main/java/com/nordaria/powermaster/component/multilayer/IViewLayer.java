/*
 * Lifecycle callbacks MultiLayerView calls on layer views implementing them.
 */
package com.nordaria.powermaster.component.multilayer;

public interface IViewLayer {

	void initViews();
	
	void refreshViews();
	
	void recycleViews();
	
	void destroyViews();
}
