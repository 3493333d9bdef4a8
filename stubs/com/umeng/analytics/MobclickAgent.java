// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent.
// Analytics are not rebuilt here: every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
