/*
 * Drives the SDK the way a game would, under Robolectric. It starts the local login server and
 * initializes OperateCenter with a client ID and redirect URL, then waits for the configuration
 * fetch and records an account name. It then runs login and then register. Each flow opens the
 * host activity that the SDK asked Android to start, prints the URL its WebView loaded, and feeds
 * a redirect with a fresh code to the page's WebViewClient, so the SDK reports a result to the
 * listener. The server is stopped in finally, so a failing step still shuts it down.
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.m4399.common.model.SDKResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.controller.OpeHostActivity;
import cn.m4399.operate.login.OperateContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import loginserver.LoginServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 游戏一方的示例: 初始化SDK, 记录帐号, 登录, 注册, 打印SDK返回的结果.
 * 4399的登录页不在这里, 由本例把登录后的redirect交给网页的WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * signIn builds the redirect from this same constant, so the URL the page jumps to matches the
     * one set in the builder.
     */
    private static final String REDIRECT_URL = "https://game.example/oauth/callback";

    private final OperateCenter.ValidateListener listener = new OperateCenter.ValidateListener() {
        @Override
        public void onValidateFinished(SDKResult result) {
            System.out.println("result: code=" + result.getResultCode() + ", message=" + result.getResultMsg()
                    + ", auth code=" + result.getAuthCode());
        }
    };

    @Test
    public void run() throws Exception {
        LoginServer server = new LoginServer();
        server.start();
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            OperateConfig config = new OperateConfig.Builder()
                    .setClientID("example-game")
                    .setRedirectUrl(REDIRECT_URL)
                    .build();
            OperateCenter operateCenter = OperateCenter.getInstance();
            operateCenter.init(game, config, listener);
            // Polls up to 400 times at 25 ms, about 10 s in all. Idling the main looper on each
            // pass lets the config request's main-thread callback run. The loop stops early once
            // the provider reports it is validating, which ConfigTest shows follows a successful
            // fetch.
            for (int i = 0; i < 400 && !OperateContext.getInstance().getLoginUrlProvider().isValidating(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            operateCenter.recordAccountName("player4399");

            System.out.println("login");
            operateCenter.login(game, listener);
            signIn(game);

            System.out.println("register");
            operateCenter.register(game, listener);
            signIn(game);
        } finally {
            server.stop();
        }
    }

    /** 打开SDK请求启动的页面, 打印其加载的url, 再像4399页面登录后那样跳转到redirect url */
    private void signIn(Activity game) {
        // getNextStartedActivity removes the intent it returns from the queue, so each signIn call
        // must follow exactly one login or register.
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        Activity host = Robolectric.buildActivity(OpeHostActivity.class, intent).setup().get();
        // Runs pending main-thread work so the host's fragment and its WebView exist before the
        // lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) host.findViewById(
                host.getResources().getIdentifier("webview_base_page", "id", host.getPackageName()));
        System.out.println("url: " + shadowOf(page).getLastLoadedUrl());
        // Base-36 nanoTime gives a different non-empty code on each call; for example, 1234567890
        // becomes "kf12oi".
        String code = Long.toString(System.nanoTime(), 36);
        // Calls the client directly instead of loading the URL; WebPageTest shows the SDK then
        // reports this code as the auth code.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, REDIRECT_URL + "?code=" + code);
    }
}
