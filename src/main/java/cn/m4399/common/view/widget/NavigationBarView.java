/*
 * Title bar that inflates its own layout and shows a settable title and a close button. The
 * button's click goes to an optional OnCloseListener.
 */
package cn.m4399.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.common.util.ResourceHelper;

/**
 * 导航栏
 */
public class NavigationBarView extends LinearLayout {
    /**
     * Receives close-button clicks, and is set through setCloseListener.
     */
    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener closeListener = null;
    private TextView titleView = null;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceHelper
                .getLayoutId("m4399loginsdk_view_navigation_bar"), this);

        titleView = (TextView) view.findViewById(ResourceHelper.getViewId("navigation_title"));

        // The button's label comes from a string resource, not from the layout.
        Button closeButton = (Button) view.findViewById(ResourceHelper.getViewId("navigation_btn"));
        closeButton.setText(ResourceHelper.getString("m4399loginsdk_close"));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setCloseListener, or after it is given null, do nothing.
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

    }

    public void setTitle(CharSequence title) {
        // titleView is found in initView, so this works as soon as the constructor returns.
        titleView.setText(title);
    }

    public void setCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }
}
