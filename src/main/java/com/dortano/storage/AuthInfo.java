/*
 * A database entity mapped by annotations to the table SC_AuthInfo, one row per meter, holding an
 * access token, a session key and an expiry, each stored as a string column of the same name.
 */
package com.dortano.storage;

import com.lidroid.sn.db.annotation.Column;
import com.lidroid.sn.db.annotation.Id;
import com.lidroid.sn.db.annotation.Table;

/** The authorization the app gets for a meter. expireTime: seconds since 1970, as text. */
@Table(name = "SC_AuthInfo")
public class AuthInfo {

    @Id
    @Column(column = "macAddress")
    private String macAddress;

    @Column(column = "accessToken")
    private String accessToken;

    @Column(column = "sessionKey")
    private String sessionKey;

    /**
     * Kept as text, so it must be parsed and multiplied by 1000 before comparing it with
     * System.currentTimeMillis().
     */
    @Column(column = "expireTime")
    private String expireTime;

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }
}
