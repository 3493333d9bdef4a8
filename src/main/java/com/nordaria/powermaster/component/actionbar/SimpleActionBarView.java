/*
 * A title bar with a back button on the left, a centered text title and no right action. The title
 * text is read from the first attribute of SimpleActionBarViewStyle before fillViews(this) runs.
 * Tapping the left view finishes the hosting Activity.
 */
package com.nordaria.powermaster.component.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;

/**
 * 通用 ActionBar
 *
 */
public class SimpleActionBarView extends ActionBarView implements
		ActionBarFactory {

	private String mCenterText;

	public SimpleActionBarView(Context context) {
		// Every constructor chains to the three-argument one, so initViews runs exactly once per
		// instance.
		this(context, null);
	}

	public SimpleActionBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleActionBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		// With null attrs, as from the one-argument constructor, no value is set and getString(0)
		// returns null, leaving the title empty.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.SimpleActionBarViewStyle, 0, 0);
		if (a != null) {
			mCenterText = a.getString(0);
			// Returns the array to the shared pool; it must not be read after this call.
			a.recycle();
		}
		fillViews(this);
	}

	@Override
	public View createLeftAction() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.action_bar_back_left, null);
	}

	@Override
	public View createCenterAction() {
		TextView centerAction = new TextView(getContext());
		centerAction
				.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
		centerAction.setText(mCenterText);
		// The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
		// second time.
		centerAction.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(
						R.dimen.action_bar_title_size));
		centerAction.setGravity(Gravity.CENTER);
		return centerAction;
	}

	@Override
	public View createRightAction() {
		return null;
	}

	@Override
	public int[] getLeftSize() {
		// Returned as {width, height}: 50dp converted to pixels wide, filling the bar's height.
		return new int[] { ViewUtils.dp2px(50.0F), ViewGroup.LayoutParams.MATCH_PARENT };
	}

	@Override
	public int[] getCenterSize() {
		return new int[0];
	}

	@Override
	public int[] getRightSize() {
		return new int[0];
	}

	@Override
	public void onLeftActionClick(View v) {
		// Only finishes when the context is itself an Activity; in any other context the back tap
		// does nothing.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}

	@Override
	public void onCenterActionClick(View v) {
	}

	@Override
	public void onRightActionClick(View v) {
	}
}
