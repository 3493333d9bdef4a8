/*
 * Dialog base that wraps a title, a content area filled by callers or subclasses, and a row of
 * zero to three buttons described by a DialogInfo. Each time the info is set, refreshDialog runs.
 * It first lets the subclass update its own views through onRefreshView, then sets the title,
 * rebuilds the buttons and decides whether the dialog is cancelable. Button clicks, showing and
 * dismissal are reported to one OnDialogListener, with the button's index as the click code.
 */
package com.nordaria.powermaster.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaria.lib.component.XButton;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;

import java.lang.ref.Reference;

public abstract class ButtonCustomDialog extends CustomDialog {

    private TextView mTitleTv;
    private ViewGroup mContentLayout;
    private View mDividerTopView;
    private View mDividerBottomView;
    private LinearLayout mBtnLayout;

    /**
     * Read by subclasses in onRefreshView and passed back to the listener; when null, the title
     * and buttons are left as they were.
     */
    protected DialogInfo mDialogInfo;
    private OnDialogListener mListener;

    /**
     * Click code for a button whose position tag could not be read; such a click does not dismiss
     * the dialog.
     */
    public static final int INVALIDATE_BTN_POS = -1;

    /**
     * btnType sets the button count, and btnTxts and btnBgs must then have at least that many
     * entries, indexed by button position, or refreshDialog throws. The title and each btnTxts
     * entry may be a string resource id, a String or another CharSequence.
     */
    public static class DialogInfo {

        public static final int DIALOG_BTN_TYPE_NONE = 0;
        public static final int DIALOG_BTN_TYPE_ONE = 1;
        public static final int DIALOG_BTN_TYPE_TWO = 2;
        public static final int DIALOG_BTN_TYPE_THREE = 3;

        public Object title;
        public Object content;
        public Reference ref;
        public Object arg0;
        public Object arg1;
        public Object tag;

        public int btnType;
        public Object[] btnTxts;
        public int[] btnBgs;

        public Object extras;

    }

    /**
     * onShow follows the dialog's show, onBtnClick receives the button index as what, and
     * onDismiss receives the DialogInfo current at dismissal.
     */
    public interface OnDialogListener {
        void onShow();

        void onDismiss(DialogInfo info);

        void onBtnClick(DialogInfo info, Dialog dialog, View v, int what);
    }

    public ButtonCustomDialog(Context context, int theme) {
        this(context, theme, null);
    }

    public ButtonCustomDialog(Context context, int theme, DialogInfo info) {
        this(context, theme, info, null);
    }

    public ButtonCustomDialog(Context context, int theme, DialogInfo info, OnDialogListener listener) {
        super(context, theme);
        // initViews reaches refreshDialog, which calls the abstract onRefreshView before any
        // subclass constructor body or field initializer has run, so subclass fields are still
        // unset at that first call.
        initViews(context, info, listener);
    }

    private void initViews(Context context, DialogInfo info, OnDialogListener listener) {
        setCustomView(R.layout.dialog_custom_btn_layout);
        mTitleTv     = (TextView)    findViewById(R.id.tv_dialog_button_custom_title);
        mContentLayout = (ViewGroup)  findViewById(R.id.ll_dialog_button_custom_content);
        mDividerBottomView  = findViewById(R.id.v_dialog_button_custom_line2);
        mBtnLayout   = (LinearLayout) findViewById(R.id.ll_dialog_button_custom_btn_layout);
        setDialogInfo(info, listener);
    }

    /**
     * 设置内容
     * @param view
     */
    public void attachContentView(View view) {
        if (mContentLayout != null) {
            mContentLayout.addView(view);
        }
    }

    public void attachContentView(View view, ViewGroup.LayoutParams params) {
        if (mContentLayout != null) {
            mContentLayout.addView(view, params);
        }
    }

    public void attachContentView(int layoutId) {
        // The content area is passed as the parent, so the inflated root is attached to it and
        // takes layout params from it.
        LayoutInflater.from(getContext()).inflate(layoutId, mContentLayout);
    }

    public void updateDialogInfo(DialogInfo info) {
        this.mDialogInfo = info;
        refreshDialog();
    }

    /**
     * Replaces the info and redraws while keeping the current listener.
     */
    public void setDialogInfo(DialogInfo info){
        this.mDialogInfo = info;
        refreshDialog();
    }

    public void setOnDialogListener(OnDialogListener listener){
        this.mListener = listener;
    }

    public void setDialogInfo(DialogInfo info, OnDialogListener listener){
        this.mDialogInfo = info;
        this.mListener = listener;
        refreshDialog();
    }

    public int getContentWidth() {
        return getWidth();
    }

    public int getContentHeight() {
        return 0;
    }

    @Override
    public void show() {
        super.show();
        // The listener hears onShow only after super.show has returned.
        if (mListener != null) {
            mListener.onShow();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * An Integer is treated as a string resource id; any other type, including null, leaves the
     * text unchanged.
     */
    protected void setTextObj(TextView tv, Object obj) {
        if (tv != null) {
            if (obj instanceof Integer) {
                tv.setText(((Integer)obj).intValue());
            } else if (obj instanceof String) {
                tv.setText((String) obj);
            } else if (obj instanceof CharSequence) {
                tv.setText((CharSequence) obj);
            }
        }
    }

    private void refreshDialog() {
        onRefreshView(mDialogInfo);

        // Any dialog with buttons ignores back presses and outside touches, so it closes only
        // through a button or a dismiss call; a null info or btnType 0 makes it cancelable.
        if (mDialogInfo != null && mDialogInfo.btnType > 0) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }

        if (mDialogInfo != null) {

            setTextObj(mTitleTv, mDialogInfo.title);

            // 按钮个数
            int btnSize = 0;
            // A btnType outside 0 to 3 leaves btnSize at 0, so no buttons are shown.
            switch (mDialogInfo.btnType) {
                case DialogInfo.DIALOG_BTN_TYPE_NONE:
                    btnSize = 0;
                    break;
                case DialogInfo.DIALOG_BTN_TYPE_ONE:
                    btnSize = 1;
                    break;
                case DialogInfo.DIALOG_BTN_TYPE_TWO:
                    btnSize = 2;
                    break;
                case DialogInfo.DIALOG_BTN_TYPE_THREE:
                    btnSize = 3;
                    break;
            }

            // Clearing first makes repeated refreshes rebuild rather than append; for example,
            // switching from three buttons to one leaves exactly one.
            mBtnLayout.removeAllViews();
            if (btnSize == 0) {

                mDividerBottomView.setVisibility(View.GONE);
                mBtnLayout.setVisibility(View.GONE);
            } else {
                mDividerBottomView.setVisibility(View.VISIBLE);
                mBtnLayout.setVisibility(View.VISIBLE);
                // The weight sum equals the count and each button has weight 1 and width 0, so two
                // buttons each get half the row after the 20 dp gap before the second.
                mBtnLayout.setWeightSum(btnSize);

                for (int i = 0; i < btnSize; i++) {
                    XButton btn = new XButton(getContext());

                    btn.setTextColor(Color.WHITE);
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    btn.setGravity(Gravity.CENTER);
                    btn.setPadding(0,0,0,0);
                    setTextObj(btn, mDialogInfo.btnTxts[i]);
                    btn.setBackgroundResource(mDialogInfo.btnBgs[i]);

                    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0, ViewUtils.dp2px(35));
                    btnParams.weight = 1;
                    if ( i == 0 ) {
                        btnParams.leftMargin = 0;
                    } else {
                        btnParams.leftMargin = ViewUtils.dp2px(20);
                    }

                    // 设置按钮点击事件
                    btn.setOnClickListener(mOnClickListener);
                    // The index stored here is what the click handler reads back as the what code.
                    btn.setTag(R.id.dialog_button_custom_btn_pos, Integer.valueOf(i));
                    mBtnLayout.addView(btn, btnParams);
                }
            }

        }

        // Set on every refresh so that any dismissal, however the dialog was closed, reports
        // through mListener.
        setOnDismissListener(mOnDismissListener);
    }

    protected abstract void onRefreshView(DialogInfo info);

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int btnPos = INVALIDATE_BTN_POS;
            try {
                // A missing tag unboxes null and throws; the exception is caught and leaves btnPos
                // at INVALIDATE_BTN_POS.
                btnPos = ((Integer)v.getTag(R.id.dialog_button_custom_btn_pos));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A tagged button always closes the dialog, and the listener still hears the click
            // even when the tag is missing.
            if (btnPos != INVALIDATE_BTN_POS) {
                dismiss();
            }
            if (mListener != null) mListener.onBtnClick(mDialogInfo, ButtonCustomDialog.this, v, btnPos);
        }
    };


    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mListener != null) mListener.onDismiss(mDialogInfo);
        }
    };
}
