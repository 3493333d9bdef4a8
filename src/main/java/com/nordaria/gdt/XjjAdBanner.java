/*
 * Wraps the ad SDK's banner AdView in a RelativeLayout and ties its visibility to the ad
 * callbacks. The AdView is created once, at construction, and only if XjjAdConfig.canShowAd is
 * set; otherwise the layout hides itself and refresh and recycle do nothing. Callers call refresh
 * to request an ad and recycle to release it; onAdReceiv shows the banner and onNoAd hides it.
 */
package com.nordaria.gdt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.nordaria.powermaster.XjjApp;

public class XjjAdBanner extends RelativeLayout implements
        AdListener {
    private AdView bannerAD;

    public XjjAdBanner(Context context) {
        this(context, null);
    }

    public XjjAdBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XjjAdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        if (XjjAdConfig.canShowAd) {
            // Built with the activity XjjApp reports as current when this view is constructed, not
            // with the context passed in.
            bannerAD = new AdView(XjjApp.self().getCurActivity(),
                    AdSize.BANNER_SMALL, XjjAdConfig.MY_APP_ID,
                    XjjAdConfig.MY_BANNER_ID);
            bannerAD.setAdListener(this);
            removeAllViews();
            addView(bannerAD);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdExposure() {

    }

    @Override
    public void onAdReceiv() {
        // The flag is a mutable static, so it is checked again in case ads were turned off after
        // construction.
        if (XjjAdConfig.canShowAd) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerClosed() {

    }

    @Override
    public void onNoAd() {
        setVisibility(View.GONE);
    }

    public void refresh() {
        if (XjjAdConfig.canShowAd && bannerAD != null) {
            bannerAD.fetchAd(new AdRequest());
        }
    }

    public void recycle() {
        if (bannerAD != null) {
            bannerAD.destroy();
        }
    }
}
