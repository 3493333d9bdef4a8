/*
 * Loads the power usage ranking of apps on a worker thread and shows it in this loading list. The
 * worker refreshes the battery statistics and sorts the per-app entries with PercentComparator in
 * INVERSE order. If there are no statistics, it builds entries from the running apps instead. The
 * result goes to the UI side through sendMessage with what 0, and receiveMessage creates the
 * adapter on the first result and refreshes it on later ones.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.info.RunningAppInfo;
import com.nordaria.lib.mgr.LocalApkManager;
import com.nordaria.lib.mgr.ProcessManager;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.adapter.SoftPowerRankAdapter;
import com.nordaria.powermaster.battery.info.BatterySipperEx;
import com.nordaria.powermaster.battery.info.PercentComparator;
import com.nordaria.powermaster.battery.mgr.BatteryStatsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 耗电排行软件列表
 */
public class SoftRankListView extends LoadingListView {

	private static final String TAG = "SoftRankListView";

	private SoftPowerRankAdapter mAdapter = null;

	public SoftRankListView(Context context) {
		super(context);
	}

	public SoftRankListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoftRankListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void loadData() {
		// A call made while isLoadingData() is true does nothing.
		if (!isLoadingData()) {
			super.loadData();
			TempThreadManager.get().start(new Runnable() {

				@Override
				public void run() {
					// A failed refresh is only logged; the entries are still read from
					// BatteryStatsManager afterwards.
					try {
						BatteryStatsManager.get().refresh();
					} catch (Exception e) {
						LogUtils.e(TAG, "refresh battery failed", e);
					}

					List<BatterySipperEx> sipperList = BatteryStatsManager.get().getSoftBatterySippers();
					// A null or empty entry list switches to the running-app fallback below.
					if (sipperList == null || sipperList.size() <= 0) {
						// no battery stats available: fall back to the running apps, loaded here so
						// the list never reads a snapshot another thread is still filling
						sipperList = new ArrayList<BatterySipperEx>();
						List<RunningAppInfo> runningList = ProcessManager.get().getRunningAppInfos(null, true, false);
						if (runningList != null) {
							for (RunningAppInfo appInfo : runningList) {
								if (appInfo != null) {
									BatterySipperEx sipper = new BatterySipperEx();
									sipper.name = appInfo.getName();
									sipper.packageName = appInfo.getPackageName();
									sipper.mPackages = new String[]{appInfo.getPackageName()};
									sipper.icon = appInfo.getIconResId();
									// The installed package's uid tells user apps from system ones.
									LocalApkInfo apkInfo = LocalApkManager.get().getLocalApkInfo(appInfo.getPackageName());
									if (apkInfo != null) {
										sipper.uid = apkInfo.getUid();
									}
									sipperList.add(sipper);
								}
							}
						}
					} else {
						// Only real statistics are sorted; the fallback list keeps the order in
						// which running apps were returned.
						Collections.sort(sipperList, new PercentComparator(PercentComparator.SORT_TYPE.INVERSE));
					}

					Message msg = Message.obtain();
					// What code 0 is the one receiveMessage handles below.
					msg.what = 0;
					msg.obj = sipperList;
					sendMessage(msg);
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void receiveMessage(Message msg) {
		super.receiveMessage(msg);

		switch (msg.what) {
		case 0:
			// A null obj fails the instanceof check, so the message is ignored.
			if (msg.obj instanceof List) {
				List<BatterySipperEx> sipperList = null;
				try {
					sipperList = (List<BatterySipperEx>) msg.obj;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The adapter is created once and reused, so later loads only swap its data.
				if (mAdapter == null) {
					mAdapter = new SoftPowerRankAdapter(getContext(), sipperList);
					setAdapter(mAdapter);
				} else {
					mAdapter.refreshData(sipperList);
				}
			}
			break;
		}
	}

	/**
	 * Returns null until the first load result has arrived.
	 */
	public BaseAdapter getRawAdapter() {
		return mAdapter;
	}

}
