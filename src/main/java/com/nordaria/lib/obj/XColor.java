/*
 * Holds a ColorStateList, transparent by default; the int setter wraps one color that applies to
 * every state.
 */
package com.nordaria.lib.obj;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class XColor {

	private ColorStateList colors = ColorStateList.valueOf(Color.TRANSPARENT);
	
	public void setColor(int color) {
		colors = ColorStateList.valueOf(color);
	}
	
	public void setColor(ColorStateList colors) {
		this.colors = colors;
	}
	
	public ColorStateList getColor() {
		return colors;
	}
	
}
