/*
 * SDK result for a login attempt that adds an auth code, a UID and a refresh token, each an empty
 * string until parsed from a redirect URL or an intent.
 */
package cn.m4399.operate.login;

import android.content.Intent;

import cn.m4399.common.util.ResourceHelper;
import cn.m4399.common.util.Utils;
import cn.m4399.common.model.SDKResult;

public class LoginResult extends SDKResult {

    private String mUID = "";
    private String mAuthCode = "";
    private String mRefreshToken = "";

    public LoginResult(int code, int message) {
        super(code, ResourceHelper.getString(message));
    }

    public LoginResult(int code, String message) {
        super(code, message);
    }

    /**
     * Takes the "code" query parameter of the redirect URL and returns true only when the
     * extracted value equals the empty string.
     */
    public boolean parseAuthCode(String redirecting) {
        mAuthCode = Utils.getQueryParam(redirecting, "code");
        return "".equals(mAuthCode);
    }

    public boolean parseIntent(Intent intent) {
        // The uid extra is the gate: without it nothing changes, while refresh_token is copied
        // even when absent, which leaves a null token.
        if (intent == null || intent.getStringExtra("uid") == null)
            return false;

        mRefreshToken = intent.getStringExtra("refresh_token");
        mUID = intent.getStringExtra("uid");

        return true;
    }

    @Override
    public boolean isSuccessful() {
        // Result codes 0, 1 and 2 all count as success; any other code is a failure.
        return resultCode == 0
                || resultCode == 2
                || resultCode == 1;
    }

    @Override
    public String getAuthCode() {
        return mAuthCode;
    }

    @Override
    public String getRefreshToken() {
        return mRefreshToken;
    }

    @Override
    public String getUID() {
        return mUID;
    }

    @Override
    public String toString() {
        return "LoginResult [mAuthCode:" + mAuthCode + "] , " + "[mUID:" + mUID + "] , "
                + "[mRefreshToken:" + mRefreshToken + "] , " + "[mCode:" + resultCode + "] , "
                + "[mMessage:" + resultMsg + "]";
    }
}
