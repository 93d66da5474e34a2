/*
 * Serves as the base for the bridge tests. Each test runs under Robolectric with a MockWebServer
 * on a free local port, and OkHttpUtils gets a client whose interceptor redirects every request to
 * that server over http, so shop and QQ calls alike arrive there with their paths intact. start()
 * takes MainActivity through its full lifecycle and fetches the object registered as the page's
 * android JavaScript interface, which tests then call directly. The await helpers pump the main
 * looper while background work finishes, and request() hands out recorded requests one at a time
 * in order.
 */
package com.evtavo.shop.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.evtavo.shop.ui.activity.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Launches MainActivity as the app starts it and reaches its `android` bridge; shop requests go to a local server. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {
    /**
     * Receives every HTTP request the app makes through OkHttpUtils.
     */
    final MockWebServer server = new MockWebServer();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView view;
    MainPresenter.JsCallAndroid bridge;
    /**
     * Counts the requests already handed out, so request() knows how many the server must have
     * received.
     */
    int requestsTaken;

    @Before
    public void launch() throws Exception {
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Only the scheme, host and port change while the path and query stay, so tests can assert
        // paths such as /api/connect/login.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host(server.getHostName()).port(server.getPort()).build())
                .build())).build());
        start();
    }

    void start() {
        // A second start() destroys the previous activity first, as a restart would, so any state
        // that survives must come from storage.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // getView unwraps the SDK WebView to the system WebView that Robolectric shadows.
        view = (WebView) activity.webView().getView();
        bridge = (MainPresenter.JsCallAndroid) shadowOf(view).getJavascriptInterface("android");
        // Empties the queue of started activities, so that later awaitStarted calls see only what
        // the test itself triggers.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission request
        }
    }

    @After
    public void close() throws Exception {
        // Runs even when a test fails, destroying the activity before the server shuts down.
        controller.pause().stop().destroy();
        server.shutdown();
    }

    /** Runs the main looper until the background work that the job started is done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 1000 rounds of 10 ms, about ten seconds, without failing; callers assert
        // afterwards, so a timeout shows up as a failed assertion.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void awaitToast(String text) throws InterruptedException {
        // Waits for the toast and then asserts, so a missing toast fails with both texts shown.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The next activity that the app starts, once it has started it. */
    static Intent awaitStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The array lets the lambda hand out the intent it found. Each check pops one started
        // activity from the queue.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The next request that the shop's server got, once the app has sent it. */
    RecordedRequest request() throws InterruptedException {
        // Waiting for the count first keeps takeRequest from timing out while the app is still
        // sending. The first call waits for one request, the second for two.
        int taken = ++requestsTaken;
        await(() -> server.getRequestCount() >= taken);
        return server.takeRequest(1, TimeUnit.SECONDS);
    }

    int reloads() {
        return shadowOf(view).getReloadInvocations();
    }

    /** WeChat as the SDK accepts it: com.tencent.mm signed with the signature that the SDK checks. */
    static void installWeChat() throws Exception {
        // Reads by reflection the signature the SDK checks, so that the installed package passes
        // that check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // Adds the pay entry metadata, which is part of the package form the SDK accepts.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}
