/*
 * Shows a plain text prompt inside the content area of ButtonCustomDialog. The constructors chain
 * to the four-argument one, which adds a white 14sp XTextView with 20dp side margins and a 10dp
 * top margin. onRefreshView copies DialogInfo.content into that text view.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaria.lib.component.XTextView;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;

public class PromptDialog extends ButtonCustomDialog {

	private TextView mContentTv = null;

	public PromptDialog(Context context) {
		this(context, R.style.Theme_XjjApp_CustomDialog);
	}

	public PromptDialog(Context context, int theme) {
		this(context, theme, null);
	}

	public PromptDialog(Context context, int theme, DialogInfo dInfo) {
		this(context, theme, dInfo, null);
	}

	public PromptDialog(Context context, int theme, DialogInfo dInfo, OnDialogListener listener) {
		super(context, theme, dInfo, listener);
		initViews(context);
	}

	private void initViews(Context context) {
		mContentTv = new XTextView(context);
		mContentTv.setTextColor(Color.WHITE);
		mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = ViewUtils.dp2px(20);
		params.topMargin = ViewUtils.dp2px(10);
		params.rightMargin = ViewUtils.dp2px(20);
		attachContentView(mContentTv, params);
	}

	@Override
	protected void onRefreshView(DialogInfo dInfo) {
		if (dInfo != null) {
			// Conversion of the content object into text is left to setTextObj; a null info leaves
			// the current text in place.
			setTextObj(mContentTv, dInfo.content);
		}
	}

}
