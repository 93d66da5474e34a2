/*
 * Stand-in for the QQ SDK's user info request (see com.tencent.tauth.Tencent): no QQ profile service is here,
 * so it answers the profile fields the app reads, empty.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        // Passes a String at once; QQ's SDK passes a JSONObject later.
        listener.onComplete("{\"nickname\":\"\",\"figureurl_qq_2\":\"\",\"gender\":\"\"}");
    }
}
