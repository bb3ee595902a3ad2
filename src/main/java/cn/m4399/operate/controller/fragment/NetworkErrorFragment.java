/*
 * Shows a network failure screen in one of three modes set by the error_type argument: 3 for a
 * proxy error, 2 for a server error, anything else for no network plus a toast. The retry button
 * opens system settings. Retry runs when the fragment resumes with a connection in no-network
 * mode, or when the error view is tapped while connected outside proxy mode. It hands the same
 * arguments back to the parent web page or to a fresh RequestConfigFragment. Cancelling reports
 * code 260 to the validate listener.
 */
package cn.m4399.operate.controller.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.m4399.common.util.ResourceHelper;
import cn.m4399.common.util.NetworkUtils;
import cn.m4399.common.controller.fragment.BaseFragment;
import cn.m4399.common.controller.fragment.WebViewFragment;
import cn.m4399.common.view.widget.NavigationBarView;
import cn.m4399.common.view.widget.NetworkErrorView;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.login.LoginResult;
import cn.m4399.operate.login.OperateContext;
import cn.m4399.operate.controller.SchemaHolder;

public class NetworkErrorFragment extends BaseFragment {

    /**
     * Stays 1, the no-network mode, when there are no arguments or no error_type.
     */
    private int errorType = 1;
    private NetworkErrorView errorView;
    private Toast toast;
    /**
     * Kept so retry can pass the schema and error data on unchanged.
     */
    private Bundle args;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceHelper.getLayout("m4399loginsdk_fragment_network_error"), parent, false);
        NavigationBarView nav = (NavigationBarView) rootView.findViewById(ResourceHelper.getId("webview_navigation_bar"));
        nav.setTitle(ResourceHelper.getString("m4399loginsdk_login_network_error"));
        nav.setCloseListener(new NavigationBarView.OnCloseListener() {
            @Override
            public void onClose() {
                navigator.onBackPressed();
            }
        });
        errorView = (NetworkErrorView) rootView.findViewById(ResourceHelper.getId("webview_network_error"));
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNetworkSettings(NetworkErrorFragment.this);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick();
            }
        });

        // Built once and reused, so each no-network message shows the same toast that onPause
        // cancels.
        toast = Toast.makeText(getActivity(), ResourceHelper.getString("m4399loginsdk_please_check_network"), Toast.LENGTH_SHORT);
        updateErrorView();
        return rootView;
    }

    private void updateErrorView() {
        if (errorType == 3) {
            errorView.showProxyError();
        } else if (errorType == 2) {
            errorView.showServerError();
        } else {
            errorView.showNoNetwork();
            toast.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only no-network mode retries on its own, for example after the user comes back from
        // settings with a connection; server and proxy errors wait for a tap.
        if (NetworkUtils.isConnected() && errorType == 1) {
            retry();
        }
    }

    private void retry() {
        // A WebViewFragment parent is shown again with these arguments. Any other parent leads to
        // RequestConfigFragment, which fetches the configuration again before routing.
        if (parentFragment instanceof WebViewFragment) {
            // 将当前fragment的参数设置给父fragment
            parentFragment.setArguments(args);
            navigator.showFragment(parentFragment, 0);
        } else {
            // 否则直接传递参数跳转到配置页面
            RequestConfigFragment fragment = new RequestConfigFragment();
            fragment.setArguments(args);
            navigator.showFragment(fragment, 0);
        }
    }

    private void onRetryClick() {
        // Proxy mode never retries on tap, even while connected.
        if (errorType == 3) {
            // 代理服务器,显示代理错误
            errorView.showProxyError();
        } else if (NetworkUtils.isConnected()) {
            retry();
        } else {
            // 显示网络错误
            errorView.showNoNetwork();
            toast.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 跳转到系统设置页面
     */
    private void openNetworkSettings(Fragment fragment) {
        // Above API 10 the general settings screen opens; at API 10 and below, the wireless
        // settings screen opens.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            fragment.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            fragment.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    @Override
    protected void readArguments() {
        args = getArguments();
        // Without arguments, both errorType and type keep their current values.
        if (args != null) {
            errorType = args.getInt("error_type", 1);
            type = ((SchemaHolder) args.getSerializable("schema")).getCode();
        }
    }

    private void notifyLoginCancelled() {
        OperateCenter.ValidateListener listener = OperateContext.getInstance().getValidateListener();
        LoginResult result = new LoginResult(260,
                ResourceHelper.getMessage("m4399loginsdk_login_cancled"));
        // Schema code 3 switches to the registration-cancelled message; the result code stays 260.
        if (type == 3) {
            result = new LoginResult(260,
                    ResourceHelper.getMessage("m4399loginsdk_login_cancled_register"));
        }
        if (listener != null) {
            listener.onValidateFinished(result);
        }
    }

    @Override
    public void onCancel() {
        notifyLoginCancelled();
    }
}
