/*
 * Tests login through the game box app. Setup registers an activity for the OAUTH action so the
 * SDK finds one installed, then starts the server and initializes. loginWithGbox opens the host,
 * expects the gbox fragment, answers the activity it started for result, and checks that the host
 * closes. A result with uid and refresh_token gives code 2 with both values; a cancel, or OK
 * without uid, gives 259.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.controller.fragment.GboxOauthFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GboxTest extends SdkTest {

    private static final String OAUTH = "com.m4399.gamecenter.action.OAUTH";

    @Before
    public void installGbox() throws Exception {
        ResolveInfo gbox = new ResolveInfo();
        gbox.activityInfo = new ActivityInfo();
        gbox.activityInfo.packageName = "com.m4399.gamecenter";
        gbox.activityInfo.name = "com.m4399.gamecenter.OauthActivity";
        // Any activity resolving this action makes queryIntentActivities non-empty, which is what
        // GboxUtils.isGboxInstalled checks.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(OAUTH), gbox);
        startServer();
        init(config().build());
    }

    /** 登录打开游戏盒授权, 返回游戏盒给出的结果 */
    private ShadowActivity.IntentForResult loginWithGbox(int resultCode, Intent data) {
        OperateCenter.getInstance().login(game, listener);
        FragmentActivity host = startHost();
        assertTrue(shown(host) instanceof GboxOauthFragment);
        ShadowActivity.IntentForResult oauth = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(oauth.intent, resultCode, data);
        assertTrue(host.isFinishing());
        return oauth;
    }

    @Test
    public void loginThroughGboxGivesUidAndRefreshToken() {
        Intent data = new Intent().putExtra("uid", "10086").putExtra("refresh_token", "rt-1");
        Intent oauth = loginWithGbox(Activity.RESULT_OK, data).intent;
        assertEquals(OAUTH, oauth.getAction());
        assertEquals(CLIENT_ID, oauth.getStringExtra("client_id"));
        // Both extras carry CLIENT_ID because the config sets no game ID, and OperateConfigTest
        // shows the game ID then falls back to the client ID.
        assertEquals(CLIENT_ID, oauth.getStringExtra("game_id"));

        assertEquals(2, results.get(0).getResultCode());
        assertEquals("10086", results.get(0).getUID());
        assertEquals("rt-1", results.get(0).getRefreshToken());
    }

    @Test
    public void gboxWithoutResultFails() {
        loginWithGbox(Activity.RESULT_CANCELED, null);
        // Results arrive in call order, so index 0 is the cancel and index 1 is the OK result that
        // has no uid.
        loginWithGbox(Activity.RESULT_OK, new Intent().putExtra("refresh_token", "rt-1"));
        assertEquals(259, results.get(0).getResultCode());
        assertEquals(259, results.get(1).getResultCode());
    }
}
