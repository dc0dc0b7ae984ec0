package com.dortano.common;

import com.dortano.protocols.ProtocolVersion;

/**
 * Settings of the back end, set by the app. No upload address is set until the app gives one.
 */
public class AppConfig {

    public static ProtocolVersion protocolVersion = null;

    private static final boolean debug = false;
    private static int loginType = 0;
    private static String uploadUrl = null;

    public static boolean isDebug() {
        return debug;
    }

    public static int getLoginType() {
        return loginType;
    }

    public static void setLoginType(int loginType) {
        AppConfig.loginType = loginType;
    }

    /**
     * @return the address that readings are uploaded to, or null when none is set
     */
    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static void setUploadUrl(String uploadUrl) {
        AppConfig.uploadUrl = uploadUrl;
    }
}
