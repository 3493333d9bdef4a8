// Stand-in for the GDT ad SDK interface com.qq.e.ads.InterstitialAdListener.
package com.qq.e.ads;

public interface InterstitialAdListener {
    void onFail();

    void onBack();

    void onAdReceive();

    void onExposure();

    void onClicked();
}
