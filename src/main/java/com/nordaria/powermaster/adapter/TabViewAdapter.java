/*
 * Supplies tab pages to a view pager: the page count follows the TabInfo list, and each page
 * fragment comes from a weakly held per-position cache or else from the TabFactory. The
 * ImitateAction lifecycle callbacks do nothing here.
 */
package com.nordaria.powermaster.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.nordaria.lib.listener.ImitateAction;
import com.nordaria.powermaster.component.tabbar.TabFactory;
import com.nordaria.powermaster.component.tabbar.TabInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * TabViewAdapter, 标签View的数据适配器
 */
public class TabViewAdapter extends FragmentPagerAdapter implements ImitateAction {
    private TabFactory<Fragment> mTabFactory;
    private List<TabInfo> mTabInfos;
    private SparseArray<WeakReference<Fragment>> mTabFragmentCaches;
    
    /**
     * Leaves the factory and tab list null, so the pager has zero pages and getItem yields null.
     */
    public TabViewAdapter(FragmentManager fm) {
    	super(fm);
    }
    
    public TabViewAdapter(FragmentManager fm, TabFactory<Fragment> factory, List<TabInfo> infos) {
    	this(fm);
    	mTabFactory = factory;
    	mTabInfos = infos;
    }

	@Override
	public Fragment getItem(int position) {
		// The cache map is created lazily on first request; a missing entry or a cleared weak
		// reference falls through to building a new fragment from the factory.
		if (mTabFragmentCaches == null) {
			mTabFragmentCaches = new SparseArray<WeakReference<Fragment>>();
		}
		WeakReference<Fragment> wrFragment = mTabFragmentCaches.get(position);
		if (wrFragment != null) {
			Fragment fragment = wrFragment.get();
			if (fragment != null) {
				return fragment;
			}
		}
		
		return getViewByIndex(position);
	}

	@Override
	public int getCount() {
		return mTabInfos == null ? 0 : mTabInfos.size();
	}

	private Fragment getViewByIndex(int idx) {
		return mTabFactory != null ? mTabFactory.createTabContent(idx) : null;
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onDestroy() {
		
	}

}
