/*
 * Process-wide static settings: the protocol version, a fixed debug flag, the login type and the
 * URL that RecordUploader posts to, all plain statics with no locking.
 */
package com.dortano.common;

import com.dortano.protocols.ProtocolVersion;

public class AppConfig {

    public static ProtocolVersion protocolVersion = null;

    /**
     * Final, so isDebug always returns false.
     */
    private static final boolean debug = false;
    /**
     * Stays 0 until setLoginType is called.
     */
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

    /** Null until the app sets one. */
    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static void setUploadUrl(String uploadUrl) {
        AppConfig.uploadUrl = uploadUrl;
    }
}
