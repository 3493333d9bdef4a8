// Stand-in for the GDT ad SDK interface com.qq.e.ads.AdListener (banner callbacks).
package com.qq.e.ads;

public interface AdListener {
    void onAdClicked();

    void onAdExposure();

    void onAdReceiv();

    void onBannerClosed();

    void onNoAd();
}
