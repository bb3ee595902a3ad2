/*
 * Fetches the remote login configuration from a primary endpoint, falling back to a second one on
 * error. It keeps the resulting status and login URL, plus the validating flag that the host
 * activity reads. The endpoint that answered sets usePtlogin, which picks the host used when the
 * configuration carries no login URL. ConfigCallback.onFinished reports true after either endpoint
 * succeeds and false only after both fail.
 */
package cn.m4399.operate.login;

import cn.m4399.common.util.HttpRequest;
import cn.m4399.operate.OperateCenter;

import java.util.Map;

import org.json.JSONObject;

public class LoginUrlProvider {

    private boolean validating = false;
    private boolean usePtlogin = false;
    private String loginUrl;
    private String status;
    private HttpRequest request;

    public boolean isUpgradeRequired() {
        Map<String, String> extra = OperateCenter.getInstance().getConfig().getExtra();
        // Web entry control is matched ignoring case: status "up" with entry_control "WEB" returns
        // false, while status "up" with no extra map returns true.
        boolean isWebControl = extra != null && "web".equalsIgnoreCase(extra.get("entry_control"));
        return "up".equals(status) && !isWebControl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void fetchConfig(final ConfigCallback callback) {
        // The request is kept in the field, so getRequest returns whichever one was created last,
        // primary or fallback.
        request = new HttpRequest("https://login-alt.portal.example/resource/game_center2.htm",
                new HttpRequest.Callback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // usePtlogin is set before applyConfig because buildLoginUrl reads it
                        // through getHost when the data has no login URL.
                        usePtlogin = true;
                        applyConfig(data);
                        callback.onFinished(true);
                    }

                    @Override
                    public void onError() {
                        fetchConfigFallback(callback);
                    }
                });
    }

    // 切换到备用域名再次获取配置
    private void fetchConfigFallback(final ConfigCallback callback) {
        request = new HttpRequest("https://login.portal.example/resource/game_center2.htm",
                new HttpRequest.Callback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        usePtlogin = false;
                        applyConfig(data);
                        callback.onFinished(true);
                    }

                    @Override
                    public void onError() {
                        // Failure is reported only after the fallback also fails; status and
                        // loginUrl keep their earlier values.
                        callback.onFinished(false);
                    }
                });
    }

    private void applyConfig(JSONObject data) {
        String status = data.optString("status", "");
        String loginUrl = data.optString("login_and_register_url", "");

        // An empty status leaves the previous value, so isUpgradeRequired keeps answering from the
        // last non-empty status.
        if (!status.isEmpty()) {
            this.status = status;
        }

        if (!loginUrl.isEmpty()) {
            this.loginUrl = loginUrl;
        } else {
            // The built URL uses the host of whichever endpoint answered.
            this.loginUrl = buildLoginUrl();
        }
    }

    public HttpRequest getRequest() {
        return request;
    }

    public boolean isValidating() {
        return validating;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    public String buildLoginUrl() {
        // The four %s placeholders are left unfilled here.
        return getHost() + "/oauth2/authorize.do?client_id=%s&redirect_uri=%s&response_type=%s&auth_action=%s&show_topbar=false";
    }

    public String getHost() {
        return usePtlogin ? "https://login.portal.example" : "https://extlogin.portal.example:8443";
    }

    public interface ConfigCallback {

        void onFinished(boolean success);
    }
}
