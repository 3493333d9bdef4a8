/*
 * Holds a Drawable, set from a resource id through the app's resources, set directly, or wrapped
 * from a Bitmap; a null bitmap clears it.
 */
package com.nordaria.lib.obj;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nordaria.powermaster.XjjApp;

public class XImage {

	private Drawable drawable;
	
	public void setImage(int id) {
		drawable = XjjApp.self().getResources().getDrawable(id);
	}
	
	public void setImage(Drawable drawable) {
		this.drawable = drawable;
	}
	
	public void setImage(Bitmap bitmap) {
		if (bitmap == null) {
			drawable = null;
		} else {
			drawable = new BitmapDrawable(bitmap);
		}
	}
	
	public Drawable getImage() {
		return drawable;
	}
	
}
