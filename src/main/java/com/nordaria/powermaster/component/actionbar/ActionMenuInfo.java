/*
 * Holds an icon resource id, a tag resource id and an index for one action menu entry; each setter
 * returns the same object, so calls can be chained.
 */
package com.nordaria.powermaster.component.actionbar;

public class ActionMenuInfo {

	private int iconResId;

	private int tagResId;

	private int index;

	public ActionMenuInfo setIcon(int iconResId) {
		this.iconResId = iconResId;
		return this;
	}
	
	public int getIconResId() {
		return iconResId;
	}

	public ActionMenuInfo setTagResId(int tagResId) {
		this.tagResId = tagResId;
		return this;
	}
	
	public int getTagResId() {
		return tagResId;
	}

	public ActionMenuInfo setIndex(int index) {
		this.index = index;
		return this;
	}
	
	public int getIndex() {
		return index;
	}
}
