/*
 * Shows one app's battery use, taken from a BatterySipperEx that the caller stores in IntentExtras
 * under KEY_BATTERY_SIPPER. onCreate builds the views, then initData reads the sipper and calls
 * updatePowerDetail(true), which fills the fields and builds the power-management rows once. Each
 * onResume calls updatePowerDetail(false) to refresh running state, buttons and the auto-start
 * switch without rebuilding rows. The buttons uninstall the app, force-stop it when root is
 * available or open the system settings page, and onDestroy recycles the setting items.
 */
package com.nordaria.powermaster.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.mgr.LocalApkManager;
import com.nordaria.lib.mgr.ProcessManager;
import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.lib.utils.AndroidUtils;
import com.nordaria.lib.utils.MathUtils;
import com.nordaria.lib.utils.PackageUtils;
import com.nordaria.lib.utils.ProcUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.battery.info.BatterySipperEx;
import com.nordaria.powermaster.component.StateButton;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.info.SettingItem;
import com.nordaria.powermaster.info.SwitcherActionSettingItem;
import com.nordaria.powermaster.intent.IntentExtras;
import com.nordaria.powermaster.mgr.AutoStartManager;

public class AppPowerDetailActivity extends BaseActivity implements ActionBarFactory {
	private static final String TAG = "AppPowerDetailActivity";
	
	/**
	 * Key for IntentExtras.get, looked up together with this class.
	 */
	public static final String KEY_BATTERY_SIPPER = "battery_sipper";
	
	/**
	 * Ordinals index mSettingItems, so each constant owns one slot in that array.
	 */
	private static enum SettingIndex {
		AUTO_START
	}
	
	private ActionBarView mActionBar;
	
	private View mPowerDetailV;
	private ImageView mIconIv;
	private TextView mNameTv;
	private TextView mTypeTv;
	private TextView mPercentTv;
	private TextView mStatusTv;
	private StateButton mUninstallBtn;
	private StateButton mStopBtn;
	
	private ViewGroup mPowerManagementV;
	private int mPowerManagementPos = 0;
	/**
	 * One slot per SettingIndex; null slots are skipped when rows are built, updated and recycled.
	 */
	private SettingItem[] mSettingItems = new SettingItem[SettingIndex.values().length];
	
	/**
	 * Stays null when no valid extra was passed; every handler and updatePowerDetail check it and
	 * then do nothing.
	 */
	private BatterySipperEx mSipper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_power_detail);
		
		initViews();
		initData();
	}
	
	private void initViews() {
		mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
		mActionBar.fillViews(this);
		
		mPowerDetailV = findViewById(R.id.rl_app_power_detail_info);
		// Tapping the info block opens the system settings page for the app.
		mPowerDetailV.setOnClickListener(mOnClick);
		
		mIconIv = (ImageView) findViewById(R.id.iv_app_power_detail_icon);
		mNameTv = (TextView) findViewById(R.id.tv_app_power_detail_name);
		mTypeTv = (TextView) findViewById(R.id.tv_app_power_detail_type);
		mPercentTv = (TextView) findViewById(R.id.tv_app_power_detail_percent);
		mStatusTv = (TextView) findViewById(R.id.tv_app_power_detail_status);
		
		mUninstallBtn = (StateButton) findViewById(R.id.sb_app_power_detail_uninstall);
		// Both buttons start in a fixed state and share mOnStateBtnClick, which branches on the
		// state reported by the click.
		mUninstallBtn.setState(StateButton.STATE_BTN.UNINSTALL);
		mUninstallBtn.setOnStateButtonClickListener(mOnStateBtnClick);
		mStopBtn = (StateButton) findViewById(R.id.sb_app_power_detail_stop);
		mStopBtn.setState(StateButton.STATE_BTN.SHUTDOWN);
		mStopBtn.setOnStateButtonClickListener(mOnStateBtnClick);
		
		mPowerManagementV = (ViewGroup) findViewById(R.id.ll_app_power_detail_power_management);
	}

    private void initData() {
    	Object obj = IntentExtras.get(AppPowerDetailActivity.class, KEY_BATTERY_SIPPER);
        
        // Any object that is not a BatterySipperEx leaves mSipper null, so the views keep their
        // layout defaults.
        if ((obj != null) && (obj instanceof BatterySipperEx)) {
        	mSipper = (BatterySipperEx) obj;
        }
        
        // true makes updatePowerDetail create and add the setting rows; later calls only refresh
        // them.
        updatePowerDetail(true);
    }
	
    private View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			switch (id) {
			case R.id.rl_app_power_detail_info:
				if (mSipper != null) {
					AndroidUtils.openAppSettings(getApplicationContext(), mSipper.packageName);
				}
				break;
			
			default:
				break;
			}
		}
	};
	
	private StateButton.OnStateButtonClickListener mOnStateBtnClick = new StateButton.OnStateButtonClickListener() {
		
		@Override
		public void onStateButtonClick(View v, StateButton.STATE_BTN state) {
			if (mSipper != null) {
				switch (state) {
				case UNINSTALL:
					PackageUtils.uninstallAppByNotice(getApplicationContext(), mSipper.packageName);
					break;
				
				case SHUTDOWN:
					// 如果有超级用户权限，直接关闭；
					// 如果无超级用户权限, 跳转到应用程序详细界面, 由用户选择是否关闭
					boolean isRoot = ShellManager.get().isRoot();
					
					if (isRoot) {
						// Stops every package of the sipper. On success the stop button is
						// disabled and the status shows stopped at once; on failure the views stay
						// as they were.
						boolean isKilled = ProcUtils.forceStopApp(mSipper.getPackages());
						if (isKilled) {
							if (mStopBtn != null) {
								mStopBtn.setAbility(false);
							}
							
							if ( mStatusTv != null) {
								mStatusTv.setText(R.string.proc_status_stopped);
							}
						}
					} else {
						AndroidUtils.openAppSettings(getApplicationContext(), mSipper.packageName);
					}
					break;
					
				case VIEW:
					// 显示应用程序详细信息
					AndroidUtils.openAppSettings(getApplicationContext(), mSipper.packageName);
					break;
				
				default:
					break;
				}
			}
		}
	};
	
	@Override
	public View createLeftAction() {
		return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
	}

	@Override
	public View createCenterAction() {
		final TextView centerAction = new TextView(getApplicationContext());
		centerAction.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
		centerAction.setText(R.string.app_power_detail_title);
		centerAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
		centerAction.setGravity(Gravity.CENTER);
		
		return centerAction;
	}

	@Override
	public View createRightAction() {
		return null;
	}

	@Override
	public int[] getLeftSize() {
		return new int[] { ViewUtils.dp2px(50), ViewGroup.LayoutParams.MATCH_PARENT };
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
	public void onResume() {
		super.onResume();
		
		// Refreshes after the user returns from system settings or the uninstall prompt. On first
		// start this runs right after onCreate's full build, so only the refresh branch is taken.
		updatePowerDetail(false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Recycles each created item; empty slots are skipped.
		if (mSettingItems != null) {
    		for (int i = 0; i < mSettingItems.length; i++) {
    			if (mSettingItems[i] != null) {
    				mSettingItems[i].recycle();
    			}
    		}
    	}
	}
	
	private void updatePowerDetail(boolean isCreate) {
		if (mSipper != null) {
			if (mIconIv != null) {
				// Falls back to the default app icon when no icon is found for the package.
				if (PackageUtils.getApplicationIcon(getApplicationContext(), mSipper.packageName) != null) {
					mIconIv.setImageDrawable(PackageUtils.getApplicationIcon(getApplicationContext(), mSipper.packageName));
				} else {
					mIconIv.setImageResource(R.drawable.ic_default_app);
				}
			}
			
			if (mNameTv != null) {
				mNameTv.setText(mSipper.name);
			}
			
			// An app counts as system when its uid is a system process; otherwise the installed
			// package's flags decide, and if no local info is found it stays a user app.
			boolean isNoUserApp = AndroidUtils.isSystemProcess(mSipper.getUid());
			
			if (! isNoUserApp) {
				final LocalApkInfo lai = LocalApkManager.get().getLocalApkInfo(mSipper.packageName);
				
				if (lai != null) {
					isNoUserApp = AndroidUtils.isSystemApp(lai.getFlags());
				}
			}
			
			if (mTypeTv != null) {
				// System apps get a red tag and user apps a blue one, both with 3dp of horizontal
				// padding.
				if (isNoUserApp) {
					mTypeTv.setText(R.string.manage_soft_app_type_system);
					mTypeTv.setBackgroundResource(R.drawable.shape_btn_bg_dark_red_normal);
					mTypeTv.setPadding(ViewUtils.dp2px(3), 0, ViewUtils.dp2px(3), 0);
				} else {
					mTypeTv.setText(R.string.manage_soft_app_type_user);
					mTypeTv.setBackgroundResource(R.drawable.shape_btn_bg_blue_normal);
					mTypeTv.setPadding(ViewUtils.dp2px(3), 0, ViewUtils.dp2px(3), 0);
				}
			}
			
			if (mPercentTv != null) {
				// The percent is formatted by MathUtils.getDecimalFormat with 2 as its second
				// argument, then inserted into the format string.
				mPercentTv.setText(getResources().getString(R.string.app_power_detail_power_consume_format, 
						MathUtils.getDecimalFormat(mSipper.percent, 2)));
			}
			
			// Running state drives both the status text and whether the stop button is enabled.
			boolean isRunning = ProcessManager.get().isRunning(mSipper.packageName);
			
			if (mStatusTv != null) {
				mStatusTv.setText(isRunning ? R.string.proc_status_running : R.string.proc_status_stopped);
			}
			
			if (mUninstallBtn != null) {
				// Uninstall is enabled only for user apps.
				mUninstallBtn.setAbility(! isNoUserApp);
			}
			
			if (mStopBtn != null) {
				mStopBtn.setAbility(isRunning);
			}
			
			// Rebuilds an empty array if the field was cleared, so the indexing below always has
			// one slot per SettingIndex.
			if (mSettingItems == null) {
				mSettingItems = new SettingItem[SettingIndex.values().length];
			}
			
			if (isCreate) {
				// Builds the auto-start row. Its initial switch state comes from the package's
				// current boot-component ability, and toggling it writes that ability back through
				// AutoStartManager.
				mSettingItems[SettingIndex.AUTO_START.ordinal()] = new SwitcherActionSettingItem()
						.setActionListener(new XSwitchButton.OnSwitchButtonListener() {
							
							@Override
							public void onSwitchButtonClick(View view, XSwitchButton.SWITCH_BTN state) {
								// ON enables the package's boot components; any other state
								// disables them.
								boolean action = (state == XSwitchButton.SWITCH_BTN.ON) ? true : false;
								AutoStartManager.get().setBootComponentsAbility(mSipper.packageName, action);
							}
						})
						.setState(AutoStartManager.get().getBootComponentsAbility(mSipper.packageName) ? XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF)
						.setContext(getApplicationContext())
						.setTitle(R.string.app_power_detail_power_management_auto_start)
						.setBgResId(android.R.color.transparent);
					
				if (mPowerManagementV != null) {
					// Clearing first keeps rows from being added twice. Each item's view is built
					// with its slot index as the position and no view to reuse.
					mPowerManagementV.removeAllViews();
					
					for (int i = 0; i < mSettingItems.length; i++) {
						if (mSettingItems[i] != null) {
							mPowerManagementV.addView(mSettingItems[i].getView(i, null, mPowerManagementV));
						}
					}
				}
			} else {
				// On refresh the boot ability is read again, since it may have changed while the
				// screen was hidden, before every item redraws through update().
				if ((mSettingItems.length > 0) 
						&& (mSettingItems[SettingIndex.AUTO_START.ordinal()] instanceof SwitcherActionSettingItem)) {
					((SwitcherActionSettingItem)mSettingItems[SettingIndex.AUTO_START.ordinal()])
						.setState(AutoStartManager.get().getBootComponentsAbility(mSipper.packageName) ? XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF);
				}
				
				for (int i = 0; i < mSettingItems.length; i++) {
					if (mSettingItems[i] != null) {
						mSettingItems[i].update();
					}
				}
			}
		}
	}
}
