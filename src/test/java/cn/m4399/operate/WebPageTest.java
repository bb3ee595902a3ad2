/*
 * Tests the web login and register pages hosted by the SDK. Setup starts the server, initializes
 * with a css_control extra, and keeps the login URL template from the fetched configuration. Each
 * test opens the host with login or register, then drives the page by calling its WebViewClient,
 * WebChromeClient or DownloadListener directly. It then checks listener results, the shown
 * fragment, toasts and views.
 */
package cn.m4399.operate;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cn.m4399.common.util.ResourceHelper;
import cn.m4399.operate.controller.fragment.NetworkErrorFragment;
import cn.m4399.operate.controller.fragment.WebOauthFragment;
import cn.m4399.operate.controller.fragment.WebRegisterFragment;
import cn.m4399.operate.login.OperateContext;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends SdkTest {

    private String loginUrl;

    @Before
    public void initWithServer() throws Exception {
        startServer();
        // This value comes back as the &css= suffix that oauthUrl expects on every loaded URL.
        init(config().setExtra(Collections.singletonMap("css_control", "m4399dark")).build());
        loginUrl = OperateContext.getInstance().getLoginUrlProvider().getLoginUrl();
    }

    private FragmentActivity login() {
        OperateCenter.getInstance().login(game, listener);
        return startHost();
    }

    private FragmentActivity register() {
        OperateCenter.getInstance().register(game, listener);
        return startHost();
    }

    private String oauthUrl(String action) {
        // The configured URL is a format template filled in order. For action LOGIN, its four
        // placeholders become test-client, the callback URL, the literal CODE and LOGIN.
        return String.format(loginUrl, CLIENT_ID, REDIRECT, "CODE", action) + "&css=m4399dark";
    }

    /** 页面加载OAuth url, redirect带回的授权码以resultCode交给游戏, 页面关闭 */
    private void signIn(FragmentActivity host, String action, int resultCode) {
        assertEquals(oauthUrl(action), shadowOf(page(host)).getLastLoadedUrl());
        redirect(host, "?code=a1b2c3");
        // Each test gets its own results list, so exactly one entry means the redirect reported
        // once.
        assertEquals(1, results.size());
        assertEquals(resultCode, results.get(0).getResultCode());
        assertEquals("a1b2c3", results.get(0).getAuthCode());
        assertTrue(results.get(0).isSuccessful());
        assertTrue(host.isFinishing());
    }

    @Test
    public void loginGivesAuthCodeFromRedirect() {
        FragmentActivity host = login();
        assertTrue(shown(host) instanceof WebOauthFragment);
        // The same redirect reports 0 for login, while registerGivesAuthCodeFromRedirect expects 1
        // for register.
        signIn(host, "LOGIN", 0);
    }

    @Test
    public void registerGivesAuthCodeFromRedirect() {
        FragmentActivity host = register();
        assertTrue(shown(host) instanceof WebRegisterFragment);
        signIn(host, "REGISTER", 1);
    }

    @Test
    public void recordedAccountNamesReachLoginUrlOnceEachNewestFirst() {
        OperateCenter.getInstance().recordAccountName("alice");
        OperateCenter.getInstance().recordAccountName("bob");
        // alice is recorded twice, but the expected history is bob then alice, joined by |
        // (encoded as %7C), so a name keeps the place of its first recording.
        OperateCenter.getInstance().recordAccountName("alice");

        String url = shadowOf(page(login())).getLastLoadedUrl();
        assertTrue(url, url.contains("&username_history=bob%7Calice"));
    }

    @Test
    public void redirectWithoutCodeFails() {
        // An empty code counts as no code: login then reports 257 and register 258, and both are
        // unsuccessful.
        redirect(login(), "?code=");
        redirect(register(), "?code=");
        assertEquals(257, results.get(0).getResultCode());
        assertEquals(258, results.get(1).getResultCode());
        assertTrue(!results.get(0).isSuccessful() && !results.get(1).isSuccessful());
    }

    @Test
    public void backOrCloseCancels() {
        FragmentActivity host = login();
        // Back on the login page cancels with 260 and the login-cancel message; the close button
        // on the register page also gives 260, but with the register-cancel message.
        host.onBackPressed();
        assertTrue(host.isFinishing());

        view(register(), "navigation_btn").performClick();
        assertEquals(260, results.get(0).getResultCode());
        assertEquals(ResourceHelper.getString("m4399loginsdk_login_cancled"), results.get(0).getResultMsg());
        assertEquals(260, results.get(1).getResultCode());
        assertEquals(ResourceHelper.getString("m4399loginsdk_login_cancled_register"), results.get(1).getResultMsg());
    }

    @Test
    public void pageErrorsShowNetworkErrorPage() {
        FragmentActivity host = login();
        // Each error code maps to its own text on the error page: -6 here to the proxy message,
        // and -8 below to the timeout message.
        client(host).onReceivedError(page(host), -6, "net::ERR_PROXY_CONNECTION_FAILED", loginUrl);
        assertTrue(shown(host) instanceof NetworkErrorFragment);
        assertEquals(ResourceHelper.getString("m4399loginsdk_network_view_proxy_exception"),
                text(host, "check_network_info"));

        host = login();
        client(host).onReceivedError(page(host), -8, "net::ERR_CONNECTION_TIMED_OUT", loginUrl);
        assertEquals(ResourceHelper.getString("m4399loginsdk_network_view_timeout"), text(host, "check_network_info"));
        // A page error only swaps in the error page and reports nothing to the listener.
        assertTrue(results.isEmpty());
    }

    @Test
    public void loginOrRegisterWithoutActivityOrListenerOpensNothing() {
        OperateCenter.getInstance().login(null, listener);
        OperateCenter.getInstance().login(game, null);
        OperateCenter.getInstance().register(null, listener);
        OperateCenter.getInstance().register(game, null);
        // With a null activity or a null listener, neither call asks Android to start the host.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void title405ToastsAndReloadsOauthUrl() {
        FragmentActivity host = login();
        WebView page = page(host);
        page.loadUrl("https://login.portal.example/error");
        // This title makes the SDK toast the 405 message and reload the OAuth URL, replacing the
        // error URL loaded just before.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Error 405 Method Not Allowed");
        assertEquals(ResourceHelper.getString("m4399loginsdk_405_error"), ShadowToast.getTextOfLatestToast());
        assertEquals(oauthUrl("LOGIN"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void downloadIsQueuedAndSslErrorIsShown() {
        FragmentActivity host = login();
        WebView page = page(host);
        // The download is handed to DownloadManager as one queued request and a tip is toasted;
        // the SSL error below shows a dialog with the invalid-certificate message.
        shadowOf(page).getDownloadListener().onDownloadStart("https://login.portal.example/files/game.apk",
                "test", "attachment", "application/vnd.android.package-archive", 1024);
        assertEquals(1, shadowOf((DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(ResourceHelper.getString("m4399loginsdk_download_tips"), ShadowToast.getTextOfLatestToast());

        client(host).onReceivedSslError(page, new SslErrorHandler(), null);
        assertEquals(ResourceHelper.getString("notification_error_ssl_cert_invalid"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backButtonShowsWhilePageCanGoBack() {
        FragmentActivity host = login();
        WebView page = page(host);
        View back = view(host, "webview_back_btn");
        // The back button follows canGoBack as read at onPageFinished: visible when true, gone
        // when false.
        shadowOf(page).setCanGoBack(true);
        client(host).onPageFinished(page, oauthUrl("LOGIN"));
        assertEquals(View.VISIBLE, back.getVisibility());
        shadowOf(page).setCanGoBack(false);
        client(host).onPageFinished(page, oauthUrl("LOGIN"));
        assertEquals(View.GONE, back.getVisibility());

        shadowOf(page).setCanGoBack(true);
        client(host).onPageFinished(page, oauthUrl("LOGIN"));
        // A click calls goBack once and hides the button, even though canGoBack was still true.
        back.performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void pageTimeoutOrNoNetworkShowsErrorPage() {
        FragmentActivity host = login();
        client(host).onPageStarted(page(host), oauthUrl("LOGIN"), null);
        // The page timeout falls between 44 and 46 seconds after onPageStarted: the page is still
        // showing at 44 s and the error page appears 2 s later.
        shadowOf(Looper.getMainLooper()).idleFor(44, TimeUnit.SECONDS);
        assertTrue(shown(host) instanceof WebOauthFragment);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(shown(host) instanceof NetworkErrorFragment);
        assertEquals(ResourceHelper.getString("m4399loginsdk_network_view_timeout"), text(host, "check_network_info"));
        assertEquals(View.GONE, view(host, "check_network_btn").getVisibility());

        host = login();
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, onPageStarted itself shows the no-network text, without waiting
        // for the timeout.
        client(host).onPageStarted(page(host), oauthUrl("LOGIN"), null);
        assertEquals(ResourceHelper.getString("m4399loginsdk_login_no_network"), text(host, "check_network_info"));
        // Unlike on the timeout page, where this button is gone, clicking it here opens the system
        // settings.
        view(host, "check_network_btn").performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
    }
}
