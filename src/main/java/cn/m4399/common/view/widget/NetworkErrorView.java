/*
 * Error panel inflated from its own layout, with an image, a message and a retry button. Each show
 * method makes the panel visible and sets all three parts for one case, so a later show call fully
 * replaces the earlier state. Hiding the panel is left to the caller through setVisibility.
 */
package cn.m4399.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.common.util.ResourceHelper;

/**
 * 网络错误展示界面
 *
 */
public class NetworkErrorView extends LinearLayout {
    private ImageView backgroundImage;
    private TextView infoText;
    private Button retryButton;

    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceHelper
                .getLayoutId("m4399loginsdk_view_network_error"), this);
        backgroundImage = (ImageView) view.findViewById(ResourceHelper.getViewId("check_network_bkimg"));
        infoText = (TextView) view.findViewById(ResourceHelper.getViewId("check_network_info"));
        retryButton = (Button) view.findViewById(ResourceHelper.getViewId("check_network_btn"));
    }

    /**
     * Replaces any earlier listener. The button keeps it even while hidden in the server-error
     * state.
     */
    public void setRetryListener(OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    /**
     * 无网络时展示该布局,修改相应的图片和提示文字
     */
    public void showNoNetwork() {
        setVisibility(View.VISIBLE);

        // Resource IDs are looked up by name on each call.
        int imageResourceId = ResourceHelper.getDrawableId("m4399loginsdk_png_no_network");
        backgroundImage.setBackgroundResource(imageResourceId);
        // Retry is offered here and in the proxy case, but hidden for server errors.
        retryButton.setVisibility(View.VISIBLE);
        infoText.setText(ResourceHelper.getString("m4399loginsdk_login_no_network"));
    }

    /**
     * 服务器错误时展示该布局,修改相应的图片和提示文字
     */
    public void showServerError() {
        setVisibility(View.VISIBLE);

        // Server and proxy errors share this image and differ only in their text and in whether
        // retry shows.
        int imageResourceId = ResourceHelper.getDrawableId("m4399loginsdk_png_request_server_error");
        backgroundImage.setBackgroundResource(imageResourceId);
        retryButton.setVisibility(View.GONE);
        infoText.setText(ResourceHelper.getString("m4399loginsdk_network_view_timeout"));
    }

    /**
     * 代理错误时展示该布局,修改相应的图片和提示文字
     */
    public void showProxyError() {
        setVisibility(View.VISIBLE);

        int imageResourceId = ResourceHelper.getDrawableId("m4399loginsdk_png_request_server_error");
        backgroundImage.setBackgroundResource(imageResourceId);
        retryButton.setVisibility(View.VISIBLE);
        infoText.setText(ResourceHelper.getString("m4399loginsdk_network_view_proxy_exception"));
    }
    
}
