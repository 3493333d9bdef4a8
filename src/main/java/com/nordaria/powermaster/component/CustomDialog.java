/*
 * Abstract dialog base that wraps caller content in a container of fixed dimen width and wrapped
 * height. Content is added with setCustomView, either as a view or as a layout inflated straight
 * into the container. show and dismiss only act while a host activity can be found and is not
 * finishing. The host is looked up from the constructor context, then the dialog context, then the
 * owner activity.
 */
package com.nordaria.powermaster.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nordaria.powermaster.R;

public abstract class CustomDialog extends Dialog {

	private static final String TAG = "CustomDialog";

	private Context mContext;
	private ViewGroup mAnchorView;
	private int mWidth;

	public CustomDialog(Context context, int themeResId) {
		super(context, themeResId);
		initViews(context);
	}

	private void initViews(Context context) {
		mContext = context;
		mWidth = context.getResources().getDimensionPixelSize(R.dimen.custom_dialog_width);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		mAnchorView = (ViewGroup) LayoutInflater.from(context)
				.inflate(R.layout.dialog_custom_layout, null);
		// The container, not the dialog window, carries the fixed width given by the layout
		// params.
		setContentView(mAnchorView, params);
	}

	public void setCustomView(View view) {
		if (mAnchorView != null) {
			mAnchorView.addView(view);
		}
	}

	public void setCustomView(int layoutID) {
		// Passing the container as parent attaches the inflated layout to it directly.
		LayoutInflater.from(getContext()).inflate(layoutID, mAnchorView);
	}

	@Override
	public void show() {
		Activity anchor = getAnchorActivity();
		// Skipped when no host activity is found, it is finishing, or the dialog is already
		// showing.
		if (anchor != null && !anchor.isFinishing() && !isShowing()) {
			try {
				// Any exception from showing is swallowed, and the dialog just stays hidden.
				super.show();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void dismiss() {
		Activity anchor = getAnchorActivity();
		// With no host activity, or one that is finishing, this call does nothing.
		if (anchor != null && !anchor.isFinishing() && isShowing()) {
			super.dismiss();
		}
	}

	public Activity getAnchorActivity() {
		Activity anchor = null;
		if (mContext instanceof Activity) {
			anchor = (Activity) mContext;
		} else if (getContext() instanceof Activity) {
			anchor = (Activity) getContext();
		} else {
			anchor = getOwnerActivity();
		}
		return anchor;
	}

	public Context getApplicationContext() {
		Context context = getContext();
		// Falls back to the dialog's own context when it has no application context.
		if (context != null && context.getApplicationContext() != null) {
			context = context.getApplicationContext();
		}
		return context;
	}

	public int getWidth() {
		return mWidth;
	}

}
