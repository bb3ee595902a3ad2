/*
 * Process-wide holder for the application context and shared login state. init sets the context,
 * username history, device helper and device ID. The LoginUrlProvider is created on first request,
 * and the validate listener is stored for later readers. The launch handlers read getContext to
 * start the host activity, so init must run before any launch.
 */
package cn.m4399.operate.login;

import android.content.Context;

import cn.m4399.common.DeviceHelper;
import cn.m4399.common.Logger;
import cn.m4399.common.util.Utils;
import cn.m4399.common.model.UsernameHistory;
import cn.m4399.operate.OperateCenter;

public class OperateContext {

    private static OperateContext instance;
    private Context context;

    private UsernameHistory usernameHistory;
    private LoginUrlProvider loginUrlProvider;
    private String deviceId = "";

    private OperateCenter.ValidateListener validateListener;

    private DeviceHelper deviceHelper;

    public static OperateContext getInstance() {
        // Creation is synchronized, so concurrent first calls share one instance.
        synchronized (OperateContext.class) {
            if (instance == null) {
                instance = new OperateContext();
            }
        }
        return instance;
    }

    public OperateContext() {
    }

    /**
     * Until this runs, getContext, getUsernameHistory and getDeviceHelper return null.
     */
    public void init(Context context) {
        this.context = context;

        usernameHistory = new UsernameHistory();
        deviceHelper = new DeviceHelper();
        deviceId = Utils.getDeviceId(context);

        Logger.info("M4399LoginSDK Version Code : 1.2.19");
    }

    public Context getContext() {
        return context;
    }

    public LoginUrlProvider getLoginUrlProvider() {
        // One provider per holder, so the validating flag and the fetched config set through it
        // are what OpeHostActivity later reads.
        if (loginUrlProvider == null) {
            loginUrlProvider = new LoginUrlProvider();
        }
        return loginUrlProvider;
    }

    public void setValidateListener(OperateCenter.ValidateListener validateListener) {
        this.validateListener = validateListener;
    }

    public OperateCenter.ValidateListener getValidateListener() {
        return validateListener;
    }

    public UsernameHistory getUsernameHistory() {
        return usernameHistory;
    }

    public DeviceHelper getDeviceHelper() {
        return deviceHelper;
    }
}
