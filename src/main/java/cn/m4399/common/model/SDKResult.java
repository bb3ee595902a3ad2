/*
 * Base result holding a code and a message, where the message comes either as text or from a
 * string resource id. Subclasses decide what counts as success and supply the UID, refresh token
 * and auth code.
 */
package cn.m4399.common.model;

import cn.m4399.common.util.ResourceHelper;

abstract public class SDKResult {

    protected int resultCode;
    protected String resultMsg;

    public SDKResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    /**
     * Resolves the message from the string resource id once, at construction.
     */
    public SDKResult(int resultCode, int msgId) {
        this.resultCode = resultCode;
        this.resultMsg = ResourceHelper.getStringById(msgId);
    }

    public abstract boolean isSuccessful();

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public abstract String getUID();

    public abstract String getRefreshToken();

    public abstract String getAuthCode();
}
