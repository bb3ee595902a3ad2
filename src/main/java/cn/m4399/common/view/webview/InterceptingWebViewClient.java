/*
 * Sends WebView navigation through a map from URL substrings to UrlInterceptor objects, which is
 * fetched lazily from getInterceptors. On a match, shouldOverrideUrlLoading or onPageStarted hands
 * the URL to its interceptor and records the key in pendingUrl. The next onPageFinished or
 * onReceivedError then calls that interceptor's onPageFinished once and clears the key. SSL errors
 * cancel the load and show a dialog built from the Context given to setContext.
 */
package cn.m4399.common.view.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.common.Logger;
import cn.m4399.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 基于WebViewClient的子类，其在shouldOverrideUrlLoading基础上添加了对Url的拦截
 * 
 */
public abstract class InterceptingWebViewClient extends WebViewClient {
    /**
     * This is a HashMap, so when several keys occur in one URL, which of them matches is not
     * fixed.
     */
    private HashMap<String, UrlInterceptor> interceptors = null;
    private String pendingUrl = null;

    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 当WebView需要加载一个URL时调用。
     * 若url包含第一个匹配的拦截关键字且对应拦截器不为空，则交给该拦截器处理并返回true，
     * 否则交给父类处理。
     *
     * @param view 当前WebView对象
     * @param url 网页跳转对应的url
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // getInterceptors returns this same field unless a subclass overrides it. While it yields
        // null, every URL goes to the parent class.
        if (interceptors == null) {
            interceptors = getInterceptors();
        }

        if (interceptors == null) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        for (Map.Entry<String, UrlInterceptor> entry : interceptors.entrySet()) {
            // Matching is by substring containment. The first matching key ends the loop, and a
            // null interceptor for that key sends the URL to the parent without trying the other
            // keys.
            if (url.contains(entry.getKey())) {
                UrlInterceptor interceptor = entry.getValue();
                if (interceptor != null) {
                    interceptor.intercept(view, url);

                    pendingUrl = entry.getKey();

                    Logger.trace("TestIntercept interceptor url=" + url);
                    return true;
                }
                break;
            }
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 当一个页面开始加载时调用
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log(url);
        if (interceptors == null) {
            interceptors = getInterceptors();
        }

        if (interceptors == null) {
            return;
        }

        // This uses the same matching as shouldOverrideUrlLoading but never stops the load. It
        // also sees URLs that skip shouldOverrideUrlLoading, such as those given to loadUrl.
        for (Map.Entry<String, UrlInterceptor> entry : interceptors.entrySet()) {
            if (url.contains(entry.getKey())) {
                UrlInterceptor interceptor = entry.getValue();
                if (interceptor != null) {
                    interceptor.intercept(view, url);

                    pendingUrl = entry.getKey();

                    Logger.trace("TestIntercept interceptor url=" + url);
                }
                break;
            }
        }
    }

    /**
     * 当一个页面完成加载时调用
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.log(url);
        view.requestFocus(View.FOCUS_DOWN);

        // pendingUrl is set only after interceptors has been filled with a non-null entry for that
        // key, so this lookup has a value.
        if (pendingUrl != null) {
            UrlInterceptor interceptor = interceptors.get(pendingUrl);
            interceptor.onPageFinished(view, url);
            pendingUrl = null;
        }

        super.onPageFinished(view, url);
    }

    /**
     * 通知主机应用程序WebView从指定的url中加载资源
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        Logger.log(url);
        super.onLoadResource(view, url);
    }

    /**
     * 通知主机应用程序加载页面时发生了错误
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.log(failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);

        // A failed load ends the pending interception the same way a finished one does, and passes
        // on the failing URL.
        if (pendingUrl != null) {
            UrlInterceptor interceptor = interceptors.get(pendingUrl);
            interceptor.onPageFinished(view, failingUrl);
            pendingUrl = null;
        }
    }

    /**
     * 处理WebView上的SSL错误，取消加载并提示用户
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

        Logger.log(view.getUrl());

        // The load is cancelled before the dialog appears, so the page never continues past the
        // certificate error. The dialog's one button only dismisses it.
        handler.cancel();

        // mContext stays null until setContext is called.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage(ResourceHelper.getText("notification_error_ssl_cert_invalid"));
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public HashMap<String, UrlInterceptor> getInterceptors() {
        return interceptors;
    }

}
