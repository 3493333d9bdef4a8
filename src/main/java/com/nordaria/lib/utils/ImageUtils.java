/*
 * Draws rotated text onto a bitmap and saves a bitmap to a file, creating parent directories
 * first.
 */
package com.nordaria.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageUtils {

	public static Bitmap addTxtMark(Bitmap bitmap, String text, float x, float y, float angle, Paint paint) {
		if(bitmap == null || TextUtils.isEmpty(text)) {
		} else {
			// Draws directly into the given bitmap, which must be mutable, and returns that same
			// object.
			Canvas canvas = new Canvas(bitmap);
			// Rotating by -angle about (x, y), drawing, then rotating back tilts only the text;
			// the canvas ends unrotated.
			canvas.rotate(-angle, x, y);
			canvas.drawText(text, x, y, paint);
			canvas.rotate(angle, x, y);
			canvas.save(Canvas.ALL_SAVE_FLAG);
		}
		return bitmap;
	}
	
	public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
		boolean succ = true;
		if(TextUtils.isEmpty(path) || bitmap == null) {
			succ = false;
		} else {
			File file = new File(path);
			if (file.getParentFile() != null) {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
			}

			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// succ stays true once the file opens; compress is given quality 100 for the chosen
			// format.
			if (out != null) {
				bitmap.compress(format, 100, out);
				CloserUtils.close(out);
			} else {
				succ = false;
			}
		}
		return succ;
	}

}
