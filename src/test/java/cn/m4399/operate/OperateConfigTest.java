/*
 * Checks OperateConfig.Builder: after PORTRAIT then REVERSE_LANDSCAPE the orientation stays
 * PORTRAIT, and the game ID falls back to the client ID unless set.
 */
package cn.m4399.operate;

import android.content.pm.ActivityInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OperateConfigTest {

    @Test
    public void builderKeepsListedOrientationAndDefaultsGameIdToClientId() {
        OperateConfig config = new OperateConfig.Builder().setClientID("c1")
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE).build();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, config.getOrientation());
        assertEquals("c1", config.getGameID());
        assertEquals("g1", new OperateConfig.Builder().setClientID("c1").setGameID("g1").build().getGameID());
    }
}
