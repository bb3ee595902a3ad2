package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import cn.m4399.operate.controller.fragment.WebOauthFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTest {

    @Test
    public void webLogin() throws Exception {
        startServer();
        init(config().build());
        OperateCenter.getInstance().login(game, listener);
        FragmentActivity host = startHost();
        WebOauthFragment page = (WebOauthFragment) shown(host);
        WebView web = (WebView) page.getView().findViewById(cn.m4399.common.util.ResourceHelper.getId("webview_base_page"));
        System.out.println(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, REDIRECT + "?code=abc");
        assertEquals(0, results.get(0).getResultCode());
        assertEquals("abc", results.get(0).getAuthCode());
        assertTrue(host.isFinishing());
    }
}
