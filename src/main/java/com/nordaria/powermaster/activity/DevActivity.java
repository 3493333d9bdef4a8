/*
 * A developer screen that fills a container with buttons, each running one diagnostic action and
 * mostly just logging what it gets back. onCreate first obtains the UserManager and a battery
 * stats helper, which only the "battery helper" button uses, and then calls initViews. initViews
 * binds the action bar to this activity as its factory, finds the container, and lets initBtns
 * append the buttons in the order they are declared. The root check and the battery stats refresh
 * run on a worker thread through TempThreadManager, while every other action runs inside its click
 * handler.
 */
package com.nordaria.powermaster.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.BatteryStats;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.internal.os.BatteryStatsHelperX;
import com.android.internal.os.PowerProfile;
import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.lib.utils.AndroidUtils;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ReflectUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.battery.mgr.BatteryStatsManager;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.cpu.CpuInfoManager;
import com.nordaria.powermaster.cpu.CpuTempManager;
import com.nordaria.powermaster.cpu.info.Cell;
import com.nordaria.powermaster.cpu.info.CellFreq;
import com.nordaria.powermaster.cpu.info.Cpu;
import com.nordaria.powermaster.mgr.CpuTrackManager;
import com.nordaria.powermaster.mgr.PushManager;
import com.nordaria.powermaster.push.BatteryStatusPush;
import com.nordaria.powermaster.push.PushConst;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DevActivity extends BaseActivity implements ActionBarFactory {

	private static final String	TAG	= "DevActivity";

	private ActionBarView		mActionBar;
	private ViewGroup			mContainer;

	/**
	 * The target of the reflective getUserProfiles call in "battery helper".
	 */
	private UserManager			mUserManager;
	/**
	 * Used by the "battery helper" button.
	 */
	private BatteryStatsHelperX	mStatsHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev);
		mUserManager = (UserManager) getSystemService(USER_SERVICE);
		mStatsHelper = new BatteryStatsHelperX(this, true);
		initViews();
	}

	private void initViews() {
		mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
		// Passes this activity as the factory whose create, size and click callbacks at the bottom
		// of the class supply and drive the bar's three slots.
		mActionBar.fillViews(this);
		// The container must be found before initBtns runs, otherwise addButton's null check
		// silently drops every button.
		mContainer = (ViewGroup) findViewById(R.id.al_container);
		initBtns();
	}

	private void initBtns() {
		addButton("test1", new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.d("mobile tcp send:"
						+ BatteryStatsManager.get().getMobileTcpBytesSent());
				LogUtils.d("mobile tcp received:"
						+ BatteryStatsManager.get().getMobileTcpBytesReceived());
				LogUtils.d("total tcp send:"
						+ BatteryStatsManager.get().getTotalTcpBytesSent());
				LogUtils.d("total tcp received:"
						+ BatteryStatsManager.get().getTotalTcpBytesReceived());
			}
		});
		addButton("file path test", new OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = LogUtils.class.getName();
				LogUtils.d(str);
			}
		});
		addButton("log file test", new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.f("write down a message");
			}
		});
		addButton("front stacks", new OnClickListener() {

			@Override
			public void onClick(View v) {
				AndroidUtils.getFrontAppPkgName(getApplicationContext());
			}
		});
		addButton("push", new OnClickListener() {

			@Override
			public void onClick(View v) {
				PushManager.get().send(
						new BatteryStatusPush(PushConst.BATTERY_STATUS_REPORT_ID));
			}
		});
		addButton("root", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The root check is handed to a worker thread instead of running in the click
				// handler, and its boolean result is only logged.
				TempThreadManager.get().start(new Runnable() {

					@Override
					public void run() {
						LogUtils.d(TAG, "" + ShellManager.get().hasRootAbility());
					}
				});
			}
		});
		addButton("write sys file", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipped when no CPU info is available; otherwise writes the "powersave" value to
				// the scaling governor key of cell 0's cpufreq node.
				Cpu cpu = CpuInfoManager.get().getCpu();
				if (cpu != null) {
					cpu.getCell(0).getNode(Cell.KEY_CPUFREQ)
							.set(CellFreq.KEY_SCALING_GOVERNOR, "powersave");
				}
			}
		});
		addButton("battery helper", new OnClickListener() {

			@Override
			public void onClick(View v) {
				PowerProfile powerProfile = mStatsHelper.getPowerProfile();
				BatteryStats stats = mStatsHelper.getStats();
				// getUserProfiles is looked up and invoked by reflection. When the call returns
				// null, profiles stays an empty list, so refreshStats still receives a non-null
				// list and the size log prints 0.
				Method method = ReflectUtils.reflectMethodEntry(UserManager.class.getName(),
						"getUserProfiles");
				Object result = ReflectUtils.reflectMethodInvoke(mUserManager, method);
				List<UserHandle> profiles = new ArrayList<UserHandle>();
				if (result != null) {
					profiles = (List<UserHandle>) result;
				}
				// Stats are refreshed for the since-last-charge window before the usage list is
				// built; the list itself is not kept.
				mStatsHelper.refreshStats(BatteryStats.STATS_SINCE_CHARGED, profiles);
				mStatsHelper.getUsageList();
				LogUtils.d(TAG, "user handle size:" + profiles.size());
				// Logs the full-screen average power from the power profile and the discharge
				// amount since charge, or 0 when the helper returned no stats object.
				LogUtils.d(
						TAG,
						"averagePower:" + powerProfile.getAveragePower(PowerProfile.POWER_SCREEN_FULL)
								+ " " + (stats != null ? stats.getDischargeAmount(BatteryStats.STATS_SINCE_CHARGED) : 0));
			}
		});
		addButton("battery manager test", new OnClickListener() {

			@Override
			public void onClick(View v) {
				TempThreadManager.get().start(new Runnable() {

					@Override
					public void run() {
						BatteryStatsManager.get().refresh();
					}
				});
			}
		});
		addButton("create shortcut", new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.d(TAG, "create shortcut:"
						+ ShortCutActivity.createShortCut(XjjApp.self()));
			}
		});
		addButton("delete shortcut", new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.d(TAG, "delete shortcut:"
						+ ShortCutActivity.deleteShortCut(XjjApp.self()));
			}
		});
		addButton("check shortcut", new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.d(TAG, "check shortcut:" + ShortCutActivity.hasShortCut(XjjApp.self()));
			}
		});
		addButton("miui", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the name, group and protection level of each permission declared by the
				// hard-coded package. info.permissions is null when it declares none, and a
				// package that is not installed lands in the NameNotFoundException catch.
				PackageManager pm = getPackageManager();
				try {
					PackageInfo info = pm.getPackageInfo("com.miui.home",
							PackageManager.GET_PERMISSIONS);
					if (info.permissions != null) {
						for (PermissionInfo permission : info.permissions) {
							LogUtils.d(
									TAG,
									permission.name + " " + permission.group + "  "
											+ permission.protectionLevel);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		addButton("cpu tmep", new OnClickListener() {

			@Override
			public void onClick(View v) {
				CpuTempManager.get().refreshTemperature();
			}
		});
		addButton("wave monitor", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getActivity comes from BaseActivity and serves as the Intent's context for
				// opening the wave monitor screen.
				startActivity(new Intent(getActivity(), WaveMonitorActivity.class));
			}
		});
		addButton("cputracker", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// update must run before the percent is read so the logged total reflects a fresh
				// sample.
				CpuTrackManager.get().update();
				LogUtils.d(TAG, CpuTrackManager.get().getTotalCpuPercent() + " the percent");
			}
		});
		addButton("getprop", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the model field from Build and logs it.
				LogUtils.d(TAG, "result:" + Build.MODEL);
			}
		});
	}

	/**
	 * Creates a Button on the application context, sets its text through ViewUtils.setTextObj, and
	 * appends it to the container in call order. Nothing is added while mContainer is null.
	 */
	private void addButton(Object txtObj, OnClickListener onClick) {
		Button btn = new Button(getApplicationContext());
		ViewUtils.setTextObj(btn, txtObj);
		btn.setOnClickListener(onClick);
		if (mContainer != null) {
			mContainer.addView(btn);
		}
	}

	@Override
	public View createLeftAction() {
		// The back view is inflated without a parent view; tapping it reaches onLeftActionClick.
		return LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.action_bar_back_left,
				null);
	}

	@Override
	public View createCenterAction() {
		return null;
	}

	@Override
	public View createRightAction() {
		return null;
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

	@Override
	public int[] getLeftSize() {
		// The left slot is 50dp wide and matches the parent's height; the center and right slots
		// get empty arrays because no views are created for them.
		return new int[] { ViewUtils.dp2px(50), ViewGroup.LayoutParams.MATCH_PARENT };
	}

	@Override
	public int[] getCenterSize() {
		return new int[0];
	}

	@Override
	public int[] getRightSize() {
		return new int[0];
	}

}
