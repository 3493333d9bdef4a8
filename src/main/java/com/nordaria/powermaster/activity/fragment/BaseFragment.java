/*
 * Gives tab fragments one content view that survives view recreation, message handling through a
 * RefHandler, a reusable prompt dialog and a root check run off the calling thread. onCreate
 * registers this fragment with the handler, and handleRefMessage forwards each delivered message
 * to receiveMessage for subclasses to override. onDestroy unregisters, drops pending messages and
 * nulls the handler, so every send method called after that does nothing. Subclasses must supply
 * content through setContentView or attachContentView, because onCreateView returns mView as it
 * is. checkRootIfPrompt reports its result as MSG_INNER_ROOT_CHECK with a Boolean in obj.
 */
package com.nordaria.powermaster.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.nordaria.lib.handler.RefHandler;
import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.component.ButtonCustomDialog;
import com.nordaria.powermaster.component.PromptDialog;

public class BaseFragment extends Fragment implements RefHandler.RefListener {

    private static final String TAG = "BaseFragment";

    /**
     * MSG_INNER_ROOT_CHECK, at 1001, lies inside this start and end range used for the class's own
     * message codes.
     */
    protected static final int MSG_INNER_USE_START = 1000;
    protected static final int MSG_INNER_ROOT_CHECK = 1001;
    protected static final int MSG_INNER_USE_END = 2000;

    /**
     * root检查结果
     */
    protected static final int ROOT_CHECK_RESULT_SUC = 0;
    /**
     * root失败或者机型系统不支持
     */
    protected static final int ROOT_CHECK_RESULT_FAILED = 1;
    /**
     * 用户禁止获取root权限
     */
    protected static final int ROOT_CHECK_RESULT_FORBID = 2;

    private RefHandler mMsgHandler = new RefHandler();
    private View mView;

    private PromptDialog mPromptDialog;

    /**
     * Set on the caller's thread and cleared by the worker after it posts its result, so a call
     * made while a check is running starts no second check.
     */
    private boolean mCheckingRoot = false;

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMsgHandler.register(this);
    }

    @Override
    public View getView() {
        // Falls back to mView when the framework holds no view, for example before onCreateView or
        // after the view is destroyed, so callers still reach the content built in onCreate.
        View rtnView = super.getView();
        return rtnView == null ? mView : rtnView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later view creation mView can still be a child of the old container, and Android
        // throws IllegalStateException when a view that has a parent is added again, so it is
        // detached first; with no content set, null is returned.
        if (mView != null) {
            ViewParent vp = mView.getParent();
            if (vp != null && vp instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        if (mMsgHandler != null) {
            mMsgHandler.unregister(this);
            mMsgHandler.removeCallbacksAndMessages(null);
            mMsgHandler = null;
        }
        super.onDestroy();
    }

    public void setContentView(int resource) {
        // Inflated with a null root, so the layout_* attributes on the layout's root element are
        // not applied.
        setContentView(LayoutInflater.from(getApplicationContext()).inflate(resource, null));
    }

    public void setContentView(View view) {
        mView = view;
    }

    public void attachContentView(int resource) {
        // Ignored when the content is not a ViewGroup or is not set yet; otherwise the layout is
        // inflated straight into it.
        if (mView instanceof ViewGroup) {
            LayoutInflater.from(getApplicationContext()).inflate(resource, (ViewGroup) mView);
        }
    }

    public void attachContentView(View view) {
        if (mView instanceof ViewGroup) {
            ((ViewGroup) mView).addView(view);
        }
    }

    public View findViewById(int id) {
        View v = null;

        // Searches the stored content view rather than the framework view, and yields null when no
        // content has been set.
        if (mView != null) {
            v = mView.findViewById(id);
        }

        return v;
    }

    public Context getApplicationContext() {
        // Uses the application singleton while the fragment is detached and getActivity() returns
        // null.
        return getActivity() == null ? XjjApp.self() : getActivity().getApplicationContext();
    }

    public void showPromptDialog(ButtonCustomDialog.DialogInfo info, ButtonCustomDialog.OnDialogListener l) {
        // The dialog is built once with the activity current at that moment, and later calls reuse
        // it.
        if (mPromptDialog == null) {
            mPromptDialog = new PromptDialog(getActivity());
        }

        mPromptDialog.setDialogInfo(info, l);
        // Shown only while the activity exists and is not finishing; if the dialog is already
        // showing, only the new info and listener are set.
        if (getActivity() != null && !getActivity().isFinishing() && !mPromptDialog.isShowing()) {
            mPromptDialog.show();
        }
    }

    @Override
    public void handleRefMessage(Message msg) {
        receiveMessage(msg);
    }

    /**
     * Default does nothing; subclasses override it to handle their message codes.
     */
    public void receiveMessage(Message msg) {
    }

    public final void sendMessage(Message msg) {
        // The handler is read once in each send method: onDestroy may null the field while a
        // worker thread is sending.
        RefHandler handler = mMsgHandler;
        if (handler != null) {
            LogUtils.d(TAG, "sendMessage:" + msg.what);
            handler.sendMessage(msg);
        }
    }

    public final void sendMessageDelayed(Message msg, long delay) {
        RefHandler handler = mMsgHandler;
        if (handler != null) {
            LogUtils.d(TAG, "sendMessageDelayed:mMsgHandler == null");
            handler.sendMessageDelayed(msg, delay);
        }
    }

    public final void sendEmptyMessage(int what) {
        RefHandler handler = mMsgHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public final void sendEmptyMessageDelayed(int what, long delay) {
        RefHandler handler = mMsgHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * hasRootAbility runs on a TempThreadManager thread, and its boolean is boxed into msg.obj as
     * a Boolean. If the fragment is destroyed before the check ends, sendMessage finds no handler
     * and the result is dropped.
     */
    protected void checkRootIfPrompt() {
        if (!mCheckingRoot) {
            mCheckingRoot = true;
            TempThreadManager.get().start(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "root check begin");
                    boolean result = ShellManager.get().hasRootAbility();
                    LogUtils.d(TAG, "root check result:" + result);
                    Message msg = Message.obtain();
                    msg.what = MSG_INNER_ROOT_CHECK;
                    msg.obj = result;
                    sendMessage(msg);
                    mCheckingRoot = false;
                }
            });
        }
    }
}
