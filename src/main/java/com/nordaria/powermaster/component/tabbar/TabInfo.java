package com.nordaria.powermaster.component.tabbar;

/**
 * TabInfo内容描述，包含了图标，标签等信息
 * 
 */
public class TabInfo {
	/**
	 * Resource ids default to 0 when unset; only the icon and text ids are read by TabHolder.
	 */
	private int iconResId; // tab标签的图标 resId
	private int tagTxtResId; // tab标签文字内容 resId
	private int tagSizeResId; // tab标签文字大小
	private int tagColorResId; // tab标签文字颜色
	private int bgResId; // tab标签背景

	/**
	 * Must equal the tab's position in the list passed to TabBarView, because clicks select by
	 * this value.
	 */
	private int index; // tab 序号

	public TabInfo() {

	}

	/**
	 * 设置 tab标签的图标 resId
	 * 
	 * @param in
	 * @return
	 */
	public TabInfo setIcon(int in) {
		this.iconResId = in;

		return this;
	}

	public int getIconResId() {
		return iconResId;
	}

	/**
	 * 设置 tab标签文字内容 resId
	 * 
	 * @param in
	 * @return
	 */
	public TabInfo setTagTxtResId(int in) {
		this.tagTxtResId = in;

		return this;
	}

	public int getTagTxtResId() {
		return this.tagTxtResId;
	}

	/**
	 * 设置tab标签文字大小
	 * 
	 * @param in
	 * @return
	 */
	public TabInfo setTagSizeResId(int in) {
		this.tagSizeResId = in;

		return this;
	}

	public int getTagSizeResId() {
		return this.tagSizeResId;
	}

	/**
	 * 设置tab标签文字颜色
	 * 
	 * @param in
	 * @return
	 */
	public TabInfo setTagColorResId(int in) {
		this.tagColorResId = in;

		return this;
	}

	public int getTagColorResId() {
		return this.tagColorResId;
	}

	/**
	 * 设置tab项目背景
	 * 
	 * @param in
	 * @return
	 */
	public TabInfo setBgResId(int in) {
		this.bgResId = in;

		return this;
	}

	public int getBgResId() {
		return this.bgResId;
	}

	/**
	 * 设置tab下标
	 * 
	 * @param index
	 * @return
	 */
	public TabInfo setIndex(int index) {
		this.index = index;

		return this;
	}

	public int getIndex() {
		return index;
	}
}
