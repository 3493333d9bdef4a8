/*
 * Lists the user apps that are running and lets the user clean them up with root, refreshing the
 * list afterwards. onResume starts a scan on a worker thread via loadData, which posts the result
 * back as MSG_WHAT_INIT so that refreshOptData can fill the adapter and swap the loading view for
 * the list. The quick button only asks for the root check when the KEY_ENABLE_ROOT setting is on.
 * A successful MSG_INNER_ROOT_CHECK runs killBackgroundProcs, whose worker posts MSG_WHAT_OPT, and
 * that starts a new scan through loadData. While the screen is resumed it also listens for
 * running-process change events and refreshes the list directly.
 */
package com.nordaria.powermaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordaria.lib.component.XExpandableListView;
import com.nordaria.lib.event.EventConsumer;
import com.nordaria.lib.event.EventController;
import com.nordaria.lib.event.EventType;
import com.nordaria.lib.info.RunningAppInfo;
import com.nordaria.lib.mgr.ProcessManager;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.adapter.OptSolutionAdapter;
import com.nordaria.powermaster.component.LoadingView;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.mgr.SettingManager;
import com.nordaria.powermaster.mgr.WhiteListAppManager;

import java.util.List;

public class OptSolutionActivity extends BaseActivity implements ActionBarFactory, EventConsumer {

    /**
     * Message what whose obj carries the scanned List<RunningAppInfo> from the loadData worker.
     */
    private static final int MSG_WHAT_INIT = 0;

    /**
     * Empty message sent one second after cleanup so that receiveMessage runs loadData again.
     */
    private static final int MSG_WHAT_OPT = 1;

    private ActionBarView mActionBar;

    private LoadingView mLoadingView;

    private XExpandableListView mOptListView;

    private OptSolutionAdapter mOptAdapter;

    private Button mQuickSaveBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opt_solution);

        initViews();
    }

    private void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);

        mLoadingView = (LoadingView) findViewById(R.id.lv_loading);

        mOptListView = (XExpandableListView) findViewById(R.id.xelv_content);
        mOptAdapter = new OptSolutionAdapter(this);
        mOptListView.setAdapter(mOptAdapter);
        // Groups always stay expanded; swallow group clicks
        mOptListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        mQuickSaveBtn = (Button) findViewById(R.id.btn_quick_btn);
        mQuickSaveBtn.setText(R.string.opt_solution_one_key_done);
        mQuickSaveBtn.setOnClickListener(mOnClickListener);
    }

    private void loadData() {
        if (mOptListView != null) {
            mOptListView.setVisibility(View.GONE);
        }

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setText(R.string.opt_solution_loading_scan_content);
        }

        // The scan runs off the UI thread, and only the message is used to return its result, so
        // no views are touched from the worker.
        TempThreadManager.get().start(new Runnable() {

            @Override
            public void run() {
                LogUtils.d(TAG, "sendMessageDelayed");

                Message msg = Message.obtain();
                msg.what = MSG_WHAT_INIT;
                msg.obj = ProcessManager.get().getRunningAppInfos(RunningAppInfo.AppType.UserApp, true, true);
                // The list is handed to receiveMessage 100 ms later rather than being applied
                // here, so refreshOptData and its view changes happen in the message path.
                sendMessageDelayed(msg, 100);
            }
        });
    }

    @Override
    public void receiveMessage(Message msg) {
        super.receiveMessage(msg);
        LogUtils.d(TAG, "receiveMessage:" + msg.what);
        switch (msg.what) {
            case MSG_WHAT_INIT:
                // A null or non-List obj is ignored, and in that case the loading view stays
                // visible and the list stays hidden.
                if (msg.obj != null && msg.obj instanceof List<?>) {
                    refreshOptData((List<RunningAppInfo>) msg.obj);
                }
                break;

            case MSG_WHAT_OPT:
                loadData();
                break;

            // Result of the root check
            case MSG_INNER_ROOT_CHECK:
                boolean rootResult = false;
                // A missing or non-Boolean obj counts as a failed root check and ends in the
                // failure toast.
                if (msg.obj instanceof Boolean) {
                    rootResult = (Boolean) msg.obj;
                }

                if (rootResult) {
                    killBackgroundProcs();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.root_info_request_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void expandAllListViewItems() {
        if (mOptListView != null) {
            int groupCount = mOptListView.getCount();
            for (int i = 0; i < groupCount; i++) {
                mOptListView.expandGroup(i);
            }
        }
    }

    private void collapseAllListViewItems() {
        if (mOptListView != null) {
            int groupCount = mOptListView.getCount();
            for (int i = 0; i < groupCount; i++) {
                mOptListView.collapseGroup(i);
            }
        }
    }

    /**
     * Collapsing before the adapter swap and expanding after it leaves every group of the new data
     * open, because group clicks cannot open them.
     */
    private void refreshOptData(List<RunningAppInfo> appInfos) {
        // 先折叠所有组
        collapseAllListViewItems();
        if (mOptAdapter != null) {
            mOptAdapter.refreshData(appInfos, null);
        }
        // 再展开所有组
        expandAllListViewItems();

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        if (mOptListView != null) {
            mOptListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View createLeftAction() {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
    }

    @Override
    public View createCenterAction() {
        TextView view = new TextView(getApplicationContext());
        view.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        view.setText(R.string.opt_solution_title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public View createRightAction() {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_white_list_right, null);
    }

    @Override
    public int[] getLeftSize() {
        // Left slot is 50 dp wide and fills the bar's height; the right slot has the same size.
        return new int[] { ViewUtils.dp2px(50), LayoutParams.MATCH_PARENT };
    }

    @Override
    public int[] getCenterSize() {
        return null;
    }

    @Override
    public int[] getRightSize() {
        return new int[] { ViewUtils.dp2px(50), LayoutParams.MATCH_PARENT };
    }

    @Override
    public void onLeftActionClick(View v) {
        finish();
    }

    @Override
    public void onCenterActionClick(View v) {

    }

    /**
     * Opens the white-list screen; this activity's onPause then calls WhiteListAppManager.flush,
     * and returning runs onResume, which rescans.
     */
    @Override
    public void onRightActionClick(View v) {
        Intent intent = new Intent(getApplicationContext(), WhiteListAppActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the loading view with the solving text, runs the adapter's solveOptPros on a worker
     * thread, and one second later triggers a fresh scan through MSG_WHAT_OPT.
     */
    private void killBackgroundProcs() {
        if (mOptListView != null) {
            mOptListView.setVisibility(View.GONE);
        }

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setText(R.string.opt_solution_loading_solve_content);
        }

        TempThreadManager.get().start(new Runnable() {

            @Override
            public void run() {
                if (mOptAdapter != null) {
                    mOptAdapter.solveOptPros();
                }
                // The rescan shows what is still running after the cleanup. The message is sent
                // even if mOptAdapter is null.
                sendEmptyMessageDelayed(MSG_WHAT_OPT, 1000);
            }
        });
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_quick_btn:
                    // A missing key counts as enabled. When the setting is off, no root check is
                    // requested and only the deny toast appears.
                    boolean enableRoot = SettingManager.get().getBoolean(SettingField.KEY_ENABLE_ROOT, true);
                    if (enableRoot) {
                        checkRootIfPrompt();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.root_info_deny_by_user, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with removal in onPause, so change events arrive only while the
        // screen is resumed.
        EventController.get().addEventConsumer(EventType.UI_EVENT_RUNNING_PROCESS_INFO_CHANGED, this);
        loadData();
        if (mOptAdapter != null) {
            // Redraws the rows already held by the adapter right away, before the new scan
            // arrives.
            mOptAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventController.get().removeEventConsumer(EventType.UI_EVENT_RUNNING_PROCESS_INFO_CHANGED, this);
        WhiteListAppManager.get().flush();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOptAdapter != null) {
            mOptAdapter.onDestroy();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {
            // Running processes changed
            case EventType.UI_EVENT_RUNNING_PROCESS_INFO_CHANGED:
                // Unlike loadData, this fetches the list inline on the thread that delivers the
                // event, using the two-flag overload, and applies it immediately.
                refreshOptData(ProcessManager.get().getRunningAppInfos(RunningAppInfo.AppType.UserApp, true));
                break;
        }
    }
}
