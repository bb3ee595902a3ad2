/*
 * Wraps a WebView in a RelativeLayout whose inflated layout holds the WebView and a back button,
 * and configures both in the constructor. Callers load pages with loadUrl and call
 * updateBackButton when history may have changed. The button fades in while the WebView can go
 * back, and a click hides it and navigates back. removeAllViews also destroys the WebView and
 * nulls the field, after which loadUrl and updateBackButton leave it alone and getWebView returns
 * null.
 */
package cn.m4399.common.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.m4399.common.util.ResourceHelper;

import java.lang.reflect.Method;

/**
 *
 * 基础网页类，用于加载网页
 * 
 */
public class BaseWebView extends RelativeLayout {
    private ImageView backButton;
    private WebView webView;

    public WebView getWebView() {
        // Returns null once removeAllViews has destroyed the WebView.
        return webView;
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children to this view, so the lookups
        // below search that tree. A missing ID leaves a field null, and the setup calls that
        // follow then fail.
        RelativeLayout root = (RelativeLayout) inflater
                .inflate(ResourceHelper.getLayoutId("m4399loginsdk_view_base_webview"), this);
        webView = (WebView) root.findViewById(ResourceHelper.getViewId("webview_base_page"));
        backButton = (ImageView) root.findViewById(ResourceHelper.getViewId("webview_back_btn"));

        configWebSettings();
        initBackButton();

        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // 模拟一次 shift 按键事件
        emulateShiftHeld();

    }

    /**
     * 配置webview
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // KITKAT_WATCH is API 20, so this runs only on API 21 and later, where setMixedContentMode
        // exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Any exception from setSavePassword is printed and ignored, so construction goes on.
        try {
            webView.getSettings().setSavePassword(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化回退按钮
     */
    private void initBackButton() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once hidden here, the button reappears only when updateBackButton is called
                // again and history still allows going back.
                backButton.setVisibility(View.GONE);
                webView.goBack();
                webView.clearAnimation();
            }
        });
    }

    /**
     * 模拟一次shift按键事件，反射调用失败时直接分发一个shift按下事件
     */
    private void emulateShiftHeld() {
        try {
            // ECLAIR is API 5, so the boolean signature is looked up up to that level and the
            // no-argument one above it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
                Method method = WebView.class.getMethod("emulateShiftHeld", boolean.class);
                method.invoke(webView, false);
            } else {
                Method method = WebView.class.getMethod("emulateShiftHeld");
                method.invoke(webView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
            shiftPressEvent.dispatch(webView, getKeyDispatcherState(), webView);
        }
    }

    /**
     * 根据网页能否回退显示或隐藏回退按钮
     */
    public void updateBackButton() {
        if (webView != null && webView.canGoBack()) {
            backButton.setVisibility(View.VISIBLE);

            // The fade starts only when no animation is attached, so repeated calls don't restart
            // it. fillAfter keeps the button at half opacity after the 1500 ms fade from full.
            if (backButton.getAnimation() == null) {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
                animation.setDuration(1500);
                animation.setFillAfter(true);
                backButton.startAnimation(animation);
            }
        } else {
            hideBackButton();
        }
    }

    /**
     * 隐藏回退按钮
     */
    private void hideBackButton() {
        // Clearing the animation lets the next visible state fade in again.
        backButton.clearAnimation();
        backButton.setVisibility(View.GONE);
    }

    /**
     * 加载url
     *
     * @param url 要加载的网页地址
     */
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
            webView.requestFocus(View.FOCUS_DOWN);
        }
    }

    /**
     * 释放webView
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();

        // The null check makes repeated calls harmless, and the nulling is what the other null
        // checks in this class rely on.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

}
