/*
 * Shows four live line graphs, for temperature, total CPU usage, battery current and charge
 * current, refreshed once a second, and lets the user share any of them. A Runnable on the main
 * handler takes one sample per tick, feeds each WaveFormView and posts itself again; onDestroy
 * removes it to stop the loop. A share button picks a graph, copies its snapshot and statistics
 * into a reused dialog's DialogInfo, saves the snapshot as a PNG on a worker thread, then shows
 * the dialog on the main thread. The dialog's share button opens an ACTION_SEND chooser with the
 * picture, a subject and a text summary.
 */
package com.nordaria.powermaster.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaria.gdt.XjjAdBanner;
import com.nordaria.lib.component.WaveFormView;
import com.nordaria.lib.event.EventConsumer;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.lib.utils.DeviceUtils;
import com.nordaria.lib.utils.FileUtils;
import com.nordaria.lib.utils.HandlerUtils;
import com.nordaria.lib.utils.ImageUtils;
import com.nordaria.lib.utils.MathUtils;
import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.lib.utils.ValueFormatUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.battery.mgr.BatteryChargeManager;
import com.nordaria.powermaster.battery.mgr.BatteryUsageManager;
import com.nordaria.powermaster.component.ButtonCustomDialog;
import com.nordaria.powermaster.component.PicShareDialog;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.cpu.CpuTempManager;
import com.nordaria.powermaster.data.CacheData;
import com.nordaria.powermaster.data.WaveSampleWrapper;
import com.nordaria.powermaster.mgr.CpuTrackManager;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 波动监控视图
 */
public class WaveMonitorActivity extends BaseActivity implements ActionBarFactory, EventConsumer {

    private ActionBarView mActionBar;

    /**
     * 体温刻度
     */
    private WaveFormView mTemperWaveView;
    /**
     * CPU使用率刻度
     */
    private WaveFormView mCpuUsageWaveView;
    /**
     * 电池电流刻度
     */
    private WaveFormView mBatteryElectWaveView;
    /**
     * 充电电流刻度
     */
    private WaveFormView mChargeElectWaveView;

    /**
     * 刷新任务
     */
    private Runnable mRefreshRunnable = new Runnable() {
        // Only forwards to update(), which decides whether to post this runnable again.
        @Override
        public void run() {
            update();
        }
    };

    /**
     * One dialog instance serves all four graphs; onShareClick rewrites its DialogInfo before each
     * show.
     */
    private ButtonCustomDialog mPicShareDialog;
    /**
     * Shared, mutable dialog data: content holds the snapshot bitmap and extras the ShareWrapper
     * for the graph chosen last.
     */
    private ButtonCustomDialog.DialogInfo mShareDialogInfo;

    /**
     * 底部广告条
     */
    private XjjAdBanner mAdBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wave_monitor);
        initViews();
    }

    private void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);
        mTemperWaveView = (WaveFormView) findViewById(R.id.wfv_temper_monitor);
        mCpuUsageWaveView = (WaveFormView) findViewById(R.id.wfv_cpu_usage_monitor);
        mBatteryElectWaveView = (WaveFormView) findViewById(R.id.wfv_battery_electric_monitor);
        mChargeElectWaveView = (WaveFormView) findViewById(R.id.wfv_charge_electric_monitor);
        // 广告
        mAdBanner = (XjjAdBanner) findViewById(R.id.xab_banner);

        // The listener set here handles the buttons; the info below sets two buttons, index 0
        // cancel and index 1 share, an order onBtnClick relies on.
        mPicShareDialog = new PicShareDialog(getActivity());
        mPicShareDialog.setOnDialogListener(mOnDialogListener);
        mShareDialogInfo = new ButtonCustomDialog.DialogInfo();
        mShareDialogInfo.title = R.string.wave_monitor_dialog_info_share_title;
        mShareDialogInfo.btnType = ButtonCustomDialog.DialogInfo.DIALOG_BTN_TYPE_TWO;
        mShareDialogInfo.btnBgs = new int[]{R.drawable.selector_btn_bg_dark_red, R.drawable.selector_btn_bg_blue};
        mShareDialogInfo.btnTxts = new Object[]{R.string.common_cancel, R.string.common_share};

        // Starts the refresh loop one second after setup; each update() posts the next tick.
        HandlerUtils.getMainHandler().postDelayed(mRefreshRunnable, 1000);
    }

    @Override
    public View createLeftAction() {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
    }

    @Override
    public View createCenterAction() {
        TextView titleTv = new TextView(getApplicationContext());
        titleTv.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        titleTv.setText(R.string.wave_monitor_title);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        titleTv.setGravity(Gravity.CENTER);
        return titleTv;
    }

    @Override
    public View createRightAction() {
        return null;
    }

    @Override
    public int[] getLeftSize() {
        return new int[]{ViewUtils.dp2px(50), ViewGroup.LayoutParams.MATCH_PARENT};
    }

    @Override
    public int[] getCenterSize() {
        return new int[0];
    }

    @Override
    public int[] getRightSize() {
        return new int[0];
    }

    @Override
    public void onLeftActionClick(View actionView) {
        finish();
    }

    @Override
    public void onCenterActionClick(View actionView) {

    }

    @Override
    public void onRightActionClick(View actionView) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // ADD_GDT
        // 底部banner刷新
        if (mAdBanner != null) {
            // The banner is refreshed on every resume, not only when the screen first opens.
            mAdBanner.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // ADD_GDT
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending tick ends the loop, because update() only reposts from inside that
        // tick.
        if (mRefreshRunnable != null) {
            HandlerUtils.getMainHandler().removeCallbacks(mRefreshRunnable);
            mRefreshRunnable = null;
        }
        // With these cleared, onShareClick returns early, and a save still running skips writing
        // the file and does not show the dialog.
        mPicShareDialog = null;
        mShareDialogInfo = null;
    }

    private void update() {
        // The finishing check keeps the loop from rescheduling once the screen is closing.
        if (!isFinishing()) {
            WaveSampleWrapper sample = new WaveSampleWrapper();
            if (CacheData.batteryStats != null) {
                // Only the sample keeps this value; the temperature graph plots what
                // CpuTempManager derives from the whole sample further down.
                sample.batteryTemp = CacheData.batteryStats.getTemperature() / 10;
            }
            if (mCpuUsageWaveView != null) {
                // update() runs just before the read so the total reflects this tick; without the
                // CPU graph the sample keeps its default CPU value.
                CpuTrackManager.get().update();
                sample.cpuUsagePercent = CpuTrackManager.get().getTotalCpuPercent();
                mCpuUsageWaveView.addValue(sample.cpuUsagePercent);
            }
            // 电流
            sample.batteryCurrent = BatteryUsageManager.get().getElectricCurrent();
            // The charge manager is told whether the battery current is zero or negative. The
            // battery value is then replaced by the sum of both currents, so the battery graph
            // plots their total; e.g. -800 and 1200 give 400.
            sample.chargeCurrent = BatteryChargeManager.get().getElectricCurrent(sample.batteryCurrent <= 0);
            sample.batteryCurrent = sample.batteryCurrent + sample.chargeCurrent;
            if (mBatteryElectWaveView != null) {
                // Currents are divided by 1000 for plotting, e.g. 1500 becomes 1.5; the float
                // divisor keeps the fraction.
                mBatteryElectWaveView.addValue(sample.batteryCurrent / 1000f);
            }
            if (mChargeElectWaveView != null) {
                mChargeElectWaveView.addValue(sample.chargeCurrent / 1000f);
            }

            // 体温
            if (mTemperWaveView != null) {
                // Called after the other sample fields are filled, so CpuTempManager sees this
                // tick's temperature, CPU and current values.
                mTemperWaveView.addValue(CpuTempManager.get().getTemperature(sample));
            }

            // Reposts itself only while not finishing, giving a steady one-second tick.
            HandlerUtils.getMainHandler().postDelayed(mRefreshRunnable, 1000);
        }
    }

    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {
        }
    }

    public void onShareClick(View v) {
        if (v != null && mPicShareDialog != null && mShareDialogInfo != null) {
            WaveFormView shareView = null;
            // Each share button id maps to its graph; any other id leaves shareView null, so the
            // dialog still opens, with no ShareWrapper and no file to save.
            switch (v.getId()) {
                case R.id.xbtn_temper_share:
                    shareView = mTemperWaveView;
                    break;
                case R.id.xbtn_cpu_usage_share:
                    shareView = mCpuUsageWaveView;
                    break;
                case R.id.xbtn_battery_electric_share:
                    shareView = mBatteryElectWaveView;
                    break;
                case R.id.xbtn_charge_electric_share:
                    shareView = mChargeElectWaveView;
                    break;
            }
            ShareWrapper wrapper = null;
            if (shareView != null) {
                // The snapshot is taken here on the main thread; only writing it to disk moves to
                // the worker.
                mShareDialogInfo.content = shareView.getSnapShot();
                wrapper = new ShareWrapper();
                wrapper.title = shareView.getTitle();
                wrapper.stats = shareView.getStatistics();
                wrapper.yAxisUnit = shareView.getYAxisUnit();
                wrapper.count = shareView.getCount();
                // Named by the current time down to milliseconds, so two shares within the same
                // second still get separate files.
                wrapper.picPath = FileUtils.getTmpFilePath(getActivity(), TimeUtils.getTimeFormat(new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS")) + ".png");
            }
            mShareDialogInfo.extras = wrapper;
            mPicShareDialog.setDialogInfo(mShareDialogInfo);
            // Saving runs off the main thread and the dialog is shown only afterwards, so the file
            // exists by the time share can be pressed unless the save failed or was skipped.
            TempThreadManager.get().start(new Runnable() {
                @Override
                public void run() {
                    // The field is read once and checked again on the worker thread because
                    // onDestroy may clear it in the meantime.
                    ButtonCustomDialog.DialogInfo info = mShareDialogInfo;
                    if (info != null
                            && info.extras instanceof ShareWrapper
                            && info.content instanceof Bitmap) {
                        ImageUtils.saveBitmap(ValueFormatUtils.getString(((ShareWrapper) info.extras).picPath, null), (Bitmap) info.content, Bitmap.CompressFormat.PNG);
                    }
                    // The dialog is shown back on the main thread; the null check covers onDestroy
                    // running during the save.
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPicShareDialog != null) {
                                mPicShareDialog.show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Carries the chosen graph's title, statistics, y-axis unit, sample count and picture path
     * from onShareClick to onBtnClick through DialogInfo.extras.
     */
    private class ShareWrapper {

        public String title;
        public float[] stats;
        public String yAxisUnit;
        public String picPath;
        public int count;

    }

    private ButtonCustomDialog.OnDialogListener mOnDialogListener = new ButtonCustomDialog.OnDialogListener() {

        @Override
        public void onShow() {

        }

        @Override
        public void onDismiss(ButtonCustomDialog.DialogInfo dialogInfo) {

        }

        @Override
        public void onBtnClick(ButtonCustomDialog.DialogInfo dialogInfo, Dialog
                dialog, View view, int index) {
            // Index 1 is the share button, per the button order set in initViews; index 0, cancel,
            // does nothing here.
            if (dialogInfo != null && index == 1) {
                // 通过系统分享选择器分享截图和统计数据
                Intent intent = new Intent(Intent.ACTION_SEND);
                ShareWrapper wrapper = null;
                if (dialogInfo.extras instanceof ShareWrapper) {
                    wrapper = (ShareWrapper) dialogInfo.extras;
                }
                if (wrapper != null) {
                    // The picture is attached only when the saved file exists, so a failed or
                    // skipped save still shares the subject and text.
                    if (!TextUtils.isEmpty(wrapper.picPath)) {
                        File image = new File(wrapper.picPath);
                        if (image != null && image.exists() && image.isFile()) {
                            intent.setType("image/png");
                            Uri u = Uri.fromFile(image);
                            intent.putExtra(Intent.EXTRA_STREAM, u);
                        }
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wave_form_share_subject_format, wrapper.title));
                    // The text needs at least three statistics, each with two decimals and the
                    // graph's unit. count * 1000 turns the sample count into milliseconds, one
                    // sample per second; e.g. 90 samples give 90,000 ms.
                    if (wrapper.stats != null && wrapper.stats.length >= 3) {
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.wave_form_share_text_format, DeviceUtils.getModel(), DeviceUtils.getVersion(), MathUtils.getDecimalFormat(wrapper.stats[0], 2) + wrapper.yAxisUnit, MathUtils.getDecimalFormat(wrapper.stats[1], 2) + wrapper.yAxisUnit, MathUtils.getDecimalFormat(wrapper.stats[2], 2) + wrapper.yAxisUnit, TimeUtils.getSimpleTimeFormat(wrapper.count * 1000, 1)));
                    }
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.wave_form_share_title)));
            }
        }
    };

}
