/*
 * Shows a tab with a title-only action bar, a list filled by a RecommendListAdapter and an ad
 * banner that reloads each time the tab becomes visible. Views are found once, in initViews, the
 * first time MainTabFragment makes the tab visible. Unlike the other tabs, getTabType returns
 * null, and the size methods return empty arrays instead of null. onDestroy recycles the banner
 * after the base teardown.
 */
package com.nordaria.powermaster.activity.fragment;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaria.gdt.XjjAdBanner;
import com.nordaria.lib.component.XListView;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.adapter.RecommendListAdapter;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;

public class FreeFragment extends MainTabFragment implements ActionBarFactory {

    private static final String TAG = "FreeFragment";

    private ActionBarView mActionBar;
    private XListView mAppsLv;

    private XjjAdBanner mBanner;

    public FreeFragment() {
    }

    @Override
    protected View getLazyParentView() {
        // Empty container that MainTabFragment later fills with fragment_free.
        return new RelativeLayout(getActivity());
    }

    @Override
    protected int getLazyChildView() {
        return R.layout.fragment_free;
    }

    @Override
    protected void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);

        mAppsLv = (XListView) findViewById(R.id.xlv_free_content);
        // A new adapter is made with no arguments, so the list's contents come from
        // RecommendListAdapter itself.
        RecommendListAdapter adapter = new RecommendListAdapter();
        mAppsLv.setAdapter(adapter);

        mBanner = (XjjAdBanner) findViewById(R.id.ab_gdt_banner);
    }

    @Override
    public MainTabActivity.TabType getTabType() {
        return null;
    }

    /********actionbar创建开始*****************************/
    public View createLeftAction() {
        return null;
    }

    public View createCenterAction() {
        TextView tv = new TextView(getApplicationContext());
        tv.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        tv.setText(R.string.main_action_title_04);
        LogUtils.d(TAG, "createCenterAction:" + getResources().getDimension(R.dimen.action_bar_title_size));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public View createRightAction() {
        return null;
    }

    @Override
    public int[] getLeftSize() {
        return new int[0];
    }

    @Override
    public int[] getCenterSize() {
        return new int[0];
    }

    @Override
    public int[] getRightSize() {
        return new int[0];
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
    protected void onUserVisibleShow() {
        // The banner is reloaded on every show, not only the first one.
        if (mBanner != null) {
            mBanner.refresh();
        }
    }

    @Override
    protected void onUserVisibleHide() {
    }

    @Override
    public void onDestroy() {
        // Base teardown runs first, then the banner is recycled and cleared, so a second call does
        // nothing.
        super.onDestroy();

        if (mBanner != null) {
            mBanner.recycle();
            mBanner = null;
        }
    }
}
