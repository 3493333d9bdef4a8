/*
 * Hosts five tab fragments in a pager and keeps a tab bar in step with it both ways: tapping a tab
 * moves the pager, and a page change selects the tab. The starting tab comes from the "tab_index"
 * string extra, otherwise the charge tab while plugged in, otherwise the save tab, and onNewIntent
 * applies only a valid extra. When ads are enabled it shows a draggable floating ad that opens an
 * app wall and loads an interstitial ad. Back first hides the settings float view, then needs a
 * second press within the interval to leave; the menu key toggles that float view.
 */
package com.nordaria.powermaster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.qq.e.ads.InterstitialAd;
import com.qq.e.ads.InterstitialAdListener;
import com.qq.e.gridappwall.GridAppWall;
import com.qq.e.gridappwall.GridAppWallListener;
import com.nordaria.gdt.XjjAdConfig;
import com.nordaria.lib.component.XViewPager;
import com.nordaria.lib.utils.BatteryUtils;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.activity.fragment.ChargeFragment;
import com.nordaria.powermaster.activity.fragment.ManageFragment;
import com.nordaria.powermaster.activity.fragment.ModeFragment;
import com.nordaria.powermaster.activity.fragment.SaveFragment;
import com.nordaria.powermaster.activity.fragment.SmartFragment;
import com.nordaria.powermaster.adapter.TabViewAdapter;
import com.nordaria.powermaster.component.tabbar.TabBarView;
import com.nordaria.powermaster.component.tabbar.TabFactory;
import com.nordaria.powermaster.component.tabbar.TabInfo;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.floatview.SettingsFloatView;
import com.nordaria.powermaster.mgr.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends BaseFragmentActivity implements

TabFactory<Fragment> {

	private static final String		TAG									= "MainTabActivity";

	public static final String		KEY_TAB_INDEX						= "tab_index";

	/**
	 * Maximum gap, in milliseconds, between two back presses for the second one to leave the
	 * screen.
	 */
	private static final long		MIN_EXIT_INTERVAL_TIME_MILLIS		= 2000;

	private XViewPager				mPagers;
	private TabViewAdapter			mAdapter;
	private TabBarView				mTabBar;

	private ImageView				mFloatAd;

	/**
	 * tab info list
	 */
	private final int[]				mIconResIds							= {
			R.drawable.selector_tab_icon_00,
			R.drawable.selector_tab_icon_01,
			R.drawable.selector_tab_icon_02,
			R.drawable.selector_tab_icon_03,
			R.drawable.selector_tab_icon_04			};
	private final int[]				mTxtResIds							= {
			R.string.main_tab_txt_00,
			R.string.main_tab_txt_01,
			R.string.main_tab_txt_02,
			R.string.main_tab_txt_03,
			R.string.main_tab_txt_04			};

	/**
	 * Starts at -1, so the first back press is always far enough from it to show the toast.
	 */
	private long					mLastExitTime						= -1;

	/**
	 * Screen size in pixels, used to keep the dragged float ad inside the screen.
	 */
	private int						mScreenHeight;
	private int						mScreenWidth;

	/**
	 * Declaration order is the tab order: SAVE 0, CHARGE 1, MODE 2, MANAGE 3, SMART 4.
	 */
	public static enum TabType {
		SAVE_TAB, CHARGE_TAB, MODE_TAB, MANAGE_TAB, SMART_TAB
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		initViews();
	}

	private void initViews() {
		// The screen size is cached here because the float ad's touch listener reads these fields
		// on every move.
		mScreenWidth = ViewUtils.getScreenWidthPx(this);
		mScreenHeight = ViewUtils.getScreenHeightPx(this);
		mPagers = (XViewPager) findViewById(R.id.xvp_content);
		mTabBar = (TabBarView) findViewById(R.id.tbv_bar);
		List<TabInfo> tabInfos = new ArrayList<TabInfo>();
		// The loop stops at the shorter of the two arrays, so a missing icon or text drops that
		// tab.
		for (int i = 0; i < mIconResIds.length && i < mTxtResIds.length; i++) {
			tabInfos.add(new TabInfo().setIcon(mIconResIds[i])
					.setTagTxtResId(mTxtResIds[i]).setIndex(i));
		}
		mTabBar.setTabInfos(tabInfos);
		mTabBar.setOnTabItemClickListener(mOnTabItemClick);
		// The adapter receives this activity as its TabFactory, so page fragments come from
		// createTabContent.
		mAdapter = new TabViewAdapter(getSupportFragmentManager(), this,
				tabInfos);
		mPagers.setAdapter(mAdapter);
		mPagers.setOnPageChangeListener(mOnPageChangeListener);
		Intent intent = getIntent();
		int tabIndex = -1;
		if (intent != null) {
			String tabIndexStr = intent
					.getStringExtra(KEY_TAB_INDEX);
			// Integer.valueOf throws NumberFormatException for a null or non-numeric string, and
			// the catch leaves tabIndex at -1. For example, "3" opens MANAGE_TAB, while "7" is out
			// of range and falls through to the plugged-in check.
			try {
				tabIndex = Integer.valueOf(tabIndexStr);
			} catch (NumberFormatException e) {
			}
		}
		if (tabIndex >= 0 && tabIndex < TabType.values().length) {
			mPagers.setCurrentItem(tabIndex);
		} else if (BatteryUtils.isPlugged(getApplicationContext())) {
			mPagers.setCurrentItem(TabType.CHARGE_TAB.ordinal());
		} else {
			mPagers.setCurrentItem(TabType.SAVE_TAB.ordinal());
		}
		if (XjjAdConfig.canShowAd) {
			mFloatAd = (ImageView) findViewById(R.id.iv_float_ad);
			mFloatAd.setVisibility(View.VISIBLE);
			mFloatAd.setOnTouchListener(mFloatAdOnTouchListener);
			mFloatAd.setOnClickListener(mFloatAdOnClickListener);
			// Defaults to -1 when no interstitial has been recorded yet.
			long showTime = SettingManager.get().getLong(SettingField.KEY_INTER_AD_SHOW_TIME, -1);
			long compare = TimeUtils.compareTime(System.currentTimeMillis(), showTime);
			// show the interstitial ad at most once a day
			if (compare != 0) {
				interstitial = new InterstitialAd(this, "GDT_APP_ID",
			      	      "GDT_INTER_POS_ID");
			  		interstitial.setAdListener(mInterAdListener);
			  		interstitial.loadAd();
			}
		}
	}

	/**
	 * Only assigned when an interstitial is loaded; the listener checks it for null before
	 * showing.
	 */
	private InterstitialAd interstitial;
	private InterstitialAdListener mInterAdListener = new InterstitialAdListener() {

		@Override
		public void onFail() {
			
		}

		@Override
		public void onBack() {
			
		}

		@Override
		public void onAdReceive() { // 优量汇的广告数据已经回来了，并不代表广告已经展示给用户
				if (interstitial != null) {
					// The show time is saved as soon as ad data arrives, before show is called,
					// and that saved value is what the daily check in initViews reads.
					SettingManager.get().setLong(SettingField.KEY_INTER_AD_SHOW_TIME, System.currentTimeMillis());
					interstitial.show(getActivity());
				}
		}

		@Override
		public void onExposure() {
			
		}

		@Override
		public void onClicked() {
			
		}
	};

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int tabIndex = -1;
		if (intent != null) {
			String tabIndexStr = intent
					.getStringExtra(KEY_TAB_INDEX);
			try {
				tabIndex = Integer.valueOf(tabIndexStr);
			} catch (NumberFormatException e) {
			}
		}
		if (mPagers != null && tabIndex >= 0
				&& tabIndex < TabType.values().length) {
			mPagers.setCurrentItem(tabIndex);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		// Example with the 2000ms window: a press at t shows the toast and stores t, a press at
		// t+1500 leaves, but a press at t+2500 only shows the toast again and stores the new time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (SettingsFloatView.get().visible()) {
				SettingsFloatView.get().hide();
			} else if (System.currentTimeMillis() - mLastExitTime > MIN_EXIT_INTERVAL_TIME_MILLIS) {
				mLastExitTime = System.currentTimeMillis();
				Toast.makeText(this,
						R.string.main_double_click_exit,
						Toast.LENGTH_SHORT).show();
			} else {
				// The whole app exits only when staying alive in the background is turned off; the
				// super call runs either way to perform the default back handling.
				if (!SettingManager.get().getBoolean(SettingField.KEY_STAY_ALIVE_IN_BACKGROUND, SettingField.VALUE_STAY_ALIVE_IN_BACKGROUND_DEF)) {
					XjjApp.self().exit();
				}
				r = super.onKeyDown(keyCode, event);
			}
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	private ViewPager.OnPageChangeListener	mOnPageChangeListener	= new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position,
				float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (mTabBar != null) {
				mTabBar.onTabItemSelected(position);
			}
		}
	};

	private TabBarView.OnTabItemClickListener	mOnTabItemClick			= new TabBarView.OnTabItemClickListener() {

		@Override
		public void onItemClick(View v, int index) {
			if (mPagers != null) {
				mPagers.setCurrentItem(index, true);
			}
		}
	};

	private View.OnTouchListener				mFloatAdOnTouchListener	= new View.OnTouchListener() {

		// The down position measures total drag distance for click detection, and the last
		// position gives the step between two move events.
		float	downRawX;
		float	downRawY;
		float	lastRawX;
		float	lastRawY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastRawX = downRawX = event.getRawX();
					lastRawY = downRawY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					LogUtils.d("clickandroidtouch", "up");
					// a drag is consumed so that it does not count as a click
					if (Math.abs(event.getRawX() - downRawX) > ViewUtils.dp2px(5)
							|| Math.abs(event.getRawY() - downRawY) > ViewUtils.dp2px(5)) {
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Each move shifts the view by the step since the previous event and then
					// clamps it to the screen. For example, a 100px-wide view pushed to left -10
					// becomes left 0 and right 100.
					int dx = (int) (event.getRawX() - lastRawX);
					int dy = (int) (event.getRawY() - lastRawY);
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;
					lastRawX = event.getRawX();
					lastRawY = event.getRawY();
					if (left < 0) {
						left = 0;
						right = v.getWidth();
					}
					if (top < 0) {
						top = 0;
						bottom = v.getHeight();
					}
					if (right > mScreenWidth) {
						right = mScreenWidth;
						left = right - v.getWidth();
					}
					if (bottom > mScreenHeight) {
						bottom = mScreenHeight;
						top = bottom - v.getHeight();
					}
					v.layout(left, top, right, bottom);
					break;
			}
			// Returning false lets the normal click handling run, so a tap without a drag reaches
			// mFloatAdOnClickListener.
			return false;
		}
	};

	private View.OnClickListener				mFloatAdOnClickListener	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the ad SDK's grid app wall anchored to the float ad view; its listener
			// callbacks are empty.
			GridAppWall gw = new GridAppWall("GDT_APP_ID", "GDT_APPWALL_POS_ID", getActivity(), new GridAppWallListener() {

				@Override
				public void onAdPresent() {
					
				}

				@Override
				public void onAdFailed(int arg0) {
					
				}

				@Override
				public void onAdDismissed() {
					
				}
			});
			gw.showRelativeTo(v);
		}
	};

	@Override
	public Fragment createTabContent(int index) {
		Fragment fragment = null;
		// Any index outside 0 to 4 returns null.
		if (index >= 0 && index <= TabType.values().length - 1) {
			switch (TabType.values()[index]) {
				case SAVE_TAB:
					fragment = new SaveFragment();
					break;
				case CHARGE_TAB:
					fragment = new ChargeFragment();
					break;
				case MODE_TAB:
					fragment = new ModeFragment();
					break;
				case MANAGE_TAB:
					fragment = new ManageFragment();
					break;
				case SMART_TAB:
					fragment = new SmartFragment();
					break;
				default:
					break;
			}
		}
		return fragment;
	}

	@Override
	public Context getHostContext() {
		return this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// a placeholder item so that the menu key opens the settings float view
		menu.add("useless");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Opening the menu only toggles the settings float view, and returning false stops the
		// menu itself from opening.
		SettingsFloatView.get().toggle();
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
