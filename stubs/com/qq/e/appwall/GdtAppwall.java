// Stand-in for the GDT ad SDK class com.qq.e.appwall.GdtAppwall.
// No ad service exists here: doShowAppWall() shows nothing (the app passes no listener).
package com.qq.e.appwall;

import android.app.Activity;

public class GdtAppwall {

    public GdtAppwall(Activity activity, String appId, String posId, boolean testAd) {
    }

    public void doShowAppWall() {
    }
}
