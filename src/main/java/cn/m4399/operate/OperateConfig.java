/*
 * Holds SDK settings made through the nested Builder. Orientation, client and game IDs, redirect
 * URL, the full-screen flag and an extra key-value map are fixed at build time. accessToken and
 * uid have setters and start as null.
 */
package cn.m4399.operate;

import android.content.pm.ActivityInfo;

import java.util.Map;

/**
 * SDK统一配置类
 * 
 */
public class OperateConfig {
    private int orientation;
    private String clientID;
    private String redirectUrl;
    private String gameID;
    private String accessToken;
    private String uid;
    private boolean fullScreen = true;
    private Map<String, String> extra;

    /**
     * Private, so instances come only from Builder.build.
     */
    private OperateConfig(int orientation, String clientID, String redirectUrl, String gameID,
            boolean fullScreen, Map<String, String> extra) {
        this.orientation = orientation;
        this.clientID = clientID;
        this.redirectUrl = redirectUrl;
        this.gameID = gameID;
        this.fullScreen = fullScreen;
        this.extra = extra;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public String getClientID() {
        return clientID;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getGameID() {
        return gameID;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public static class Builder {

        /**
         * Landscape is the default when setOrientation is never called or gets an unsupported
         * value.
         */
        private int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        private String clientID;
        private String redirectUrl;
        private String gameID;
        private boolean fullScreen = true;
        private Map<String, String> extra;

        /**
         * Holds the config from the last build, which each build replaces with a new object.
         */
        private OperateConfig config;

        public Builder setOrientation(int orientation) {
            // Only these four constants are accepted. Any other value is ignored without error and
            // the current orientation is kept, so SCREEN_ORIENTATION_UNSPECIFIED leaves landscape.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                this.orientation = orientation;
            }
            return this;
        }

        public Builder setClientID(String clientID) {
            this.clientID = clientID;
            return this;
        }

        public Builder setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
            return this;
        }

        public Builder setGameID(String gameID) {
            this.gameID = gameID;
            return this;
        }

        /** 是否全屏 */
        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        /** 额外的参数，格式为key-value */
        public Builder setExtra(Map<String, String> extra) {
            // The map is stored as given, and build passes the same reference to the config.
            this.extra = extra;
            return this;
        }

        public OperateConfig build() {
            // A missing game ID falls back to the client ID: setClientID("abc") with no setGameID
            // gives getGameID() "abc". The fallback is written into the builder, so a second build
            // keeps it even after setClientID changes.
            if (gameID == null) {
                gameID = clientID;
            }

            config = new OperateConfig(orientation, clientID, redirectUrl, gameID,
                    fullScreen, extra);
            return config;
        }
    }

}
