/*
 * Base class for overlay views placed directly in the window manager. init stores the context and
 * display metrics, then calls the subclass's initView and initData in that order. setContentView
 * adds the view to the window manager already hidden. From then on show, hide and toggle only
 * switch its visibility and never add or remove it. Subclasses report user actions through
 * mOnActionListener, which callers set with setOnActionListener.
 */
package com.nordaria.powermaster.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class BaseFloatView {

    public interface OnActionListener {
        /**
         * The meaning of the integer what is not fixed here; subclasses choose the codes they
         * pass.
         */
        void onAction(View v,int what);
    }

    private Context mContext;
    private DisplayMetrics mDisMetrics;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private View mContentView;

    protected OnActionListener mOnActionListener;

    /**
     * The context and metrics are set before initView runs, so initView can already call getWidth,
     * getHeight and setContentView.
     */
    public void init(Context context) {
        mContext = context;
        mDisMetrics = mContext.getResources().getDisplayMetrics();
        initView();
        initData();
    }

    public int getWidth() {
        // Returns -1 until init has run.
        return mDisMetrics == null ? -1 : mDisMetrics.widthPixels;
    }

    public int getHeight() {
        return mDisMetrics == null ? -1 : mDisMetrics.heightPixels;
    }

    public BaseFloatView getThis() {
        return this;
    }

    public Context getApplicationContext() {
        return mContext != null ? mContext.getApplicationContext() : null;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContentView(int resId,WindowManager.LayoutParams p) {
        // Inflates with no parent, so the layout root's own layout attributes are dropped and p
        // alone sets size and placement.
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                resId, null);
        setContentView(view,p);
    }

    /**
     * Needs init to have run first: before that getApplicationContext returns null and this call
     * throws a NullPointerException.
     */
    public void setContentView(View contentView,WindowManager.LayoutParams p) {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mParams = p;
        mContentView = contentView;
        if(mContentView != null) {
            mWindowManager.addView(mContentView,mParams);
            // The view is attached once, hidden, so that later showing it is just a visibility
            // change.
            mContentView.setVisibility(View.GONE);
        }
    }

    protected abstract void initView();

    protected abstract void initData();

    public View findViewById(int id) {
        return mContentView != null ? mContentView.findViewById(id) : null;
    }

    public void show(){
        if(mContentView != null && mContentView.getVisibility() != View.VISIBLE){
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    public void hide(){
        if(mContentView != null && mContentView.getVisibility() != View.GONE){
            mContentView.setVisibility(View.GONE);
        }
    }

    public boolean visible(){
        // Returns false while no content view is set.
        return mContentView != null && mContentView.getVisibility() == View.VISIBLE;
    }

    public void toggle(){
        if(visible()){
            hide();
        } else {
            show();
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        this.mOnActionListener = listener;
    }

    public void startActivity(Intent intent) {
        // A context that is not an Activity has no task to start into, so it needs
        // FLAG_ACTIVITY_NEW_TASK, added to any flags the caller already set on the intent.
        if(!(getContext() instanceof Activity)) {
            // Without this flag, starting an activity from a non-Activity context throws an
            // AndroidRuntimeException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

}
