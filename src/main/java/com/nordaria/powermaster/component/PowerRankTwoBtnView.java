/*
 * Supplies the two toggle buttons of the power ranking action bar to the TwoBtnView base through
 * its overridable factory and size methods. The left button carries the soft ranking label and the
 * right one the hard ranking label. Both buttons use the same single-line, centred text style and
 * the same size.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;

public class PowerRankTwoBtnView extends TwoBtnView {

	public PowerRankTwoBtnView(Context context) {
		super(context);
	}

	@Override
	protected View createLeftBtnView() {
		TextView tv = new TextView(getContext());
		// getDimension already returns pixels, so the size is set in PX units to avoid scaling it
		// twice.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.action_bar_btn_txt_size));
		tv.setTextColor(getResources().getColorStateList(R.drawable.selector_action_bar_btn_txt));
		tv.setText(R.string.action_bar_rank_soft);
		tv.setBackgroundResource(R.drawable.selector_two_btn_left_bg);
		tv.setSingleLine();
		tv.setEllipsize(TruncateAt.MARQUEE);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	@Override
	protected View createRightBtnView() {
		TextView tv = new TextView(getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.action_bar_btn_txt_size));
		tv.setTextColor(getResources().getColorStateList(R.drawable.selector_action_bar_btn_txt));
		tv.setText(R.string.action_bar_rank_hard);
		tv.setBackgroundResource(R.drawable.selector_two_btn_right_bg);
		tv.setSingleLine();
		tv.setEllipsize(TruncateAt.MARQUEE);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	@Override
	protected int[] getLeftSize() {
		// Both sides return the same pair, with 35dp converted to pixels as the second entry.
		return new int[] { 0, ViewUtils.dp2px(35) };
	}

	@Override
	protected int[] getRightSize() {
		return new int[] { 0, ViewUtils.dp2px(35) };
	}

}
