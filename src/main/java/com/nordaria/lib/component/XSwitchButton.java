/*
 * A two-state switch built from an inflated layout that holds an on pair and an off pair, each
 * made of a text and an icon. Only the pair matching the current state is visible. Clicking flips
 * the state, updates visibility through initState, and then tells the listener the new state. The
 * btnClickable attribute, or a later setBtnClickable call, turns click handling off without
 * removing the click listener. setState still works and never calls the listener.
 */
package com.nordaria.lib.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaria.powermaster.R;

public class XSwitchButton extends RelativeLayout implements View.OnClickListener {
    public enum SWITCH_BTN {
        OFF, ON
    }

    public interface OnSwitchButtonListener {
        void onSwitchButtonClick(View v, SWITCH_BTN state);
    }

    /**
     * Starts OFF, so the freshly inflated view shows the off text and icon.
     */
    private SWITCH_BTN mState = SWITCH_BTN.OFF;

    /**
     * When false, onClick ignores taps entirely: there is no state change and no callback.
     */
    private boolean mClickable = true;
    private TextView mOnTv;
    private TextView mOffTv;
    private ImageView mOnIv;
    private ImageView mOffIv;

    /**
     * Listener which is used to monitor the switch of the component.
     */
    private OnSwitchButtonListener mListener;

    public XSwitchButton(Context context) {
        this(context, null);
    }

    public XSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        TypedArray ta = context
                .obtainStyledAttributes(attrs, R.styleable.XSwitchButtonStyle);
        if (ta != null) {
            // first attribute of the style: whether the button reacts to clicks
            mClickable = ta.getBoolean(R.styleable.XSwitchButtonStyle_btnClickable, true);
            // recycle the resources.
            ta.recycle();
        }

        // Inflated with this view as root, so the child views exist before the lookups below.
        LayoutInflater.from(context).inflate(R.layout.switch_btn_layout, this);
        setBackgroundResource(R.drawable.shape_switch_btn_bg);
        mOnTv = (TextView) findViewById(R.id.tv_switch_btn_on);
        mOffTv = (TextView) findViewById(R.id.tv_switch_btn_off);
        mOnIv = (ImageView) findViewById(R.id.iv_swith_btn_on);
        mOffIv = (ImageView) findViewById(R.id.iv_swith_btn_off);

        initState();

        setOnClickListener(this);
    }

    /**
     * Shows one pair and hides the other with GONE, so the hidden pair takes no space in the
     * layout.
     */
    private void initState() {

        switch (mState) {
            case OFF:
                mOnTv.setVisibility(View.GONE);
                mOnIv.setVisibility(View.GONE);
                mOffTv.setVisibility(View.VISIBLE);
                mOffIv.setVisibility(View.VISIBLE);
                break;
            case ON:
                mOnTv.setVisibility(View.VISIBLE);
                mOnIv.setVisibility(View.VISIBLE);
                mOffTv.setVisibility(View.GONE);
                mOffIv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Setting the current state again returns early without touching visibility; a new state is
     * stored and then shown. Never calls the listener.
     */
    public void setState(SWITCH_BTN state) {
        if (mState != state) {
            mState = state;
        } else {
            // Nothing to do.
            return;
        }

        initState();
    }

    public void setOnSwitchButtonListener(OnSwitchButtonListener listener) {
        mListener = listener;
    }

    public void removeSwitchButtonListener() {
        mListener = null;
    }

    public void setBtnClickable(boolean clickable) {
        mClickable = clickable;
    }

    /**
     * Example: in state OFF a click sets ON, shows the on pair, then calls the listener with ON,
     * so the listener always sees the state after the flip.
     */
    @Override
    public void onClick(View v) {
        if (mClickable) {
            if (mState == SWITCH_BTN.OFF) {
                setState(SWITCH_BTN.ON);
            } else {
                setState(SWITCH_BTN.OFF);
            }

            if (mListener != null) {
                mListener.onSwitchButtonClick(v, mState);
            }
        }
    }
}
