/*
 * Hosts an in-app browser: it reads a URL and an optional title from the launching intent, loads
 * the URL in an XWebView and keeps link navigation inside that view. A custom action bar supplies
 * a back button, a title TextView and a right-hand view that hands the current URL to IntentProxy.
 * MyWebViewClient holds back network images while a page loads. MyWebChromeClient feeds the title
 * and the progress bar, and refreshes the back and forward arrows once progress reaches 100.
 * MyDownloadListener passes download URLs on to other apps, and onDestroy tears the WebView down
 * and nulls the field that the click handlers check before use.
 */
package com.nordaria.powermaster.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordaria.lib.component.XWebView;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.intent.IntentProxy;

public class WebActivity extends BaseActivity implements ActionBarFactory {

    private static final String TAG = "WebActivity";

    /**
     * Intent extra holding the address to open; initViews passes it straight to loadUrl.
     */
    public static final String KEY_WEB_URL = "web_url";
    /**
     * Optional intent extra for the first title; an empty or absent value keeps the default
     * string, and a title reported later by the page replaces it either way.
     */
    public static final String KEY_WEB_TITLE = "web_title";

    private ActionBarView mActionBar;

    private XWebView mWebView;
    private ProgressBar mWebProgressPb;
    /**
     * Assigned only in createCenterAction, so every place that sets the title checks it for null
     * first.
     */
    private TextView mActionCenterTv;

    private ImageView mGobackIv;
    private ImageView mGoforwardIv;
    private ImageView mRefreshIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        initViews();
    }

    /**
     * The action bar is filled and the web view set up before the intent is read, so the title and
     * URL go to views that already exist.
     */
    private void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);

        // web view
        initWebView();

        if (null != getIntent()) {
            String title = getIntent().getStringExtra(KEY_WEB_TITLE);
            if (!TextUtils.isEmpty(title)) {
                // If createCenterAction has not run, the field is null and the intent title is
                // dropped.
                if (null != mActionCenterTv) {
                    mActionCenterTv.setText(title);
                }
            }

            String url = getIntent().getStringExtra(KEY_WEB_URL);
            mWebView.loadUrl(url);
        }
    }

    private void initWebView() {
        mWebView = (XWebView) findViewById(R.id.wv_content);
        mWebProgressPb = (ProgressBar) findViewById(R.id.pb_webview_progress);

        // SCROLLBARS_INSIDE_OVERLAY draws the scrollbars over the content instead of reserving
        // padding for them.
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new MyWebViewClient());

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(false);
        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(false);
        // The two file-URL access settings exist only from API 16, hence the version gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setDownloadListener(new MyDownloadListener());

        // setLayerType exists only from API 11; it makes the view draw in software instead of
        // using a hardware layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mGobackIv = (ImageView) findViewById(R.id.iv_web_history_prev);
        mGobackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mWebView) {
                    mWebView.goBack();
                }
            }
        });

        mGoforwardIv = (ImageView) findViewById(R.id.iv_web_history_next);
        mGoforwardIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mWebView) {
                    mWebView.goForward();
                }
            }
        });

        mRefreshIv = (ImageView) findViewById(R.id.iv_web_refresh);
        mRefreshIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mWebView) {
                    mWebView.reload();
                }
            }
        });

        // At setup a fresh WebView has no history, so this hides both arrows; later calls come
        // from onProgressChanged.
        updateNavBar();
    }

    /**
     * INVISIBLE is used instead of GONE, so a hidden arrow keeps its space in the layout.
     */
    private void updateNavBar() {
        if (null != mWebView) {
            if (null != mGobackIv) {
                // 能后退
                mGobackIv.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
            }

            if (null != mGoforwardIv) {
                // 能前进
                mGoforwardIv.setVisibility(mWebView.canGoForward() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public View createLeftAction() {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
    }

    @Override
    public View createCenterAction() {
        mActionCenterTv = new TextView(getApplicationContext());
        mActionCenterTv.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        mActionCenterTv.setText(R.string.web_default_title);
        mActionCenterTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        mActionCenterTv.setGravity(Gravity.CENTER);
        return mActionCenterTv;
    }

    @Override
    public View createRightAction() {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_browser_right, null);
    }

    @Override
    public int[] getLeftSize() {
        // A width of 50 dp converted to pixels by ViewUtils and a height that fills the bar;
        // getRightSize returns the same pair.
        return new int[] { ViewUtils.dp2px(50), LinearLayout.LayoutParams.MATCH_PARENT };
    }

    @Override
    public int[] getCenterSize() {
        return null;
    }

    @Override
    public int[] getRightSize() {
        return new int[] { ViewUtils.dp2px(50), LinearLayout.LayoutParams.MATCH_PARENT };
    }

    @Override
    public void onLeftActionClick(View view) {
        finish();
    }

    @Override
    public void onCenterActionClick(View view) {

    }

    @Override
    public void onRightActionClick(View view) {
        // 用其他浏览器打开当前页面
        if (null != mWebView && !TextUtils.isEmpty(mWebView.getUrl())) {
            // A null or empty URL, as before any page has loaded, makes the click do nothing.
            IntentProxy.link(getApplicationContext(), Uri.parse(mWebView.getUrl()), null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            // Any exception from detaching, stopping or destroying is swallowed, and the field is
            // nulled either way, so the arrow and refresh listeners skip any later clicks.
            try {
                // The view is detached from its parent before stopLoading and destroy only on API
                // 19.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && mWebView.getParent() != null) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }

                mWebView.stopLoading();
                mWebView.destroy();
            } catch (Exception e) {

            }

            mWebView = null;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // 禁止对image资源进行加载
            if (null != view && null != view.getSettings()) {
                // Blocking is switched on at each page start and off again in onPageFinished, so
                // the page's text loads first and its network images follow.
                view.getSettings().setBlockNetworkImage(true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (view != null) {
                // 控制webView跳转到对应的页面
                LogUtils.d(TAG, url);
                // Loading the URL here and returning true keeps each followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // 恢复网页图片下载
            if (null != view && null != view.getSettings()) {
                view.getSettings().setBlockNetworkImage(false);
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!TextUtils.isEmpty(title)) {
                if (mActionCenterTv != null) {
                    mActionCenterTv.setText(title);
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (null != mWebProgressPb) {
                // WebView reports progress from 0 to 100, which goes straight into the bar.
                mWebProgressPb.setProgress(newProgress);
            }

            // 页面完全加载，更新导航条
            if (newProgress >= 100) {
                // For example, 60 only moves the bar, while 100 also re-reads canGoBack and
                // canGoForward to show or hide the arrows.
                updateNavBar();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming at once and returning true means no dialog is shown and the page's alert
            // call returns immediately.
            result.confirm();
            return true;
        }

    }

    private class MyDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Nothing is downloaded here; the URL goes out as an ACTION_VIEW intent started from
            // this activity.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no installed app views this URL, so the download is dropped
            }
        }
    }
}
