/*
 * Loads hardware battery-usage entries for a list. loadData marks loading through the parent and
 * then, on a worker from TempThreadManager, refreshes BatteryStatsManager, reads the hardware
 * entries and sorts them with PercentComparator in INVERSE order. The list goes back through
 * sendMessage as message 0. receiveMessage first lets the parent clear the loading state, then
 * creates the adapter on the first result and refreshes it on later ones.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;

import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.powermaster.adapter.HardPowerRankAdapter;
import com.nordaria.powermaster.battery.info.BatterySipperEx;
import com.nordaria.powermaster.battery.info.PercentComparator;
import com.nordaria.powermaster.battery.mgr.BatteryStatsManager;

import java.util.Collections;
import java.util.List;

public class HardRankListView extends LoadingListView {

	private static final String TAG = "HardRankListView";

	private HardPowerRankAdapter mAdapter = null;

	public HardRankListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HardRankListView(Context context) {
		this(context, null);
	}

	public HardRankListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void loadData() {
		// Skips a new load while one is still in progress, so worker runs do not overlap.
		if (!isLoadingData()) {
			super.loadData();
			TempThreadManager.get().start(new Runnable() {
				@Override
				public void run() {
					// A failed refresh is only printed, and the entries are still read and posted,
					// so the loading state can still end.
					try {
						BatteryStatsManager.get().refresh();
					} catch (Exception e) {
						e.printStackTrace();
					}
					List<BatterySipperEx> hardSippers = BatteryStatsManager
							.get().getHardBatterySippers();
					// A null list is posted unsorted; receiveMessage then ignores it because null
					// fails the instanceof check.
					if (hardSippers != null) {
						Collections.sort(hardSippers, new PercentComparator(
								PercentComparator.SORT_TYPE.INVERSE));
					}
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = hardSippers;
					sendMessage(msg);
				}
			});
		}
	}

	@Override
	public void receiveMessage(Message msg) {
		// The parent call runs first, so the listener hears onLoadingEnd before the adapter is
		// updated.
		super.receiveMessage(msg);
		switch (msg.what) {
		case 0:
			if (msg.obj instanceof List) {
				List<BatterySipperEx> hardSippers = null;
				try {
					hardSippers = (List<BatterySipperEx>) msg.obj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The adapter is created once on the first result; later results reuse it through
				// refreshData.
				if (mAdapter == null) {
					mAdapter = new HardPowerRankAdapter(getContext(),
							hardSippers);
					setAdapter(mAdapter);
				} else {
					mAdapter.refreshData(hardSippers);
				}
			}
			break;
		}
	}

	public void notifyDataSetChanged() {
		// Does nothing until the first load result has created the adapter.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
