/*
 * Drives the bridge's three pay paths, WeChat Pay, Alipay and UnionPay, against BridgeTest's mock
 * web server and Robolectric shadows. Each test queues the order server's answer before the bridge
 * call, which posts at once. It then checks the posted form, what reaches the pay SDK, the toast,
 * and either the paid page or the count from reloads().
 */
package com.evtavo.shop.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Message;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.evtavo.shop.config.Api;
import com.evtavo.shop.utils.CommonTools;
import com.evtavo.shop.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat pay, Alipay, UnionPay. */
public class PaymentTest extends BridgeTest {
    static final String PAID_PAGE = Api.PAY_RETURN + "?isapp=android&order_id=";

    /** WeChat answers the pay request the way it does: an intent to the app's WXPayEntryActivity. */
    static void weChatAnswers(int errCode) throws InterruptedException {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.evtavo.shop";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Robolectric records started activities without launching them, so the intent that send
        // started is taken and built into WXPayEntryActivity, which setup() runs through to
        // resume.
        Robolectric.buildActivity(WXPayEntryActivity.class, awaitStarted()).setup();
    }

    @Test
    public void weChatPaySendsTheSignedOrderAndTakesWeChatsAnswer() throws Exception {
        // Without WeChat the bridge posts nothing (see withoutWeChatNothingIsPosted), so this must
        // precede the bridge call.
        installWeChat();
        server.enqueue(new MockResponse().setBody("{\"status\":true,\"data\":{\"orderString\":"
                + "{\"appid\":\"wxa\",\"mch_id\":\"m1\",\"prepay_id\":\"p1\",\"nonce_str\":\"n1\"}}}"));
        bridge.setWXOrderId("7");
        assertEquals("order_id=7&trade_type=APP&perm_id=&perm_key=", request().getBody().readUtf8());
        // The pay request leaves as a started intent carrying the PayReq fields under
        // _wxapi_payreq_ keys.
        Bundle req = awaitStarted().getExtras();
        assertEquals("p1", req.getString("_wxapi_payreq_prepayid"));
        // encrypt gives the upper-case MD5 digest for abc, so the sign below can be recomputed
        // from its fields.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", CommonTools.encrypt("abc"));
        // WeChat Pay's sign covers the parameters in ascending key order, with the pay key
        // appended last; the timestamp is read back because it is set at run time.
        assertEquals(CommonTools.encrypt("appid=WX_APP_ID_PLACEHOLDER&noncestr=n1&package=Sign=WXPay&partnerid=m1&prepayid=p1&timestamp="
                + req.getString("_wxapi_payreq_timestamp") + "&key=WX_PAY_KEY_PLACEHOLDER"), req.getString("_wxapi_payreq_sign"));

        // errCode 0 is WeChat's success code; the order id 7 set above must still be known when
        // the answer arrives.
        weChatAnswers(0);
        awaitToast("支付成功");
        assertEquals(PAID_PAGE + "7", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void weChatPayFailuresAndCancelReload() throws Exception {
        // -1 and -2 are WeChat's error and user-cancel codes; nothing is posted here, so WeChat
        // need not be installed.
        weChatAnswers(-1);
        awaitToast("支付失败");
        weChatAnswers(-2);
        awaitToast("支付取消");
        assertEquals(2, reloads());
    }

    @Test
    public void withoutWeChatNothingIsPosted() throws Exception {
        bridge.setWXOrderId("7");
        awaitToast("未安装微信,请先下载");
        assertEquals(1, reloads());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedOrdersReload() throws Exception {
        installWeChat();
        server.enqueue(new MockResponse().setBody("{\"status\":false}"));
        bridge.setWXOrderId("7");
        awaitToast("获取订单失败，请重试");
        // Clears the first toast so that the second awaitToast must see a new one.
        ShadowToast.reset();
        // An HTTP 500 is handled like status false, with the same toast and one more reload.
        server.enqueue(new MockResponse().setResponseCode(500));
        bridge.setAliOrderId("8");
        awaitToast("获取订单失败，请重试");
        assertEquals(2, reloads());
    }

    @Test
    public void alipayRunsTheSdkAndReloadsWhenNotPaid() throws Exception {
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // Alipay's own servers: a closed local port
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getHost().equals(server.getHostName()) ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            server.enqueue(new MockResponse().setBody("{\"status\":true,\"data\":{\"orderString\":\"app_id=1&biz_content=x&sign=s\"}}"));
            bridge.setAliOrderId("8");
            assertEquals("order_id=8&perm_id=&perm_key=", request().getBody().readUtf8());
            // With Alipay's servers unreachable the SDK ends unpaid, so the bridge shows this
            // toast and reloads once.
            awaitToast("取消支付");
            assertEquals(1, reloads());
        } finally {
            // Restores the default so that later tests do not connect through the closed port.
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void alipayResultStatuses() throws Exception {
        // this$0 is the synthetic outer-instance field of bridge's inner class; it reads without
        // setAccessible because this test shares MainPresenter's package.
        MainPresenter presenter = (MainPresenter) bridge.getClass().getDeclaredField("this$0").get(bridge);
        bridge.pay(9, "", "8"); // keeps the order id
        Message msg = new Message();
        msg.obj = Collections.singletonMap("resultStatus", "9000");
        // The Message skips the Alipay SDK; 9000 is Alipay's success status and 4000 its failure
        // status.
        presenter.new Handler().handleMessage(msg);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PAID_PAGE + "8", shadowOf(view).getLastLoadedUrl());
        msg.obj = Collections.singletonMap("resultStatus", "4000");
        presenter.new Handler().handleMessage(msg);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Only the failure reloads; the success loaded the paid page instead.
        assertEquals(1, reloads());
    }

    @Test
    public void unionPayAnswersAndTheReturnReload() throws Exception {
        bridge.pay(0, "tn", "9"); // the stand-in answers unpaid
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        UnifyPayPlugin.getInstance(activity).setNextResult("0000");
        bridge.pay(1, "tn", "9");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PAID_PAGE + "9", shadowOf(view).getLastLoadedUrl());
        UnifyPayPlugin.getInstance(activity).setNextResult("2003");
        bridge.pay(2, "tn", "9");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Api.WAP_URL + "tmpl/member/order_list.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(2, reloads());
        // The first restart after the pay calls reloads once more, and the second adds none, so
        // the return reload fires only once.
        controller.pause().stop().restart();
        assertEquals(3, reloads());
        controller.pause().stop().restart();
        assertEquals(3, reloads());
    }
}
