/*
 * Launch screen that initializes the app, decides whether ads may be shown yet, and then moves on
 * to MainTabActivity. The first launch time is stored once; while XjjAdConfig.delayedShow is set,
 * ads stay off on that first launch and for one hour after it.
 */
package com.nordaria.powermaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.qq.e.splash.SplashAdListener;
import com.nordaria.gdt.XjjAdConfig;
import com.nordaria.lib.utils.HandlerUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.mgr.SettingManager;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    // ADD_GDT
    private SplashAdListener mSplashAdListener = new SplashAdListener() {
        // Both the dismiss and the failure callbacks go to the main screen, so neither outcome
        // leaves the user on the splash.
        @Override
        public void onAdDismissed() {
            // 展示结束或者用户关闭开屏页后，需要开发者主动跳转APP主页面
            forwardToMain();
        }

        @Override
        public void onAdFailed(int errorCode) {
            forwardToMain();
        }

        @Override
        public void onAdPresent() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        XjjApp.self().init();
        initViews();
    }

    private void initViews() {
        // 控制开屏广告显示频率
        long firstLauncherTime = SettingManager.get().getLong(SettingField.KEY_FIRST_LAUNCHER_TIME, -1);
        // -1 is the default when no time has been stored, which marks the very first launch.
        if (firstLauncherTime == -1) {
            SettingManager.get().setLong(SettingField.KEY_FIRST_LAUNCHER_TIME, System.currentTimeMillis());
            // 第一次启动不显示广告
            if (XjjAdConfig.delayedShow) {
                XjjAdConfig.canShowAd = false;
            }
        } else if (XjjAdConfig.delayedShow
                && System.currentTimeMillis() - firstLauncherTime < 1 * 60 * 60 * 1000) { // 首次启动后1小时内不显示广告
            // 1 * 60 * 60 * 1000 is one hour in milliseconds; e.g. a relaunch 30 minutes
            // (1,800,000 ms) after the first launch is under 3,600,000, so ads stay off.
            XjjAdConfig.canShowAd = false;
        }
        forwardToMain();
    }

    private void forwardToMain() {
        // Posted to the main handler so starting the main screen and finishing run after onCreate
        // returns rather than inside it.
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getActivity(), MainTabActivity.class));
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes the key, so the back key cannot close the splash.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
