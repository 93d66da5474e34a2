/*
 * Stand-in for the QQ sign-in SDK, a sign-in service that is not here. It keeps the session; login() starts
 * nothing, as there is no QQ app. onActivityResultData hands the sign-in answer carried in the result Intent
 * (a JSON text under "key_response") to the listener: onComplete, onCancel for a cancelled result, else onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static Tencent instance;
    private final QQToken token = new QQToken();

    /**
     * appId and context are ignored; QQ's SDK binds the instance to that app id.
     */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null) {
            instance = new Tencent();
        }
        return instance;
    }

    /**
     * Does nothing and never calls the listener; QQ's SDK opens the QQ app or a web sign-in.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, null);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        try {
            listener.onComplete(new JSONObject(response == null ? "" : response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "sign-in answer is not JSON", response));
        }
        return true;
    }
}
