/*
 * Holds text set directly or loaded from a resource id through the app's resources.
 */
package com.nordaria.lib.obj;

import com.nordaria.powermaster.XjjApp;

public class XText {

	private CharSequence text;
	
	public void setText(int id) {
		text = XjjApp.self().getResources().getText(id);
	}
	
	public void setText(CharSequence text) {
		this.text = text;
	}
	
	public CharSequence getText() {
		return text;
	}
	
}
