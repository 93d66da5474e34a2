/*
 * Stand-in for the QQ sign-in SDK's session (see com.tencent.tauth.Tencent).
 */
package com.tencent.connect.auth;

/**
 * Stores the access token and expiry but, unlike the SDK, has no getAccessToken.
 */
public class QQToken {
    private String openId;
    private String accessToken;
    private String expiresIn;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }
}
