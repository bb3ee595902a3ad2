/*
 * Shows a spinning progress screen while the login URL provider fetches its configuration, then
 * routes on the schema code. On success the provider is marked as validating, and navigateNext
 * opens one of three screens with this fragment's arguments. Code 1 opens GboxOauthFragment when
 * the game box is installed, otherwise WebOauthFragment; code 3 opens WebRegisterFragment. On
 * failure the validating flag is cleared, a config error toast appears, and the navigator is
 * dismissed if present.
 */
package cn.m4399.operate.controller.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.m4399.common.Logger;
import cn.m4399.common.util.GboxUtils;
import cn.m4399.common.util.ResourceHelper;
import cn.m4399.common.util.Toaster;
import cn.m4399.common.controller.fragment.BaseFragment;
import cn.m4399.common.view.widget.NavigationBarView;
import cn.m4399.operate.controller.SchemaHolder;
import cn.m4399.operate.login.LoginUrlProvider;
import cn.m4399.operate.login.OperateContext;

/**
 * 请求配置界面
 */
public class RequestConfigFragment extends BaseFragment {

    private ImageView ringView;
    /**
     * Assigned in the pre-draw callback, so it stays null until the ring first draws; navigateNext
     * stops it only if it is running.
     */
    private AnimationDrawable ringAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        rootView = inflater.inflate(ResourceHelper.getLayout("m4399loginsdk_com_dialog_progress"), parent, false);
        ringView = (ImageView) rootView.findViewById(ResourceHelper.getId("com_pgd_ring"));
        // The listener is never removed, so ringAnimation is reassigned and started on every
        // pre-draw pass.
        ringView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ringAnimation = (AnimationDrawable) ringView.getDrawable();
                ringAnimation.start();
                return true;
            }
        });
        // Stretches the host window to full width and height for the progress screen.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        NavigationBarView nav = (NavigationBarView) rootView.findViewById(ResourceHelper.getId("webview_navigation_bar"));
        nav.setCloseListener(new NavigationBarView.OnCloseListener() {
            @Override
            public void onClose() {
                navigator.dismiss();
            }
        });

        // The result sets the provider's validating flag: true before moving on, false before the
        // toast and dismissal.
        OperateContext.getInstance().getLoginUrlProvider().fetchConfig(new LoginUrlProvider.ConfigCallback() {
            @Override
            public void onFinished(boolean isSuccess) {
                Logger.log("config finished");
                if (isSuccess) {
                    OperateContext.getInstance().getLoginUrlProvider().setValidating(true);
                    navigateNext();
                } else {
                    OperateContext.getInstance().getLoginUrlProvider().setValidating(false);

                    Toaster.show(getActivity(), ResourceHelper.getMessage("m4399loginsdk_config_error"));
                    if (navigator != null) {
                        navigator.dismiss();
                    }
                }
            }
        });
        // Codes other than 1 and 3 leave the navigation bar title as it is.
        if (this.type == 1) {
            nav.setTitle(ResourceHelper.getString("m4399loginsdk_login_account_login"));
        } else if (this.type == 3) {
            nav.setTitle(ResourceHelper.getString("m4399loginsdk_login_account_register"));
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the provider's current request when the screen is destroyed, whether or not the
        // fetch has finished.
        OperateContext.getInstance().getLoginUrlProvider().getRequest().cancel();
    }

    private void navigateNext() {
        // Avoid NPE
        if (navigator == null) return;
        // 停止小进度条的动画
        if (ringAnimation != null && ringAnimation.isRunning()) {
            ringAnimation.stop();
        }
        // Codes other than 1 and 3 open nothing, leaving the progress screen up with its animation
        // stopped.
        switch (this.type) {
            case 1:
                startOauth();
                break;
            case 3:
                WebRegisterFragment fragment = new WebRegisterFragment();
                fragment.setArguments(arguments);
                navigator.showFragment(fragment, 0);
                break;
        }
    }

    private void startOauth() {
        // 若已安装游戏盒子,跳转游戏盒子授权页,否则跳转网页授权页
        if (GboxUtils.isGboxInstalled()) {
            GboxOauthFragment fragment = new GboxOauthFragment();
            fragment.setArguments(arguments);
            navigator.showFragment(fragment, 0);
        } else {
            WebOauthFragment fragment = new WebOauthFragment();
            fragment.setArguments(arguments);
            navigator.showFragment(fragment, 0);
        }
    }

    @Override
    protected void readArguments() {
        this.arguments = getArguments();
        // Missing arguments or a missing schema leave type at its previous value.
        if (this.arguments != null) {
            SchemaHolder schemaType = (SchemaHolder) this.arguments.getSerializable("schema");
            if (schemaType != null) {
                this.type = schemaType.getCode();
            }
        }
    }
}
