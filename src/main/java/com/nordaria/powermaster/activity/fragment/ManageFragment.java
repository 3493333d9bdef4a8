/*
 * Runs the manage tab, whose action-bar center holds a two-button switch that selects between the
 * soft and hard rank layers of a MultiLayerView. initViews adds the soft layer first and the hard
 * layer second, and a click shows the layer whose index equals the button type's ordinal. Then
 * either a root check runs, when the enable-root setting is on (the default), and its
 * MSG_INNER_ROOT_CHECK message calls initData, or initData runs at once. initData clicks the left
 * button so that one layer is shown. Resume, pause and destroy are passed on to the layer view.
 */
package com.nordaria.powermaster.activity.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.adapter.PowerRankLayerAdapter;
import com.nordaria.powermaster.component.ManageHardRankView;
import com.nordaria.powermaster.component.ManageSoftRankView;
import com.nordaria.powermaster.component.PowerRankTwoBtnView;
import com.nordaria.powermaster.component.TwoBtnView;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.component.multilayer.BaseMultiLayerAdapter;
import com.nordaria.powermaster.component.multilayer.MultiLayerView;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.mgr.SettingManager;

public class ManageFragment extends MainTabFragment implements ActionBarFactory {

    private ActionBarView mActionBar;
    private MultiLayerView mLayersView;
    private TwoBtnView mRankBtnView;

    public ManageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getLazyParentView() {
        return new RelativeLayout(getActivity());
    }

    @Override
    protected int getLazyChildView() {
        return R.layout.fragment_manage;
    }

    @Override
    protected void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);

        //switch view
        mLayersView = (MultiLayerView) findViewById(R.id.mlv_content);
        ManageSoftRankView softLayerView = new ManageSoftRankView(getApplicationContext());
        ManageHardRankView hardLayerView = new ManageHardRankView(getApplicationContext());
        // The order of the addLayer calls sets the layer indexes that showView receives from the
        // button type's ordinal.
        BaseMultiLayerAdapter layerAdapter = new PowerRankLayerAdapter();
        layerAdapter.addLayer(softLayerView);
        layerAdapter.addLayer(hardLayerView);
        mLayersView.setAdapter(layerAdapter);

        //root功能屏蔽处理
        if (SettingManager.get().getBoolean(SettingField.KEY_ENABLE_ROOT, true)) {
            checkRootIfPrompt();
        } else {
            initData();
        }
    }

    private void initData() {
        // Clicks only when createCenterAction has already built the button; otherwise nothing is
        // selected.
        if (mRankBtnView != null) {
            mRankBtnView.performLeftClick();
        }
    }

    @Override
    public MainTabActivity.TabType getTabType() {
        return MainTabActivity.TabType.MANAGE_TAB;
    }

    /********actionbar创建开始*****************************/
    public View createLeftAction() {
        return null;
    }

    public View createCenterAction() {
        // Created once and reused, so repeated calls return the same button with the same
        // listener.
        if (mRankBtnView == null) {
            mRankBtnView = new PowerRankTwoBtnView(getApplicationContext());
            mRankBtnView.setOnTwoBtnClickListener(mOnTwoBtnClick);
        }
        return mRankBtnView;
    }

    public View createRightAction() {
        return null;
    }

    @Override
    public int[] getLeftSize() {
        return null;
    }

    @Override
    public int[] getCenterSize() {
        // One center width of 150 dp, converted to pixels.
        return new int[]{ViewUtils.dp2px(150.0F)};
    }

    @Override
    public int[] getRightSize() {
        return null;
    }
    /********actionbar创建结束*****************************/

    @Override
    public void onLeftActionClick(View v) {
    }

    @Override
    public void onCenterActionClick(View v) {
    }

    @Override
    public void onRightActionClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mLayersView != null) {
            mLayersView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mLayersView != null) {
            mLayersView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The base teardown nulls the message handler first, so a root-check result that arrives
        // later is dropped and initData does not run.
        super.onDestroy();

        if (mLayersView != null) {
            mLayersView.onDestroy();
        }
    }

    private TwoBtnView.OnTwoBtnClickListener mOnTwoBtnClick = new TwoBtnView.OnTwoBtnClickListener() {
        @Override
        public void onBtnClick(View v, TwoBtnView.BTN_TYPE type) {
            switch (type) {
                case LEFT:
                case RIGHT:
                    if (mLayersView != null) {
                        // LEFT and RIGHT map to layers through their enum ordinals, which must
                        // match the order in which layers were added in initViews.
                        mLayersView.showView(type.ordinal());
                    }
                    break;
            }
        }
    };

    @Override
    public void receiveMessage(Message msg) {
        super.receiveMessage(msg);
        switch (msg.what) {
            // msg.obj holds the Boolean from hasRootAbility, and it is only logged.
            case MSG_INNER_ROOT_CHECK:
                // 检查判断是否支持root权限，是或否都执行初始化数据操作
                LogUtils.d("root result;" + msg.obj);
                initData();
                break;
        }
    }
}
