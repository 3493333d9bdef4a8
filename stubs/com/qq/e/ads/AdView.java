// Stand-in for the GDT ad SDK banner view com.qq.e.ads.AdView.
// No ad service exists here: fetchAd() serves no ad and tells the listener so (onNoAd).
package com.qq.e.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    private AdListener mListener;

    public AdView(Activity activity, AdSize size, String appId, String posId) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void fetchAd(AdRequest request) {
        if (mListener != null) {
            mListener.onNoAd();
        }
    }

    public void destroy() {
    }

    // No ad is ever served, so the view takes no height.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
