/*
 * Builds a tab's content lazily: onCreate installs the empty parent view, and the first
 * setUserVisibleHint(true) inflates the child layout into it and calls initViews, once per
 * instance. Each visibility change then calls onUserVisibleShow or onUserVisibleHide, so a show
 * always comes after initViews, while a hide may come before any views exist.
 */
package com.nordaria.powermaster.activity.fragment;

import android.os.Bundle;
import android.view.View;

import com.nordaria.powermaster.activity.MainTabActivity;

/**
 * 主Tab-Fragment继承抽象类
 */
public abstract class MainTabFragment extends BaseFragment {

    private boolean isViewCreated = false;

    public MainTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLazyParentView());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && !isViewCreated) {
            isViewCreated = true;
            // Inflation takes place only if getLazyParentView returned a ViewGroup.
            attachContentView(getLazyChildView());
            initViews();
        }

        if (isVisibleToUser) {
            onUserVisibleShow();
        } else {
            onUserVisibleHide();
        }
    }

    protected abstract int getLazyChildView();

    protected abstract View getLazyParentView();

    protected abstract void initViews();

    protected void onUserVisibleShow() {
    }

    protected void onUserVisibleHide() {
    }

    public abstract MainTabActivity.TabType getTabType();
}
