/*
 * Loads the web registration page in the inherited web view and watches for navigation to the
 * configured redirect URL. The URL is the provider's login template filled with the client ID,
 * redirect URL, CODE and REGISTER, plus an optional css field. Each intercepted redirect
 * containing code= becomes a LoginResult for the validate listener, and then the activity
 * finishes.
 */
package cn.m4399.operate.controller.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.m4399.common.util.ResourceHelper;
import cn.m4399.common.controller.fragment.WebViewFragment;
import cn.m4399.common.view.webview.UrlInterceptor;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.login.LoginResult;
import cn.m4399.operate.login.LoginUrlProvider;
import cn.m4399.operate.login.OperateContext;

import java.util.Map;

public class WebRegisterFragment extends WebViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        setTitle(ResourceHelper.getString("m4399loginsdk_login_account_register"));
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    public void loadUrl() {
        baseWebView.loadUrl(buildRegisterUrl());
    }

    @Override
    public void setupViews() {
        String redirectUrl = OperateCenter.getInstance().getConfig().getRedirectUrl();
        addInterceptor(redirectUrl, new UrlInterceptor() {

            @Override
            public void intercept(WebView view, String url) {
                // Redirects without code= are ignored; every intercepted one that has it produces
                // a report.
                if (url.contains("code=")) {   // 排除一些不含回调参数的非法url
                    LoginResult result = new LoginResult(1,
                            ResourceHelper.getMessageText("m4399loginsdk_login_success_web_register"));
                    // A true return from parseAuthCode replaces the code-1 success with code 258
                    // and the network error message.
                    if (result.parseAuthCode(url)) {
                        result = new LoginResult(258,
                                ResourceHelper.getMessageText("m4399loginsdk_register_failure_web_network_error"));
                    }
                    OperateCenter.ValidateListener listener = OperateContext.getInstance().getValidateListener();
                    if (listener != null) {
                        listener.onValidateFinished(result);
                    }
                    // The activity finishes whether or not a listener is set.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Just for override.
            }
        });
    }

    /**
     * 构建注册的url
     */
    private String buildRegisterUrl() {
        LoginUrlProvider loginUrlProvider = OperateContext.getInstance().getLoginUrlProvider();
        OperateConfig config = OperateCenter.getInstance().getConfig();
        String clientId = config.getClientID();
        String redirectUrl = config.getRedirectUrl();
        // Takes getLoginUrl as the template as it is, filled in order with client ID, redirect
        // URL, CODE and REGISTER.
        String mUrl = String.format(loginUrlProvider.getLoginUrl(), clientId, redirectUrl, "CODE", "REGISTER");

        // 拼接 css 控制字段
        Map<String, String> extra = config.getExtra();
        if (extra != null && !TextUtils.isEmpty(extra.get("css_control"))) {
            mUrl += "&css=" + extra.get("css_control");
        }
        // Every '|' in the result, whether from the template or the css value, is sent as %7C.
        return mUrl.replace("|", "%7C");
    }
}
