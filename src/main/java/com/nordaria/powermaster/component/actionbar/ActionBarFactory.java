/*
 * Supplies the left, center and right views of a title bar, each view's size as a
 * width-then-height array, and the handler to call when each view is clicked.
 */
package com.nordaria.powermaster.component.actionbar;

import android.view.View;

/**
 * <h1>标题栏工厂<h1>
 * 
 */
public interface ActionBarFactory {

	/**
	 * 创建视图
	 *
	 * @return view
	 */
	public View createLeftAction();

	public View createCenterAction();

	public View createRightAction();

	/**
	 * 点击事件
	 *
	 * @param view
	 */
	public void onLeftActionClick(View view);

	public void onCenterActionClick(View view);

	public void onRightActionClick(View view);

	public int[] getLeftSize();

	public int[] getCenterSize();

	public int[] getRightSize();

}
