/*
 * Single entry object through which a host app drives the SDK. init stores the configuration, sets
 * up OperateContext and ResourceHelper, and starts a config fetch whose callback sets the URL
 * provider's validating flag. login and register each store the caller's ValidateListener in
 * OperateContext, then execute a launch task for the given Activity. getConfig returns null until
 * init has run.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.common.Logger;
import cn.m4399.common.controller.task.ResultCallback;
import cn.m4399.common.model.SDKResult;
import cn.m4399.common.util.ResourceHelper;
import cn.m4399.operate.launch.OauthLaunchTask;
import cn.m4399.operate.launch.RegisterLaunchTask;
import cn.m4399.operate.login.LoginUrlProvider;
import cn.m4399.operate.login.OperateContext;

/**
 * 调用sdk入口类，对外公开接口，使用单例模式设计
 *
 */
public class OperateCenter {
    private static OperateCenter instance;

    private OperateConfig config;

    private OperateCenter() {

    }

    public static OperateCenter getInstance() {
        // The whole check runs under the class lock, so concurrent first calls create only one
        // instance.
        synchronized (OperateCenter.class) {
            if (instance == null) {
                instance = new OperateCenter();
            }
        }
        return instance;
    }

    private void initSdk(Context context, OperateConfig config) {
        // The fetch starts last, after OperateContext and ResourceHelper have been set up.
        this.config = config;

        // 初始化OperateContext
        OperateContext.getInstance().init(context.getApplicationContext());

        // 初始化资源工具
        ResourceHelper.init(context);

        // 从后台获取最新配置的url
        fetchConfig(context);
    }

    /**
     * 初始化sdk
     *
     * @param config SDK配置
     */
    public void init(Context context, OperateConfig config, ValidateListener validateListener) {
        initSdk(context, config);
        // This is set after initSdk, and a later login or register call sets its own listener in
        // its place.
        OperateContext.getInstance().setValidateListener(validateListener);
    }

    /**
     * 注册接口、打开注册界面
     *
     */
    public void register(Activity activity, ValidateListener validateListener) {
        // Both arguments are required. If either is null the call only logs and returns, so no
        // task starts and the stored listener is unchanged.
        if (activity == null || validateListener == null) {
            Logger.logFormat("Invorked register function failure with a error parameter  !!!");
            Logger.logFormat("login-Activity : " + activity + "  , login-listener : " + validateListener);
            return;
        }

        OperateContext.getInstance().setValidateListener(validateListener);

        // ResultCallback can be created with an empty body, so none of its methods are abstract,
        // and this path handles no result itself.
        RegisterLaunchTask task = new RegisterLaunchTask(activity, new ResultCallback<SDKResult>() {
        });

        task.execute();
    }

    /**
     * 从后台获取最新配置，并记录首次获取是否成功
     *
     */
    private void fetchConfig(Context context) {
        OperateContext.getInstance().getLoginUrlProvider()
                .fetchConfig(new LoginUrlProvider.ConfigCallback() {
                    @Override
                    public void onFinished(boolean first) {
                        Logger.log("config finished");

                        // A true first marks the provider as validating, and false clears the
                        // flag.
                        if (first) {
                            OperateContext.getInstance().getLoginUrlProvider().setValidating(true);
                            Logger.log("First acquisition success");
                        } else {
                            OperateContext.getInstance().getLoginUrlProvider()
                                    .setValidating(false);
                            Logger.log("First acquisition failure");
                        }
                    }
                });
    }

    /**
     * 登录接口，打开登录界面
     */
    public void login(Activity activity, ValidateListener validateListener) {
        if (activity == null || validateListener == null) {
            Logger.logFormat("Invorked login function failure with a error parameter  !!!");
            Logger.logFormat("login-Activity : " + activity + "  , login-listener : " + validateListener);
            return;
        }

        OperateContext.getInstance().setValidateListener(validateListener);

        // As in register, the empty callback handles nothing itself.
        OauthLaunchTask task = new OauthLaunchTask(activity, new ResultCallback<SDKResult>() {
        });

        task.execute();
    }

    /**
     * 获取初始化时传递过来的配置对象
     *
     */
    final public OperateConfig getConfig() {
        return config;
    }

    /**
     * 记录帐号名
     *
     * @param account 帐号名
     */
    public void recordAccountName(String account) {
        // Delegates to the username history held by OperateContext.
        OperateContext.getInstance().getUsernameHistory().saveUserName(account);
    }

    /**
     * 获取sdk版本信息
     *
     * @return version code contains three numbers, like 1.1.0
     */
    public String getVersionCode() {
        // A fixed literal in major.minor.patch form, not read from any resource.
        return "1.2.19";
    }

    /**
     * Implemented by the host and passed to init, login or register.
     */
    public interface ValidateListener {
        void onValidateFinished(SDKResult result);
    }

}
