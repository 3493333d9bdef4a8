/*
 * A FrameLayout that inflates the loading layout into itself when it is built and keeps the text
 * view it finds there, so setText can change the line under the progress circle. The one- and
 * two-argument constructors chain down to the three-argument one.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordaria.powermaster.R;

/**
 * Spinning progress circle with a line of text under it, shown while a list loads.
 */
public class LoadingView extends FrameLayout {

	private static final String TAG = "LoadingView";

	private TextView mTextView;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.loading_layout,
				this);
		mTextView = (TextView) findViewById(R.id.tv_loading_txt);
	}

	public void setText(int resId) {
		// Guards against a layout with no view of that id, where findViewById returned null.
		if (mTextView != null) {
			mTextView.setText(resId);
		}
	}

}
