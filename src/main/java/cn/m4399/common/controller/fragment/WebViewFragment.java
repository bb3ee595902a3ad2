/*
 * Hosts a web page in a dialog fragment with a navigation bar, a progress bar, download handling
 * and a load timeout. onCreateView wires the WebView's clients, then calls the subclass's
 * setupViews and loadUrl, so subclasses pick the page and can register URL interceptors before the
 * first load. onPageStarted arms a 45-second timer, and onPageFinished disarms it when the URL
 * that started finishes. If the timer fires first, or a proxy or connection-timeout error arrives,
 * an error_type is written into the fragment's own arguments and a NetworkErrorFragment is shown
 * through the navigator; being offline opens that screen directly. Cancelling reports a cancelled
 * login result to the validate listener.
 */
package cn.m4399.common.controller.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.m4399.common.Logger;
import cn.m4399.common.util.NetworkUtils;
import cn.m4399.common.util.ResourceHelper;
import cn.m4399.common.util.Toaster;
import cn.m4399.common.view.webview.BaseWebView;
import cn.m4399.common.view.webview.InterceptingWebViewClient;
import cn.m4399.common.view.webview.UrlInterceptor;
import cn.m4399.common.view.widget.NavigationBarView;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.controller.SchemaHolder;
import cn.m4399.operate.controller.fragment.NetworkErrorFragment;
import cn.m4399.operate.controller.fragment.WebRegisterFragment;
import cn.m4399.operate.login.LoginResult;
import cn.m4399.operate.login.OperateContext;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashMap;

abstract public class WebViewFragment extends BaseFragment {

    private SmoothProgressBar progressBar;
    private WebView webView;
    protected BaseWebView baseWebView;

    private String title;

    /**
     * True once the most recently started page has finished; timeoutRunnable reads it to decide
     * whether the timeout fires.
     */
    private boolean pageFinished;
    /**
     * URL of the most recent page start; only a finish for this same URL clears the timeout, so
     * finishes for other URLs leave it armed.
     */
    private String currentUrl;

    /**
     * Interceptors keyed by tag; webClient gets this same map through getInterceptors, so entries
     * added later are still seen.
     */
    private HashMap<String, UrlInterceptor> interceptors = new HashMap<String, UrlInterceptor>();
    /**
     * Starts empty rather than null so onPageFinished can compare it directly; holds "405" from a
     * 405 reload until the next page finish.
     */
    private String lastErrorCode = "";

    /**
     * Message code that marks the timeout message handled by mHandler.
     */
    private final int timeoutMsg = 9527;

    /**
     * On the timeout message it records error_type 2, the same type used for a connection timeout,
     * and opens the error screen.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == timeoutMsg) {
                arguments.putInt("error_type", 2);
                showNetworkError();
            }
            return false;
        }
    });
    /**
     * Posted 45 seconds after each page start; it only sends the timeout message if that page
     * still hasn't finished.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(currentUrl + ", " + pageFinished);
            if (!pageFinished) {
                mHandler.obtainMessage(timeoutMsg).sendToTarget();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceHelper.getLayoutId("m4399loginsdk_fragment_webview"), container, false);
        NavigationBarView navigationBarView = (NavigationBarView) rootView.findViewById(ResourceHelper
                .getViewId("webview_navigation_bar"));
        baseWebView = (BaseWebView) rootView.findViewById(ResourceHelper.getViewId("webview_page"));

        webView = baseWebView.getWebView();
        // 进度条
        progressBar = (SmoothProgressBar) baseWebView.findViewById(ResourceHelper.getViewId("network_progress_bar"));
        navigationBarView.setCloseListener(navListener);
        navigationBarView.setTitle(title);
        webClient.setContext(getActivity());
        webView.setWebViewClient(webClient);
        webView.setDownloadListener(downloadListener);
        // A page titled "Error 405" shows a toast, records the code and reloads through loadUrl;
        // onPageFinished then clears the history.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (title != null && title.contains("Error 405")) {
                    Toaster.show(getActivity(), ResourceHelper.getString("m4399loginsdk_405_error"));
                    lastErrorCode = "405";
                    loadUrl();
                    return;
                }
            }
        });
        webView.requestFocus();
        // setupViews runs before loadUrl so subclasses can add interceptors and settings before
        // the first request.
        setupViews();
        loadUrl();
        return rootView;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reports result code 260 with a cancel message, using the registration-specific text when
     * this is a WebRegisterFragment; nothing is sent if no listener is registered.
     */
    private void notifyLoginCancelled() {
        OperateCenter.ValidateListener listener =
                OperateContext.getInstance().getValidateListener();
        LoginResult loginResult = new LoginResult(260,
                ResourceHelper.getString("m4399loginsdk_login_cancled"));
        if (this instanceof WebRegisterFragment) {
            loginResult = new LoginResult(260,
                    ResourceHelper.getString("m4399loginsdk_login_cancled_register"));
        }

        if (listener != null) {
            listener.onValidateFinished(loginResult);
        }
    }

    @Override
    public void onCancel() {
        notifyLoginCancelled();
    }

    @Override
    public void onDestroy() {
        baseWebView.removeAllViews();
        // Timers are removed before super.onDestroy clears the navigator, so no pending timeout
        // runs after destruction.
        removeTimeout();
        super.onDestroy();
    }

    private void removeTimeout() {
        // Passing null removes every pending runnable and message on this handler, covering both
        // the timeout runnable and a queued timeout message.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void showNetworkError() {
        // Returns without showing anything once the navigator is gone, for example after
        // onDestroy.
        if (navigator == null) {
            return;
        }
        NetworkErrorFragment fragment = new NetworkErrorFragment();
        // The error screen receives this fragment's own arguments Bundle, including any error_type
        // just written into it.
        fragment.setArguments(arguments);
        navigator.showFragment(fragment, 0);
    }

    private final InterceptingWebViewClient webClient = new InterceptingWebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.info(url);
            // When offline, show the error screen and return without arming the timeout or calling
            // super.
            if (!NetworkUtils.isNetworkAvailable()) {
                // 如果当前没有网络连接
                showNetworkError();
                return;
            }

            currentUrl = url;
            pageFinished = false;
            // For example, a page started at 0 s and still unfinished at 45 s leads to error_type
            // 2 and the error screen.
            mHandler.postDelayed(timeoutRunnable, 45000);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

            // 记录错误
            reportError(errorCode, description, failingUrl);

            super.onReceivedError(webView, errorCode, description, failingUrl);

            // Only these two descriptions open the error screen: a proxy failure maps to
            // error_type 3 and a connection timeout to 2; other errors are only reported.
            if (description.equals("net::ERR_PROXY_CONNECTION_FAILED")) {
                arguments.putInt("error_type", 3);
                showNetworkError();
            } else if (description.equals("net::ERR_CONNECTION_TIMED_OUT")) {
                arguments.putInt("error_type", 2);
                showNetworkError();
            }
        }

        private void reportError(int errorCode, String description, String failingUrl) {
            Logger.warn("weblog basewebview:" + failingUrl);

            // When offline, errors are logged locally but not uploaded.
            if (!NetworkUtils.isNetworkAvailable()) {
                // 无网络连接,不上传日志
                return;
            }

            HashMap<String, String> m = new HashMap<String, String>();

            m.put("SDK_POSITION", "BaseWebView.SdkWebClient.onReceivedError");
            // Builds text such as "[Description : d],[FailUrl : u],[ErrorCode : -2]" for the
            // report.
            String info = "[" + "Description : " + description + "]" + ",";
            info += "[" + "FailUrl : " + failingUrl + "]" + ",";
            info += "[" + "ErrorCode : " + errorCode + "]";
            m.put("SDK_ERROR_INFO", info);
            OperateContext.getInstance().getDeviceHelper().report(m);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // After a 405 reload, the history is wiped so going back can't return to the failed
            // page, and the marker is reset.
            if (lastErrorCode.equals("405")) {
                webView.clearHistory();
                lastErrorCode = "";
            }

            // Finishes for any other URL leave the timer armed.
            if (url.equals(currentUrl)) {
                pageFinished = true;
                removeTimeout();
                mHandler.removeCallbacks(timeoutRunnable);
            }
            super.onPageFinished(webView, url);
            // Refreshes the back button, since the history may have just changed.
            baseWebView.updateBackButton();

            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            // The QR-connect page gets single-column layout, and every other page restores the
            // normal algorithm because the setting stays on the WebView between pages.
            if (url.contains("open.weixin.qq.com/connect/qrconnect")) {
                WebViewFragment.this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            } else {
                WebViewFragment.this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
        }

        @Override
        public HashMap<String, UrlInterceptor> getInterceptors() {
            return interceptors;
        }
    };

    /**
     * 导航栏动作
     */
    private final NavigationBarView.OnCloseListener navListener = new NavigationBarView.OnCloseListener() {
        @Override
        public void onClose() {
            // Hides the soft keyboard from whichever view has focus, if any, before asking the
            // navigator to go back.
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            navigator.onBackPressed();
        }
    };

    /**
     * 下载
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @SuppressLint("NewApi")
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Logger.info("onDownloadStart:URL=" + url);
            try {
                DownloadManager downloadManager = (DownloadManager) getActivity().
                        getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                String fileName = url.substring(url.lastIndexOf('/'));
                request.setDestinationInExternalFilesDir(getActivity(), Environment.DIRECTORY_DOWNLOADS, fileName);
                // The completion notification is set only on versions above Honeycomb.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                downloadManager.enqueue(request);
                Toast.makeText(getActivity(), ResourceHelper.getString("m4399loginsdk_download_tips"),
                        Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }
    };

    /**
     * A second call with the same tag replaces the earlier interceptor.
     */
    protected void addInterceptor(String tag, UrlInterceptor interceptor) {
        interceptors.put(tag, interceptor);
    }

    @Override
    protected void readArguments() {
        this.arguments = getArguments();
        // Without arguments, type keeps its default of 0; otherwise the "schema" entry is cast to
        // SchemaHolder and its code becomes type.
        if (arguments != null) {
            this.type = ((SchemaHolder) arguments.getSerializable(
                    "schema")).getCode();
        }
    }

    /**
     * Called from onCreateView after the WebView is wired and before loadUrl.
     */
    protected abstract void setupViews();

    /**
     * Starts loading the page; it is invoked at view creation and again after a page titled Error
     * 405.
     */
    protected abstract void loadUrl();
}
