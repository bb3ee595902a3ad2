/*
 * Loads the web login page in the inherited web view and watches for navigation to the configured
 * redirect URL. buildOauthUrl fills the provider's login URL template with the client ID, redirect
 * URL, CODE and LOGIN, then appends username history and an optional css field. The first redirect
 * carrying code= becomes one LoginResult. It is reported to the validate listener if one is set,
 * after hiding the soft keyboard, and then the activity finishes.
 */
package cn.m4399.operate.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import cn.m4399.common.Logger;
import cn.m4399.common.util.ResourceHelper;
import cn.m4399.common.controller.fragment.WebViewFragment;
import cn.m4399.common.model.UsernameHistory;
import cn.m4399.common.view.webview.UrlInterceptor;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.login.LoginResult;
import cn.m4399.operate.login.LoginUrlProvider;
import cn.m4399.operate.login.OperateContext;

import java.util.Map;

/**
 * web登录授权的fragment
 */
public class WebOauthFragment extends WebViewFragment {

    /**
     * Set on the first redirect with code=, so later matching redirects are ignored and the
     * listener is told at most once.
     */
    private boolean codeHandled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        setTitle(ResourceHelper.getString("m4399loginsdk_login_account_login"));
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    public void loadUrl() {
        baseWebView.loadUrl(buildOauthUrl());
    }

    @Override
    public void setupViews() {
        addInterceptor(OperateCenter.getInstance().getConfig().getRedirectUrl(), new UrlInterceptor() {
            @Override
            public void intercept(WebView view, String url) {
                // These URLs return before codeHandled is set, so a later redirect that does carry
                // a code is still handled.
                if (!url.contains("code=")) {   // 排除一些不含回调参数的非法url
                    return;
                }
                // 拦截并验证redirect_url, 拿到授权码code后, 直接通知外层游戏完成登录
                if (!codeHandled) {
                    codeHandled = true;
                    LoginResult result = new LoginResult(0,
                            ResourceHelper.getMessageText("m4399loginsdk_login_success_web_login"));
                    // A true return from parseAuthCode replaces the code-0 success with code 257
                    // and the network error message.
                    if (result.parseAuthCode(url)) {
                        result = new LoginResult(257,
                                ResourceHelper.getMessageText("m4399loginsdk_register_failure_web_network_error"));
                    }
                    OperateCenter.ValidateListener listener = OperateContext.getInstance().getValidateListener();
                    if (listener != null) {
                        if (getActivity() != null) {
                            // The keyboard is hidden only when a listener is registered and some
                            // view in the activity has focus.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null && getActivity().getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                        listener.onValidateFinished(result);
                    }
                    // The activity finishes whether or not a listener received the result.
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
     * 构建登录授权的url
     */
    private String buildOauthUrl() {
        LoginUrlProvider loginUrlProvider = OperateContext.getInstance().getLoginUrlProvider();
        OperateConfig config = OperateCenter.getInstance().getConfig();
        String clientId = config.getClientID();
        String redirectUrl = config.getRedirectUrl();
        String loginUrl = loginUrlProvider.getLoginUrl();
        // Builds the template when the provider has none stored.
        if (loginUrl == null) {
            loginUrl = loginUrlProvider.buildLoginUrl();
        }
        String mUrl = String.format(loginUrl, clientId, redirectUrl, "CODE", "LOGIN");

        StringBuilder url = new StringBuilder(mUrl);
        UsernameHistory usernameHistory = OperateContext.getInstance().getUsernameHistory();
        if (usernameHistory != null && usernameHistory.getUserName() != null && !usernameHistory.getUserName().equals("")) {
            // Commas between stored names become '|' and then %7C at the end, so a,b is sent as
            // a%7Cb.
            url.append("&username_history=").append(usernameHistory.getUserName().replace(",", "|"));
            Logger.log("web reqUrl : " + url);
        }
        Map<String, String> extra = config.getExtra();
        // 拼接 css 控制字段
        if (extra != null && !TextUtils.isEmpty(extra.get("css_control"))) {
            url.append("&css=").append(extra.get("css_control"));
        }
        // Encodes every '|' in the whole URL, including any from the template or the css value.
        return url.toString().replace("|", "%7C");
    }
}
