/*
 * Base activity that routes handler messages to receiveMessage, runs a shared root check and does
 * common lifecycle work. Worker threads post through the send methods, handleRefMessage forwards
 * each message to receiveMessage, and subclasses override that method to react, including to
 * MSG_INNER_ROOT_CHECK from checkRootIfPrompt. Resume records the current activity, reports to the
 * Umeng analytics agent and resumes ModeManager. Pause and state saving flush settings. The menu
 * key toggles the floating settings view, and the back key hides that view while it is shown.
 */
package com.nordaria.powermaster.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;
import com.nordaria.lib.handler.RefHandler;
import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.component.ButtonCustomDialog;
import com.nordaria.powermaster.component.PromptDialog;
import com.nordaria.powermaster.floatview.SettingsFloatView;
import com.nordaria.powermaster.mgr.ModeManager;
import com.nordaria.powermaster.mgr.SettingManager;

public class BaseActivity extends Activity implements RefHandler.RefListener {
    /**
     * Created with the activity and registered in onCreate. onDestroy unregisters it and sets it
     * to null, after which every send method drops its message.
     */
    private RefHandler mMsgHandler = new RefHandler();
    /**
     * Reset in onCreate to the name of the runtime subclass.
     */
    protected String TAG = BaseActivity.class.getSimpleName();
    private PromptDialog mPromptDialog;

    /**
     * Message codes from 1000 to 2000 are kept for this class, so subclass codes such as 0 do not
     * collide with them.
     */
    protected static final int MSG_INNER_USE_START = 1000;
    protected static final int MSG_INNER_ROOT_CHECK = 1001;
    protected static final int MSG_INNER_USE_END = 2000;

    protected static final int ROOT_CHECK_RESULT_SUC = 0;
    protected static final int ROOT_CHECK_RESULT_FAILED = 1;
    protected static final int ROOT_CHECK_RESULT_FORBID = 2;

    /**
     * 是否正在检测中
     */
    private boolean mCheckingRoot = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = this.getClass().getSimpleName();
        super.onCreate(savedInstanceState);

        mMsgHandler.register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SettingManager.get().flush();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        XjjApp.self().setCurActivity(this);
        MobclickAgent.onResume(this);

        ModeManager.get().resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        SettingManager.get().flush();
    }

    public void onDestroy() {
        if (null != mMsgHandler) {
            mMsgHandler.unregister(this);
            // Pending messages are removed so that none reaches receiveMessage after destruction.
            mMsgHandler.removeCallbacksAndMessages(null);
            mMsgHandler = null;
        }
        // A dialog still showing is dismissed before the activity window goes away, which would
        // otherwise leak it.
        if (null != mPromptDialog && mPromptDialog.isShowing()) {
            mPromptDialog.dismiss();
        }

        super.onDestroy();
    };

    public Activity getActivity() {
        return this;
    }

    /**
     * Reuses one PromptDialog per activity and replaces its info and listener on each call. The
     * dialog is not shown while the activity is finishing or while it is already showing, and an
     * exception from show is ignored.
     */
    public void showPromptDialog(ButtonCustomDialog.DialogInfo dialogInfo, ButtonCustomDialog.OnDialogListener onDialogListener) {
        if (null == mPromptDialog) {
            mPromptDialog = new PromptDialog(getActivity());
        }
        mPromptDialog.setDialogInfo(dialogInfo, onDialogListener);
        if (getActivity() != null && !getActivity().isFinishing() && !mPromptDialog.isShowing()) {
            try {
                mPromptDialog.show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void handleRefMessage(Message msg) {
        // Forwards every handler message unchanged to the overridable receiveMessage.
        receiveMessage(msg);
    }

    public void receiveMessage(Message msg) {
    }

    public final void sendMessage(Message msg) {
        // The handler is read once in each send method: onDestroy may null the field while a
        // worker thread is sending.
        RefHandler handler = mMsgHandler;
        if (null != handler) {
            handler.sendMessage(msg);
        }
    }

    public final void sendMessageDelayed(Message msg, long delayMillis) {
        RefHandler handler = mMsgHandler;
        if (null != handler) {
            handler.register(this);
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    public final void sendEmptyMessage(int what) {
        RefHandler handler = mMsgHandler;
        if (null != handler) {
            handler.sendEmptyMessage(what);
        }
    }

    public final void sendEmptyMessageDelayed(int what, long delayMills) {
        RefHandler handler = mMsgHandler;
        if (null != handler) {
            handler.sendEmptyMessageDelayed(what, delayMills);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 覆写Activity父类方法以展示悬浮层
        // 此时按了menu按钮
        menu.add("useless");
        // One placeholder item makes a menu exist, so the menu key reaches onMenuOpened.
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // 按menu按钮时打开悬浮层设置界面
        SettingsFloatView.get().toggle();

        // Returning false keeps the system menu from opening, so only the floating view reacts.
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // 当悬浮层打开时拦截手机按键事件
            if (SettingsFloatView.get().visible()) {
                SettingsFloatView.get().hide();
            } else {
                // 执行原系统事件
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 检测root状态
     */
    protected void checkRootIfPrompt() {
        // Only one check runs at a time. A call made while a check is in progress is dropped, and
        // the caller relies on the message from the running check.
        if (!mCheckingRoot) {
            mCheckingRoot = true;
            TempThreadManager.get().start(new Runnable() {

                @Override
                public void run() {
                    // hasRootAbility runs on the worker thread, off the thread that handles
                    // messages.
                    boolean root = ShellManager.get().hasRootAbility();
                    Message msg = Message.obtain();
                    msg.what = MSG_INNER_ROOT_CHECK;
                    msg.obj = root;
                    // msg.obj carries the Boolean result that subclasses read in receiveMessage.
                    sendMessage(msg);
                    mCheckingRoot = false;
                }
            });
        }
    }

}
