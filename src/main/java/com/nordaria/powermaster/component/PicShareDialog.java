/*
 * Shows one picture in the content area of ButtonCustomDialog, taken from DialogInfo.content as a
 * drawable resource id, a Drawable or a Bitmap. Each shorter constructor passes defaults down to
 * the four-argument one, which lets the parent set up the dialog and then attaches the picture
 * layout. onRefreshView turns the content into a Drawable and stretches the ImageView to the
 * content width, keeping the picture's aspect ratio.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.R;

/**
 * 图片分享Dialog
 */
public class PicShareDialog extends ButtonCustomDialog {

	private ImageView mPicIv = null;

	public PicShareDialog(Context context) {
		this(context, R.style.Theme_XjjApp_CustomDialog);
	}

	public PicShareDialog(Context context, int theme) {
		this(context, theme, null);
	}

	public PicShareDialog(Context context, int theme, DialogInfo dInfo) {
		this(context, theme, dInfo, null);
	}

	public PicShareDialog(Context context, int theme, DialogInfo dInfo, OnDialogListener listener) {
		super(context, theme, dInfo, listener);
		initViews(context);
	}

	private void initViews(Context context) {
		attachContentView(R.layout.dialog_pic_share_content);
		mPicIv = (ImageView) findViewById(R.id.xiv_pic_content);
	}

	@Override
	protected void onRefreshView(DialogInfo dInfo) {
		// A null info, null content or missing ImageView leaves the dialog unchanged.
		if (dInfo != null && dInfo.content != null && mPicIv != null) {
			Drawable draw = null;
			if (dInfo.content instanceof Integer) {
				draw = getContext().getResources().getDrawable((Integer) dInfo.content);
			} else if (dInfo.content instanceof Drawable) {
				draw = (Drawable) dInfo.content;
			} else if (dInfo.content instanceof Bitmap) {
				draw = new BitmapDrawable((Bitmap) dInfo.content);
			} else {
				// Any other content type only logs, so draw stays null and the method returns just
				// below.
				LogUtils.e("unknown image resource type, should be Integer or drawable!");
			}
			if (draw == null) {
				return;
			}
			int contentWidth = getContentWidth();
			int picWidth = draw.getIntrinsicWidth();
			int picHeight = draw.getIntrinsicHeight();
			LogUtils.d(getContentWidth() + " " + getContentHeight() + " " + picWidth + " " + picHeight);

			// reset the proper size of container
			LinearLayout.LayoutParams picParams = (LinearLayout.LayoutParams) mPicIv.getLayoutParams();
			// Intrinsic width is -1 for drawables without a size, so this guard also keeps the
			// division below from using zero or a negative width.
			if (picParams != null && contentWidth > 0 && picWidth > 0) {
				picParams.width = contentWidth;
				// Multiplying before dividing keeps integer precision: content width 600 and a
				// 300x200 picture give 600*200/300 = 400.
				picParams.height = (picParams.width * picHeight) / picWidth;
				mPicIv.setLayoutParams(picParams);
			}

			try {
				// set image resource
				mPicIv.setImageDrawable(draw);
			} catch (Exception e) {
			}
		}

	}

}
