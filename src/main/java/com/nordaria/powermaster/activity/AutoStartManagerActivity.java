/*
 * Lists user-installed apps that hold the boot-completed receive permission and lets each one be
 * switched on or off with a switch in its row. The scan runs on a background thread and hands the
 * finished adapter to the UI through message 0, which swaps the loading view for the list. A
 * toggle goes either through a root prompt dialog or straight to the inherited root check. Both
 * paths park the app and the wanted state in the pending fields, and receiveMessage applies them
 * through AutoStartManager only when the check reports root.
 */
package com.nordaria.powermaster.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.mgr.LocalApkManager;
import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.adapter.AutoStartManagerAdapter;
import com.nordaria.powermaster.component.ButtonCustomDialog;
import com.nordaria.powermaster.component.LoadingView;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.mgr.AutoStartManager;
import com.nordaria.powermaster.mgr.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class AutoStartManagerActivity extends BaseActivity implements ActionBarFactory {
    private static final String TAG = AutoStartManagerActivity.class.getSimpleName();

    private ActionBarView mActionBar;
    private ListView mAutoStartLv;
    private LoadingView mLoadingView;
    private AutoStartManagerAdapter mAutoStartAdapter;

    /**
     * Tag that marks the root prompt dialog. The two values below are button indexes in btnTxts
     * order, confirm first and cancel second, so their sharing a number with this tag causes no
     * clash.
     */
    private static final int DIALOG_INFO_TAG_ROOT_MODE = 0;
    private static final int DIALOG_INFO_TAG_ROOT_POS_CONFIRM = 0;
    private static final int DIALOG_INFO_TAG_ROOT_POS_CANCEL = 1;

    /**
     * App and wanted state of the latest toggle, read by receiveMessage when the root check
     * answers. checkRootIfPrompt drops calls while a check is running, so a second toggle made
     * during a check overwrites these values and the running check then applies the second toggle.
     */
    private LocalApkInfo mPendingApkInfo;
    private boolean mPendingEnable;

    /**
     * Registered on the adapter in initViews; it takes the app from the switch view's
     * list_item_data tag and the wanted state from the new switch position.
     */
    private XSwitchButton.OnSwitchButtonListener mOnSwitchButtonListener = new XSwitchButton.OnSwitchButtonListener() {

        @Override
        public void onSwitchButtonClick(View view, XSwitchButton.SWITCH_BTN newState) {
            LocalApkInfo apkInfo = null;
            // apkInfo stays null when the tag is missing or holds another type.
            if (view.getTag(R.id.list_item_data) instanceof LocalApkInfo) {
                apkInfo = (LocalApkInfo) view.getTag(R.id.list_item_data);
            }
            boolean enable = newState == XSwitchButton.SWITCH_BTN.ON;

            // The prompt appears only when root was never enabled in settings and the shell does
            // not already report root; otherwise the toggle is applied after a root check.
            if (!SettingManager.get().getBoolean(SettingField.KEY_ENABLE_ROOT, false) && !ShellManager.get().isRoot()) {
                ButtonCustomDialog.DialogInfo dialogInfo = new ButtonCustomDialog.DialogInfo();
                dialogInfo.btnType = ButtonCustomDialog.DialogInfo.DIALOG_BTN_TYPE_TWO;
                dialogInfo.title = R.string.root_info_title;
                dialogInfo.content = R.string.root_info_ask_content;
                dialogInfo.arg0 = apkInfo;
                dialogInfo.arg1 = enable;
                dialogInfo.tag = DIALOG_INFO_TAG_ROOT_MODE;
                // Button order matches the tag constants, index 0 confirm and index 1 cancel,
                // which is what onBtnClick compares which against.
                dialogInfo.btnTxts = new Object[] { R.string.common_confirm, R.string.common_cancel };
                dialogInfo.btnBgs = new int[] { R.drawable.selector_btn_bg_dark_green,
                                R.drawable.selector_btn_bg_dark_red };

                showPromptDialog(dialogInfo, mOnDialogListener);
            } else {
                // Root is checked again on every toggle once enabled; receiveMessage applies the
                // pending toggle, or a refused check leaves the component state untouched and only
                // toasts.
                mPendingApkInfo = apkInfo;
                mPendingEnable = enable;
                checkRootIfPrompt();
            }
        }
    };

    /**
     * Handles the root prompt; the show and dismiss callbacks do nothing, and only buttons of a
     * dialog tagged DIALOG_INFO_TAG_ROOT_MODE act.
     */
    private ButtonCustomDialog.OnDialogListener mOnDialogListener = new ButtonCustomDialog.OnDialogListener() {

        @Override
        public void onShow() {

        }

        @Override
        public void onDismiss(ButtonCustomDialog.DialogInfo dialogInfo) {

        }

        @Override
        public void onBtnClick(ButtonCustomDialog.DialogInfo dialogInfo, Dialog dialog, View v, int which) {
            if (null != dialogInfo) {
                // A missing or non-Integer tag becomes -1, which falls to the default branch and
                // is ignored.
                int tag = -1;
                if (dialogInfo.tag instanceof Integer) {
                    tag = (Integer) dialogInfo.tag;
                }

                switch (tag) {
                    case DIALOG_INFO_TAG_ROOT_MODE:
                        if (which == DIALOG_INFO_TAG_ROOT_POS_CONFIRM) {
                            // The root grant is checked first: receiveMessage stores the setting and
                            // applies the toggle once root is granted, or toasts when it is refused.
                            // The toggle is applied only when both dialog arguments kept their
                            // expected types. A null app from the switch listener fails the
                            // instanceof test here.
                            if (dialogInfo.arg0 instanceof LocalApkInfo && dialogInfo.arg1 instanceof Boolean) {
                                mPendingApkInfo = (LocalApkInfo) dialogInfo.arg0;
                                mPendingEnable = (Boolean) dialogInfo.arg1;
                                checkRootIfPrompt();
                            }
                        } else if (which == DIALOG_INFO_TAG_ROOT_POS_CANCEL) {
                            Toast.makeText(getApplicationContext(), R.string.root_info_request_failed,
                                            Toast.LENGTH_SHORT).show();
                            // Cancelling refreshes the list so the rows are rebound from the
                            // adapter's data, the same as after a refused root check.
                            mAutoStartAdapter.notifyDataSetChanged();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_start_manager);

        initViews();
    }

    private void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);

        mAutoStartLv = (ListView) findViewById(R.id.xlv_auto_start_manager_content);
        // The list stays hidden and the loading view stays visible until message 0 arrives from
        // the scan below.
        mAutoStartLv.setVisibility(View.GONE);

        mLoadingView = (LoadingView) findViewById(R.id.lv_loading);
        mLoadingView.setVisibility(View.VISIBLE);

        // Scans installed apps off the UI thread; the adapter built here reaches the UI only
        // through sendEmptyMessage, which drops the message once onDestroy has cleared the
        // handler.
        TempThreadManager.get().start(new Runnable() {

            @Override
            public void run() {
                PackageManager pm = getPackageManager();
                Intent filterIntent = new Intent(Intent.ACTION_BOOT_COMPLETED);

                List<LocalApkInfo> autoStartApkInfos = new ArrayList<LocalApkInfo>();
                List<LocalApkInfo> localApkInfos = LocalApkManager.get().getLocalApkInfos(LocalApkManager.LOCAL_APK_TYPE_USER, true);
                // A null list, or entries without a package name, are skipped, which leaves an
                // empty adapter rather than failing.
                if (null != localApkInfos) {
                    for (LocalApkInfo localApkInfo : localApkInfos) {
                        if (null != localApkInfo && !TextUtils.isEmpty(localApkInfo.getPackageName())) {
                            // apps allowed to receive the boot broadcast count as auto-start apps
                            if (pm.checkPermission("android.permission.RECEIVE_BOOT_COMPLETED",
                                            localApkInfo.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                                autoStartApkInfos.add(localApkInfo);
                            }

                        }
                    }
                }

                mAutoStartAdapter = new AutoStartManagerAdapter(getApplicationContext(), autoStartApkInfos);
                mAutoStartAdapter.setOnItemSwitchListener(mOnSwitchButtonListener);
                // Message 0 is this activity's own code, below BaseActivity's inner range that
                // starts at 1000.
                sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void receiveMessage(Message msg) {
        super.receiveMessage(msg);
        switch (msg.what) {
            case 0:
                // Both null checks guard against the message arriving without the list view or the
                // adapter; the loading view is hidden in every case.
                if (null != mAutoStartLv && null != mAutoStartAdapter) {
                    mAutoStartLv.setAdapter(mAutoStartAdapter);
                    mAutoStartLv.setVisibility(View.VISIBLE);
                }

                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                break;

            case MSG_INNER_ROOT_CHECK:
                if (Boolean.TRUE.equals(msg.obj)) {
                    // A granted check stores the root setting, so later toggles skip the prompt
                    // dialog, and then applies the parked toggle.
                    SettingManager.get().setBoolean(SettingField.KEY_ENABLE_ROOT, true);
                    AutoStartManager.get().setBootComponentsAbility(mPendingApkInfo, mPendingEnable);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.root_info_request_failed,
                                    Toast.LENGTH_SHORT).show();
                    // A refusal leaves the boot components as they were and rebinds the rows.
                    mAutoStartAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public View createLeftAction() {
        // Back-button layout for the left slot; onLeftActionClick closes the screen.
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
    }

    @Override
    public View createCenterAction() {
        TextView view = new TextView(getApplicationContext());
        // The title text is sized in pixels from the action_bar_title_size dimension, so the
        // already converted value is not scaled a second time.
        view.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        view.setText(R.string.auto_start_manager_title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        view.setGravity(Gravity.CENTER);

        return view;
    }

    @Override
    public View createRightAction() {

        return null;
    }

    @Override
    public int[] getLeftSize() {
        // The left slot is 50 dp wide and as tall as the bar.
        return new int[] { ViewUtils.dp2px(50), ViewGroup.LayoutParams.MATCH_PARENT };
    }

    @Override
    public int[] getCenterSize() {

        return null;
    }

    @Override
    public int[] getRightSize() {

        return new int[] {};
    }

    @Override
    public void onLeftActionClick(View v) {
        finish();
    }

    @Override
    public void onCenterActionClick(View v) {

    }

    @Override
    public void onRightActionClick(View v) {

    }
}
