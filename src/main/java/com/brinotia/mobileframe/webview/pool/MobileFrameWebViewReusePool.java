package com.brinotia.mobileframe.webview.pool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.utils.MobileFrameLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps up to two idle WebViews, built on a MutableContextWrapper, so a new page does not wait for
 * a WebView to be created; a page's WebView is cleaned and kept when the page closes.
 */
public class MobileFrameWebViewReusePool {

    private static final String TAG = "MobileFrameWebViewReusePool";
    // At most this many idle WebViews are kept; extra ones are destroyed.
    private static final int MAX_POOL_SIZE = 2;

    private static MobileFrameWebViewReusePool sInstance;
    private final List<WebView> availableWebViews = new ArrayList<>();

    private MobileFrameWebViewReusePool() {
    }

    public static synchronized MobileFrameWebViewReusePool getInstance() {
        if (sInstance == null) {
            sInstance = new MobileFrameWebViewReusePool();
        }
        return sInstance;
    }

    /**
     * Takes an idle WebView from the pool, or builds a new one. The caller swaps the wrapper's
     * base context for its activity.
     */
    public synchronized WebView getWebView() {
        if (!availableWebViews.isEmpty()) {
            WebView webView = availableWebViews.remove(0);
            MobileFrameLogUtil.w(TAG, "Reuse WebView from pool, left : " + availableWebViews.size());
            return webView;
        }
        return createWebView();
    }

    /**
     * Pre-builds one WebView when the pool is empty, so the next page can take it at once.
     */
    public synchronized void checkIfHaveReuseWebView() {
        if (availableWebViews.isEmpty()) {
            availableWebViews.add(createWebView());
            MobileFrameLogUtil.w(TAG, "Prepared a WebView for reuse");
        }
    }

    public void removeWebView(ViewGroup parent, WebView webView) {
        parent.removeView(webView);
        removeWebView(webView);
    }

    /**
     * Detaches the WebView, wipes what the page left on it and keeps it for reuse, or destroys it
     * when the pool is full.
     */
    public synchronized void removeWebView(WebView webView) {
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.removeJavascriptInterface("injectedObject");
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(null);
        webView.setOnTouchListener(null);
        webView.setDownloadListener(null);
        webView.setVisibility(View.VISIBLE);

        // Release the activity: the wrapper points back to the application.
        Context context = webView.getContext();
        if (context instanceof MutableContextWrapper) {
            ((MutableContextWrapper) context).setBaseContext(BaseApplication.getInstance());
        }

        if (availableWebViews.size() < MAX_POOL_SIZE && !availableWebViews.contains(webView)) {
            availableWebViews.add(webView);
        } else if (!availableWebViews.contains(webView)) {
            webView.destroy();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        WebView webView = new WebView(new MutableContextWrapper(BaseApplication.getInstance()));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        return webView;
    }
}
