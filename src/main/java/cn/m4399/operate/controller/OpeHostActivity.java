/*
 * Concrete host activity for the login and registration flows. It picks a dialog or full-screen
 * theme and layout, and it maps the schema code to a fragment. The fragment choice depends on the
 * schema code and on the validating flag held by the shared LoginUrlProvider. While that flag is
 * false, the login and register codes both lead to RequestConfigFragment. On API 28 and above it
 * also sets the platform's hidden-API warning flag through reflection.
 */
package cn.m4399.operate.controller;

import android.os.Build;
import android.os.Bundle;

import cn.m4399.common.util.GboxUtils;
import cn.m4399.common.util.ResourceHelper;
import cn.m4399.common.util.Toaster;
import cn.m4399.common.controller.Schema;
import cn.m4399.common.controller.fragment.BaseFragment;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.controller.fragment.GboxOauthFragment;
import cn.m4399.operate.controller.fragment.NetworkErrorFragment;
import cn.m4399.operate.controller.fragment.RequestConfigFragment;
import cn.m4399.operate.controller.fragment.WebOauthFragment;
import cn.m4399.operate.controller.fragment.WebRegisterFragment;
import cn.m4399.operate.login.OperateContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OpeHostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after the base onCreate, so the first fragment is already committed; the check
        // means API 28 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            disableHiddenApiWarning();
        }
    }

    @Override
    protected void setupContentView() {
        // The theme must be set before setContentView to take effect; full-screen mode keeps the
        // manifest theme.
        if (!OperateCenter.getInstance().getConfig().isFullScreen()) {
            setTheme(ResourceHelper.getStyleId("m4399DialogStyle"));
        }
        setContentView(ResourceHelper.getLayoutId("m4399loginsdk_activity_base"));
    }

    /**
     * Each reflective step has its own try block, so a failure in the first does not stop the
     * second. The second fetches the current ActivityThread and sets its mHiddenApiWarningShown
     * field to true. Errors are only printed.
     */
    private void disableHiddenApiWarning() {
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BaseFragment createFragment(Schema schema) {
        return createFragmentForSchema(schema);
    }

    public BaseFragment createFragmentForSchema(Schema schema) {
        // Read before the null check, from the shared provider whose flag setValidating changes.
        boolean isValidate = OperateContext.getInstance().getLoginUrlProvider().isValidating();
        // A missing schema extra shows an error toast and closes the activity; the null return
        // makes BaseActivity.onCreate stop.
        if (schema == null) {
            Toaster.show(this, ResourceHelper.getString("m4399loginsdk_null_error"));
            finish();
            return null;
        }

        // 1: login, 3: register, 4: network unavailable
        switch (schema.getCode()) {
            // Login while validating prefers the Gbox OAuth screen when Gbox is installed, and
            // otherwise uses the web OAuth screen.
            case 1:
                if (isValidate) {
                    if (GboxUtils.isGboxInstalled()) {
                        return new GboxOauthFragment();
                    }
                    return new WebOauthFragment();
                }
                return new RequestConfigFragment();
            // Register while validating goes to the web register page; otherwise the config
            // request screen comes first.
            case 3:
                if (isValidate) {
                    return new WebRegisterFragment();
                }
                return new RequestConfigFragment();
            case 4:
                return new NetworkErrorFragment();
            default:
                // Any code other than 1, 3 or 4 throws, which aborts onCreate.
                throw new IllegalArgumentException("Unexpected schmea value: " + schema.getCode());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }
}
