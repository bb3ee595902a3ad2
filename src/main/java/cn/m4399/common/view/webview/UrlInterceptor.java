/*
 * Callback pair: intercept takes a matched URL, and onPageFinished marks that load's end.
 */
package cn.m4399.common.view.webview;

import android.webkit.WebView;

/**
 *
 * url拦截器，用于InterceptingWebViewClient url拦截处理
 *
 */
public interface UrlInterceptor {
    public void intercept(WebView view, String url);
    
    public void onPageFinished(WebView view, String url);
}
