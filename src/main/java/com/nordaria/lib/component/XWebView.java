/*
 * A WebView whose every constructor, including the private-browsing one, runs initViews after the
 * superclass setup; initViews is empty, so it behaves as a plain WebView.
 */
package com.nordaria.lib.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWebView extends WebView {
    public XWebView(Context context) {
        super(context);

        initViews();
    }

    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public XWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    /**
     * Passes the private-browsing flag through to the superclass; marked for the Honeycomb API
     * level.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public XWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);

        initViews();
    }

    private void initViews() {

    }
}
