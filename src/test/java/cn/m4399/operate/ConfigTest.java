/*
 * Tests when the SDK fetches its login configuration: at init, again when login or register opens
 * the host before any fetch has succeeded, and on a retry from the network-error page. Success
 * shows as the provider validating and exposing the server's login URL. Failure, with no server
 * started, shows as an error toast and a finishing host.
 */
package cn.m4399.operate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;

import cn.m4399.common.util.ResourceHelper;
import cn.m4399.operate.controller.fragment.NetworkErrorFragment;
import cn.m4399.operate.controller.fragment.WebOauthFragment;
import cn.m4399.operate.login.LoginUrlProvider;
import cn.m4399.operate.login.OperateContext;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigTest extends SdkTest {

    private static LoginUrlProvider provider() {
        return OperateContext.getInstance().getLoginUrlProvider();
    }

    @Test
    public void initFetchesConfiguration() throws Exception {
        // The server starts before init, so the first fetch succeeds and the login URL must equal
        // login_and_register_url from the file the server serves.
        startServer();
        init(config().build());
        assertTrue(provider().isValidating());
        JSONObject data = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/login-server/game_center2.json")), "UTF-8"));
        assertEquals(data.getString("login_and_register_url"), provider().getLoginUrl());
    }

    @Test
    public void loginBeforeConfigurationFetchesItThenOpensWebLogin() throws Exception {
        // There is no server yet, so init's fetch fails; awaitConfig(2) later waits for the second
        // fetch, made once the host is open.
        init(config().build());
        assertFalse(provider().isValidating());

        startServer();
        OperateCenter.getInstance().login(game, listener);
        FragmentActivity host = startHost();
        awaitConfig(2);
        assertTrue(shown(host) instanceof WebOauthFragment);
        assertTrue(provider().isValidating());
    }

    @Test
    public void configurationFailureShowsErrorAndCloses() throws Exception {
        // The server is never started, so both the init fetch and the host's fetch fail.
        init(config().build());
        OperateCenter.getInstance().register(game, listener);
        FragmentActivity host = startHost();
        awaitConfig(2);
        assertEquals(ResourceHelper.getString("m4399loginsdk_config_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
        assertFalse(provider().isValidating());
    }

    @Test
    public void noNetworkShowsErrorPageThenRetryFetchesConfiguration() throws Exception {
        startServer();
        init(config().build());
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With a null active network, NetworkUtils reports no connection; the original is saved so
        // it can be restored before the second retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        OperateCenter.getInstance().login(game, listener);
        FragmentActivity host = startHost();
        assertTrue(shown(host) instanceof NetworkErrorFragment);
        assertEquals(ResourceHelper.getString("m4399loginsdk_login_no_network"), text(host, "check_network_info"));

        view(host, "webview_network_error").performClick();
        // Still offline, so the first retry stays on the error page; only after the network is
        // restored does a retry fetch the configuration and show web login.
        assertTrue(shown(host) instanceof NetworkErrorFragment);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        view(host, "webview_network_error").performClick();
        awaitConfig(2);
        assertTrue(shown(host) instanceof WebOauthFragment);
    }
}
