/*
 * Lists the apps that LocalApkManager returns for LOCAL_APK_TYPE_USER and marks each app whose
 * package name is in WhiteListAppManager's white list. The list is built on a TempThreadManager
 * worker while a LoadingView shows. The worker then sends message 0, and receiveMessage swaps the
 * loading view for the ListView with the new adapter. WhiteListAppManager.flush runs on every
 * pause.
 */
package com.nordaria.powermaster.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.mgr.LocalApkManager;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.adapter.WhiteListAppAdapter;
import com.nordaria.powermaster.component.LoadingView;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.mgr.WhiteListAppManager;

import java.util.List;

public class WhiteListAppActivity extends BaseActivity implements ActionBarFactory {

    private ActionBarView mActionBar;
    private ListView mWhiteAppsLv;
    private LoadingView mLoadingView;
    /**
     * Written on the worker thread before message 0 is sent, and read in receiveMessage.
     */
    private WhiteListAppAdapter mWhiteAppsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list_app);

        initViews();
    }

    private void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);

        mWhiteAppsLv = (ListView) findViewById(R.id.xlv_white_list_app_content);
        // The list starts hidden and the loading view shown until receiveMessage case 0 reverses
        // both.
        mWhiteAppsLv.setVisibility(View.GONE);
        mLoadingView = (LoadingView) findViewById(R.id.lv_loading);
        mLoadingView.setVisibility(View.VISIBLE);

        TempThreadManager.get().start(new Runnable() {
            @Override
            public void run() {
                // 获取本地用户应用
                List<LocalApkInfo> localUserApps = LocalApkManager.get().getLocalApkInfos(LocalApkManager.LOCAL_APK_TYPE_USER, true);
                List<String> whitePkgNames = WhiteListAppManager.get().getWhiteApps();
                // 标识本地安装白名单应用
                if (null != localUserApps && null != whitePkgNames) {
                    // Example: package "c.d" against the white list ["a.b", "c.d"] is cleared to
                    // false, skips "a.b", then matches "c.d" and is set to true; a package absent
                    // from the list stays false.
                    for (LocalApkInfo app : localUserApps) {
                        if (null != app && !TextUtils.isEmpty(app.getPackageName())) {
                            app.setExtras(false);
                            for (String pkgName : whitePkgNames) {
                                // The mark is cleared above, as the app infos are shared; the
                                // first match marks the app again and stops the inner loop.
                                if (app.getPackageName().equals(pkgName)) {
                                    app.setExtras(true);
                                    // 已找到白名单应用
                                    break;
                                }
                            }
                        }
                    }
                }
                // 构建Adapter
                mWhiteAppsAdapter = new WhiteListAppAdapter(getApplicationContext(), localUserApps);
                // 0 is the only what value that receiveMessage handles.
                sendEmptyMessage(0);
            }
        });


    }

    @Override
    public void receiveMessage(Message msg) {
        super.receiveMessage(msg);
        switch (msg.what) {
            case 0:
                // The worker assigns the adapter before sending message 0, so in practice only the
                // list view can be null here.
                if (null != mWhiteAppsLv && null != mWhiteAppsAdapter) {
                    mWhiteAppsLv.setAdapter(mWhiteAppsAdapter);
                    mWhiteAppsLv.setVisibility(View.VISIBLE);
                }
                if (null != mLoadingView) {
                    // The loading view is hidden even when the list could not be shown.
                    mLoadingView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public View createLeftAction() {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
    }

    @Override
    public View createCenterAction() {
        TextView titleAction = new TextView(getApplicationContext());
        titleAction.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        titleAction.setText(R.string.white_list_app_title);
        titleAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        titleAction.setGravity(Gravity.CENTER);
        return titleAction;
    }

    @Override
    public View createRightAction() {
        // Supplies no right-hand view, and getRightSize likewise returns null.
        return null;
    }

    @Override
    public int[] getLeftSize() {
        // A width of 50 dp converted to pixels and a height that fills the bar.
        return new int[] { ViewUtils.dp2px(50), LinearLayout.LayoutParams.MATCH_PARENT };
    }

    @Override
    public int[] getCenterSize() {
        return null;
    }

    @Override
    public int[] getRightSize() {
        return null;
    }

    @Override
    public void onLeftActionClick(View view) {
        finish();
    }

    @Override
    public void onCenterActionClick(View view) {

    }

    @Override
    public void onRightActionClick(View view) {

    }

    @Override
    public void onPause() {
        // Runs on every pause rather than only on destroy, so the flush also happens each time the
        // screen leaves the foreground.
        super.onPause();

        // 更新白名单应用配置文件
        WhiteListAppManager.get().flush();
    }
}
