/*
 * Shows a button whose label, text color and background follow one of five states and an ability
 * flag, and reports clicks together with the current state. setState and setAbility each store
 * their value and then call refreshBtnState. That method fills a private holder from resources and
 * pushes its text, color and background onto the button, so the view reflects the last state and
 * flag set. The button is its own click listener and forwards taps to an optional
 * OnStateButtonClickListener.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.nordaria.lib.obj.XColor;
import com.nordaria.lib.obj.XImage;
import com.nordaria.lib.obj.XText;
import com.nordaria.powermaster.R;

public class StateButton extends Button implements View.OnClickListener {

	/**
	 * Scratch holder reused by every refresh; any value a state does not set keeps whatever the
	 * previous refresh left in it.
	 */
	private final StateHolder mHolder = new StateHolder();
	private STATE_BTN mState;
	private OnStateButtonClickListener mListener;
	/**
	 * Starts true, so a new button uses the colored look and delivers clicks once a state other
	 * than NONE is set.
	 */
	private boolean mAbility = true;

	private static class StateHolder {
		final XText txt = new XText();
		final XColor txtColor = new XColor();
		final XImage background = new XImage();
	}

	public enum STATE_BTN {
		NONE, // none
		DISABLE, // can't view
		VIEW, // can view
		SHUTDOWN, // shutdown background app
		UNINSTALL // uninstall application
	}

	public StateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	public StateButton(Context context) {
		this(context, null);
	}

	public StateButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews(Context context, AttributeSet attrs) {
		mState = STATE_BTN.NONE;
		setOnClickListener(this);
		refreshBtnState();
	}

	/**
	 * DISABLE uses the gray look whatever the ability flag says. SHUTDOWN, UNINSTALL and VIEW use
	 * a colored selector when the flag is true and the gray shape when it is false, with the same
	 * label either way. NONE sets nothing and re-applies what the holder already holds.
	 */
	private void refreshBtnState() {
		switch (mState) {
		case DISABLE:
			mHolder.txt.setText(R.string.common_btn_state_view);
			mHolder.txtColor.setColor(getResources().getColorStateList(R.color.common_btn_gray_txt));
			mHolder.background.setImage(R.drawable.shape_btn_bg_gray);
			break;
		case SHUTDOWN:
			if (mAbility) {
				mHolder.txt.setText(R.string.common_btn_state_shutdown);
				mHolder.txtColor.setColor(getResources().getColorStateList(R.color.common_btn_txt));
				mHolder.background.setImage(R.drawable.selector_btn_bg_dark_red);
			} else {
				mHolder.txt.setText(R.string.common_btn_state_shutdown);
				mHolder.txtColor.setColor(getResources().getColorStateList(R.color.common_btn_gray_txt));
				mHolder.background.setImage(R.drawable.shape_btn_bg_gray);
			}
			break;
		case UNINSTALL:
			if (mAbility) {
				mHolder.txt.setText(R.string.common_btn_state_uninstall);
				mHolder.txtColor.setColor(getResources().getColorStateList(R.color.common_btn_txt));
				mHolder.background.setImage(R.drawable.selector_btn_bg_dark_red);
			} else {
				mHolder.txt.setText(R.string.common_btn_state_uninstall);
				mHolder.txtColor.setColor(getResources().getColorStateList(R.color.common_btn_gray_txt));
				mHolder.background.setImage(R.drawable.shape_btn_bg_gray);
			}
			break;
		case VIEW:
			if (mAbility) {
				mHolder.txt.setText(R.string.common_btn_state_view);
				mHolder.txtColor.setColor(getResources().getColorStateList(R.color.common_btn_txt));
				mHolder.background.setImage(R.drawable.selector_btn_bg_blue);
			} else {
				mHolder.txt.setText(R.string.common_btn_state_view);
				mHolder.txtColor.setColor(getResources().getColorStateList(R.color.common_btn_gray_txt));
				mHolder.background.setImage(R.drawable.shape_btn_bg_gray);
			}
			break;
		default:
			break;
		}
		setText(mHolder.txt.getText());
		setTextColor(mHolder.txtColor.getColor());
		setBackgroundDrawable(mHolder.background.getImage());
	}

	public void setState(STATE_BTN state) {
		mState = state;
		refreshBtnState();
	}

	public void setAbility(boolean ability) {
		mAbility = ability;
		refreshBtnState();
	}

	/**
	 * A null color list becomes transparent, which hides the text, so the platform is never handed
	 * null.
	 */
	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors == null ? ColorStateList.valueOf(Color.TRANSPARENT) : colors);
	}

	@Override
	public void onClick(View v) {
		// Only the ability flag gates the callback, so a button in the DISABLE state is still
		// reported while the flag is true.
		if (mListener != null && mAbility) {
			mListener.onStateButtonClick(v, mState);
		}
	}

	public void setOnStateButtonClickListener(OnStateButtonClickListener l) {
		mListener = l;
	}

	public static interface OnStateButtonClickListener {
		public void onStateButtonClick(View btn, STATE_BTN stateBtn);
	}
}
