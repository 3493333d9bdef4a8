// Stand-in for the GDT ad SDK class com.qq.e.ads.InterstitialAd.
// No ad service exists here: loadAd() serves no ad and tells the listener so (onFail).
package com.qq.e.ads;

import android.app.Activity;

public class InterstitialAd {

    private InterstitialAdListener mListener;

    public InterstitialAd(Activity activity, String appId, String posId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        if (mListener != null) {
            mListener.onFail();
        }
    }

    public void show(Activity activity) {
    }
}
