/*
 * Tests how MainActivity opens the shop: the start URL and the bridge, a url extra that is used
 * only on the shop's host, a loading dialog that follows page progress, and an error view that
 * follows connectivity and page errors. These tests start activities directly, without
 * BridgeTest's server. systemView unwraps the SDK WebView so that Robolectric's WebView shadow can
 * report loaded URLs and clients.
 */
package com.evtavo.shop.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.evtavo.shop.R;
import com.evtavo.shop.config.Api;
import com.evtavo.shop.ui.activity.MainActivity;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Opening the shop. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static WebView systemView(MainActivity activity) {
        return (WebView) activity.webView().getView();
    }

    static WebResourceRequest mainFrameRequest() {
        // Builds a WebResourceRequest by proxy: every boolean method, isForMainFrame included,
        // answers true, getUrl gives the WAP page, and everything else returns null, so the error
        // counts as the main page's.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? true
                        : method.getReturnType() == Uri.class ? Uri.parse(Api.WAP_URL) : null);
    }

    @Test
    public void opensTheShopWithTheBridgeThenTheIntentUrl() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowWebView web = shadowOf(systemView(activity));
        // With no url extra the WAP home page loads with isapp=android added.
        assertEquals(Api.WAP_URL + "?isapp=android", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("android") instanceof MainPresenter.JsCallAndroid);

        MainActivity withUrl = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("url", "https://shop.example.com/goods.html")).setup().get();
        // A url extra on the shop host is loaded as given.
        assertEquals("https://shop.example.com/goods.html", shadowOf(systemView(withUrl)).getLastLoadedUrl());
        MainActivity withOutsideUrl = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("url", "https://evil.example.org/")).setup().get();
        // A url on another host is ignored, and the home page loads instead.
        assertEquals(Api.WAP_URL + "?isapp=android", shadowOf(systemView(withOutsideUrl)).getLastLoadedUrl());
    }

    @Test
    public void loadingDialogShowsUntilTheProgressIsFull() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView view = systemView(activity);
        // Progress 40 shows the dialog, and reaching 100 dismisses it.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void errorViewShowsOfflineAndAfterAPageErrorAndHidesAfterAGoodPage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the error view shows as soon as the activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View errorView = activity.findViewById(R.id.error_view);
        assertEquals(View.VISIBLE, errorView.getVisibility());

        WebView view = systemView(activity);
        // A page that finishes without an error hides the error view.
        shadowOf(view).getWebViewClient().onPageFinished(view, Api.WAP_URL);
        assertEquals(View.GONE, errorView.getVisibility());
        // A main-frame error reported before the page finishes makes onPageFinished show the error
        // view instead, so the order of these calls matters.
        shadowOf(view).getWebViewClient().onReceivedError(view, mainFrameRequest(), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_INTERNET_DISCONNECTED";
            }
        });
        shadowOf(view).getWebViewClient().onPageFinished(view, Api.WAP_URL);
        assertEquals(View.VISIBLE, errorView.getVisibility());
    }
}
