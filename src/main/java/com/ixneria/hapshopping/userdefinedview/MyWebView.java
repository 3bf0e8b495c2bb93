/*
 * A WebView subclass whose constructors all run the same setup: it fills a LinearLayout parent,
 * then sets scripting, storage, cache, zoom and scrolling options. It also extends the user-agent
 * string with app fields that loaded pages can read. The host literal, the child flag,
 * SMApp.deviceUuid and SMApp.versionCode are read once, when each view is built.
 */
package com.ixneria.hapshopping.userdefinedview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixneria.hapshopping.SMApp;

public class MyWebView extends WebView {
    Context mContext;
    /**
     * Only the two-argument constructor sets this, so views inflated from XML report
     * childwebview=false.
     */
    private boolean isSonWebView;
    public MyWebView(Context context,boolean isSonWebView) {
        super(context);
        this.mContext = context;
        // Assigned before init() so the user agent built there carries the caller's flag.
        this.isSonWebView = isSonWebView;
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs,defStyle,privateBrowsing);
        this.mContext = context;
        init();
    }

    private void init() {
        getView();
        initWebviewSettings();
    }


    private void getView() {
        // 填满父布局
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void initWebviewSettings() {
        WebSettings webSettings = getSettings();
        String oldUserAgent = webSettings.getUserAgentString();
        webSettings.setBuiltInZoomControls(false);
        // Keeps the stock agent and appends comma-separated key=value pairs, for example stock
        // agent plus ",childwebview=true,device_id=" and the uuid for a child view.
        String newAgent = oldUserAgent + ",pigcms_pack_app,pack_version=" + 1 + ",app_domain="
                +"www.shop-host.example"+",childwebview="+isSonWebView
                + ",device_id="+ SMApp.deviceUuid+ ",,versionCode="+SMApp.versionCode;
        webSettings.setUserAgentString(newAgent);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(false);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollbarOverlay(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setGeolocationEnabled(true);
    }

}
