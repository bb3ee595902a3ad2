/*
 * Base class for the SDK tests under Robolectric. Before each test it clears the OperateContext
 * singleton by reflection and builds a fresh game Activity; listener collects every SDKResult into
 * results in arrival order. Subclasses call startServer when they need the configuration endpoint,
 * then init, which waits for the first config fetch. awaitConfig counts "config finished" debug
 * lines in ShadowLog, so it sees fetches from init and from the host's fragment alike. The view
 * helpers idle the main looper before each lookup.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.m4399.common.model.SDKResult;
import cn.m4399.common.util.ResourceHelper;
import cn.m4399.operate.controller.OpeHostActivity;
import cn.m4399.operate.login.OperateContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import loginserver.LoginServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试基类: 游戏一方的Activity, 登录服务替身, 以及等待配置请求完成
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected static final String CLIENT_ID = "test-client";
    protected static final String REDIRECT = "https://game.example/oauth/callback";

    private final LoginServer server = new LoginServer();
    /**
     * Lets stopServer skip stop when a test never started the server, as ConfigTest's failure
     * cases do.
     */
    private boolean serverRunning;
    protected final List<SDKResult> results = new ArrayList<SDKResult>();
    protected final OperateCenter.ValidateListener listener = new OperateCenter.ValidateListener() {
        @Override
        public void onValidateFinished(SDKResult result) {
            results.add(result);
        }
    };
    protected Activity game;

    @Before
    public void setUpGame() throws Exception {
        Field instance = OperateContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls the static singleton so that state held by OperateContext in one test does not
        // carry into the next.
        instance.set(null, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        if (serverRunning) {
            server.stop();
        }
    }

    protected void startServer() throws Exception {
        server.start();
        serverRunning = true;
    }

    protected OperateConfig.Builder config() {
        return new OperateConfig.Builder().setClientID(CLIENT_ID).setRedirectUrl(REDIRECT);
    }

    /** init, 等待首次配置请求结束 */
    protected void init(OperateConfig config) throws InterruptedException {
        OperateCenter.getInstance().init(game, config, listener);
        awaitConfig(1);
    }

    /**
     * 等待第count次配置请求结束: OperateCenter.init与RequestConfigFragment各请求一次, 都记录 config finished,
     * 第二次结束即说明RequestConfigFragment请求了配置
     */
    protected static void awaitConfig(int count) throws InterruptedException {
        // Polls up to 400 passes of 25 ms, about 10 s. Idling the main looper lets the HTTP
        // callback posted there run. The assert also fails if more fetches than count have
        // finished.
        for (int i = 0; i < 400 && configFinished() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, configFinished());
    }

    private static int configFinished() {
        int count = 0;
        // The count is cumulative within a test: after init it is 1, and a later fetch by the host
        // makes it 2.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.DEBUG && "config finished".equals(item.msg)) {
                count++;
            }
        }
        return count;
    }

    /** 启动SDK请求Android启动的OpeHostActivity */
    protected FragmentActivity startHost() {
        // Takes the oldest queued started intent, so call this once per login or register.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(OpeHostActivity.class, intent).setup().get();
    }

    protected static Fragment shown(FragmentActivity host) {
        // Idles first so pending fragment transactions commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentById(ResourceHelper.getId("fragment_container"));
    }

    protected static View view(Activity host, String id) {
        shadowOf(Looper.getMainLooper()).idle();
        return host.findViewById(ResourceHelper.getId(id));
    }

    protected static WebView page(Activity host) {
        return (WebView) view(host, "webview_base_page");
    }

    protected static WebViewClient client(Activity host) {
        return shadowOf(page(host)).getWebViewClient();
    }

    /** 像4399页面登录后那样跳转到redirect url */
    protected static void redirect(Activity host, String query) {
        client(host).shouldOverrideUrlLoading(page(host), REDIRECT + query);
    }

    protected static String text(Activity host, String id) {
        return ((TextView) view(host, id)).getText().toString();
    }
}
