/*
 * Tests the account calls of the page's android bridge against BridgeTest's local server: a page
 * login that survives a restart, a logout that clears every session, QQ login through its token
 * check and shop login, and WeChat login asking for user info. Each QQ test calls qqLogin and then
 * feeds the activity the result the QQ SDK would deliver. Queued server replies are served in
 * order, so each test enqueues them in the order the app sends its requests.
 */
package com.evtavo.shop.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.evtavo.shop.config.Api;
import com.evtavo.shop.config.Constants;
import com.tencent.tauth.Tencent;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Page login and logout, QQ login, WeChat login. */
public class AccountTest extends BridgeTest {
    /**
     * A QQ login reply with an openid, an access token and an expiry, in the JSON form delivered
     * through key_response.
     */
    static final String SIGNED_IN = "{\"openid\":\"o1\",\"access_token\":\"t1\",\"expires_in\":\"7776000\"}";

    void qqAnswers(int resultCode, String response) {
        bridge.qqLogin();
        // Delivers the reply as an activity result with request code 11101, which onActivityResult
        // passes on to the presenter; key_response holds the raw text to parse.
        shadowOf(activity).callOnActivityResult(11101, resultCode, new Intent().putExtra("key_response", response));
    }

    @Test
    public void pageLoginSurvivesARestartAndLogoutClearsTheSession() throws Exception {
        // Stores the login and then rebuilds the activity, so the pair has to come back from
        // preferences rather than from memory.
        bridge.login("12", "k");
        start();
        // Any reply lets the pay request finish. Only the request body is checked.
        server.enqueue(new MockResponse().setBody("{\"status\":false}"));
        bridge.setAliOrderId("8");
        // The stored perm_id 12 and perm_key k are appended after the order id, showing that they
        // outlived the restart.
        assertEquals("order_id=8&perm_id=12&perm_key=k", request().getBody().readUtf8());

        // Seeds a cookie and a QQ openid as well, so logout has every kind of session to clear.
        CookieManager.getInstance().setCookie(Api.WAP_URL, "key=k");
        Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", activity).setOpenId("o1");
        bridge.logout();
        assertEquals("", Constants.getPermId());
        assertEquals("", Constants.getPermKey());
        assertNull(CookieManager.getInstance().getCookie(Api.WAP_URL));
        // A null openid shows that logout reached the QQ SDK instance.
        assertNull(Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", activity).getQQToken().getOpenId());
        // JPush is checked through its log, which must show a deleteAlias call.
        assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(log -> log.msg.startsWith("deleteAlias")));
    }

    @Test
    public void qqLoginChecksTheTokenAndLoadsTheShopsPage() throws Exception {
        // The first reply answers the token check in its callback( … ) wrapping. The second is the
        // shop login, whose data.url is percent-encoded.
        server.enqueue(new MockResponse().setBody("callback( {\"client_id\":\"1\",\"openid\":\"o1\",\"unionid\":\"u1\"} );"));
        server.enqueue(new MockResponse().setBody("{\"status\":true,\"data\":{\"url\":\"https%3A%2F%2Fshop.example.com%2Fwap%2Fmember.html\"}}"));
        qqAnswers(Activity.RESULT_OK, SIGNED_IN);
        RecordedRequest me = request();
        assertEquals("/oauth2.0/me?", me.getPath());
        // The token check posts the access token t1 from the SDK reply and asks for the unionid.
        assertEquals("access_token=t1&unionid=1", me.getBody().readUtf8());
        RecordedRequest login = request();
        assertEquals("/api/connect/login", login.getPath());
        // The shop login binds the unionid u1 from the check and passes the token and the openid;
        // only this prefix is fixed.
        assertTrue(login.getBody().readUtf8().startsWith("bind_id=u1&access_token=t1&openid=o1&"));
        // The page loads after background work, so the test waits for the decoded URL before
        // asserting it.
        await(() -> "https://shop.example.com/wap/member.html".equals(shadowOf(view).getLastLoadedUrl()));
        assertEquals("https://shop.example.com/wap/member.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void qqLoginFailures() throws Exception {
        // A cancelled result gives one toast and an unparsable reply another, both before any
        // request.
        qqAnswers(Activity.RESULT_CANCELED, null);
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        qqAnswers(Activity.RESULT_OK, "not json");
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());

        // canGoBack lets the test see the page step back after a failed token check.
        shadowOf(view).setCanGoBack(true);
        // A check reply with an error fails the login, appends error_description to the toast and
        // steps the page back exactly once.
        server.enqueue(new MockResponse().setBody("callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );"));
        qqAnswers(Activity.RESULT_OK, SIGNED_IN);
        awaitToast("登录失败access token check failed");
        assertEquals(1, shadowOf(view).getGoBackInvocations());

        // Here the check passes but the shop answers status false, which gives the plain failure
        // toast.
        server.enqueue(new MockResponse().setBody("callback( {\"openid\":\"o1\",\"unionid\":\"u1\"} );"));
        server.enqueue(new MockResponse().setBody("{\"status\":false}"));
        qqAnswers(Activity.RESULT_OK, SIGNED_IN);
        awaitToast("登录失败");
    }

    @Test
    public void weChatLoginAsksWeChatForTheUsersInfo() throws Exception {
        // Without WeChat installed the bridge toasts a download prompt. Once installWeChat has
        // run, the SDK starts WeChat with an auth request for the snsapi_userinfo scope.
        bridge.wxLogin();
        assertEquals("未安装微信,请先下载", ShadowToast.getTextOfLatestToast());
        installWeChat();
        bridge.wxLogin();
        assertEquals("snsapi_userinfo", awaitStarted().getStringExtra("_wxapi_sendauth_req_scope"));
    }
}
