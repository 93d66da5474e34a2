/*
 * Tests the page jobs handled by the android bridge and the web clients: link routing and SSL
 * errors, location, refused permissions, sharing, saving pictures and sharing them to WeChat, QR
 * scanning, copying, the map app, file picking and geolocation prompts. It builds on BridgeTest,
 * so pictures come from the local server and bridge methods are called directly. Results that
 * return as activity results are fed in through ShadowActivity with the request codes the app
 * used: 1 for the scanner and 2 for the file chooser.
 */
package com.evtavo.shop.ui.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.evtavo.shop.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Links, location, sharing, pictures, scanning, maps, uploads. */
public class PageJobsTest extends BridgeTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Encodes a blank 8 by 8 RGB PNG, so a download can be compared byte for byte with what gets
     * saved.
     */
    static byte[] picture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    void servePicture() throws Exception {
        // Queues one picture reply. Each download takes one, so a test that downloads twice queues
        // twice.
        server.enqueue(new MockResponse().setBody(new Buffer().write(picture())));
    }

    @Test
    public void linksDialLoadOrAreSwallowedAndSslErrorsCancel() throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A tel: link returns true and starts an ACTION_VIEW dial intent for the same URI.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent dial = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        // Shop links are overridden as well, but they load in this WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://shop.example.com/goods.html"));
        assertEquals("https://shop.example.com/goods.html", shadowOf(view).getLastLoadedUrl());
        // weixin: links are swallowed: nothing loads and no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://dl/business"));
        assertEquals("https://shop.example.com/goods.html", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Links to other hosts open outside the app and leave the page where it was.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://evil.example.org/"));
        assertEquals(Uri.parse("http://evil.example.org/"), awaitStarted().getData());
        assertEquals("https://shop.example.com/goods.html", shadowOf(view).getLastLoadedUrl());

        boolean[] cancelled = {false};
        // The handler only records cancel. The test expects every SSL error to be cancelled rather
        // than proceeded with.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://shop.example.com/"));
        assertTrue(cancelled[0]);
    }

    @Test
    public void grantedPermissionsStartTheLocationAndAFixAnswersGetLocation() {
        // With every permission granted, start() rebuilds the activity so that location starts
        // with them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        start();
        // Before any location fix, the bridge answers with the failure text.
        assertEquals("定位失败", bridge.getLocation());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(121.5);
        fix.setLatitude(31.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the simulated fix on the main looper. The answer puts longitude first
        // and then latitude, giving 121.5,31.25.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("121.5,31.25", bridge.getLocation());
    }

    @Test
    public void refusedPermissionsToast() {
        // Answers the activity's own permission request with every permission denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // Runs pending main-looper work before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取权限被拒绝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareBoardSharesFailsOrIsCancelled() throws Exception {
        bridge.share("好货", "便宜", "https://shop.example.com/g.html", "https://shop.example.com/g.png");
        // With no share target installed, choosing item 2 gives the failure toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // Registers an activity in com.tencent.mm that accepts text/plain ACTION_SEND, so that
        // item 3 has somewhere to share.
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.Share");
        IntentFilter share = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
        share.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(weChat, share);
        bridge.share("好货", "便宜", "https://shop.example.com/g.html", "https://shop.example.com/g.png");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Title, description and link go out as one text, one per line, and the picture URL is
        // left out.
        assertEquals("好货\n便宜\nhttps://shop.example.com/g.html", awaitStarted().getStringExtra(Intent.EXTRA_TEXT));

        bridge.share("好货", "便宜", "https://shop.example.com/g.html", "https://shop.example.com/g.png");
        // Cancelling the board gives the cancel toast once the looper has run.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureIsSharedToWeChatChatOrMoments() throws Exception {
        // Both scenes download the picture, so two replies are queued.
        installWeChat();
        servePicture();
        servePicture();
        bridge.shareWeChat(0, "好货", server.url("/p.png").toString());
        Intent chat = awaitStarted();
        // Scene 0 targets a chat, and the picture arrives re-encoded as JPEG, shown by its leading
        // FF D8 bytes.
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        byte[] jpeg = chat.getByteArrayExtra("_wximageobject_imageData");
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
        bridge.shareWeChat(1, "好货", server.url("/p.png").toString());
        // Scene 1 targets the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, awaitStarted().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void qrPictureIsSavedOrTheFailureToasted() throws Exception {
        servePicture();
        bridge.saveQcode(server.url("/q.png").toString());
        // The QR picture is saved as AiRuiKeDown/qcode.jpg under external storage with its PNG
        // bytes unchanged, despite the .jpg name.
        File saved = new File(Environment.getExternalStorageDirectory(), "AiRuiKeDown/qcode.jpg");
        awaitToast("保存成功：" + saved.getAbsolutePath());
        assertArrayEquals(picture(), Files.readAllBytes(saved.toPath()));

        saved.delete();
        // With a folder in the way the write fails, and the retry toast must follow rather than a
        // success toast.
        saved.mkdirs(); // a folder where the picture should go
        servePicture();
        bridge.saveQcode(server.url("/q.png").toString());
        awaitToast("保存失败，请重试");
    }

    @Test
    public void linkIsCopied() {
        // The link goes to the clipboard's primary clip, and a success toast follows.
        bridge.copyLink("https://shop.example.com/g.html");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://shop.example.com/g.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanResultRunsInThePageOrFailureToasts() {
        // The scanner starts for a result with request code 1.
        bridge.scanQRCode();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, scan.requestCode);
        // Passing on whatever result CaptureActivity sets on its own gives the parse failure
        // toast.
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());

        // result_type 1 hands the string to getAppQrcode in the page as a JavaScript string
        // literal, with the quote in no"1 escaped.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "no\"1"));
        assertEquals("javascript:getAppQrcode(\"no\\\"1\")", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void mapOpensOrOffersTheDownload() {
        bridge.openMap("121.5", "31.25", "门店");
        // Opens a baidumap marker URI with latitude before longitude, so longitude 121.5 and
        // latitude 31.25 become location=31.25,121.5.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("baidumap://map/marker?location=31.25,121.5&title=门店&"));

        // Makes starting an activity that nothing resolves throw, as if no map app were installed.
        shadowOf(app).checkActivities(true); // no map app
        bridge.openMap("121.5", "31.25", "门店");
        assertEquals("百度地图未安装", ShadowToast.getTextOfLatestToast());
        Dialog inquiry = ShadowDialog.getLatestDialog();
        // The No button closes the download offer.
        inquiry.findViewById(R.id.no).performClick();
        assertFalse(inquiry.isShowing());
        // Resolution checks are turned off again, so that Yes can start the map download page.
        shadowOf(app).checkActivities(false);
        bridge.openMap("121.5", "31.25", "门店");
        inquiry = ShadowDialog.getLatestDialog();
        inquiry.findViewById(R.id.yes).performClick();
        assertEquals(Uri.parse("http://map.baidu.com/zt/client/index/"), shadowOf(app).getNextStartedActivity().getData());
        assertFalse(inquiry.isShowing());
    }

    @Test
    public void pagePictureIsSavedToTheCameraFolderAndScanned() throws Exception {
        // External storage is marked as mounted before saving.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        servePicture();
        bridge.savePicture(server.url("/p.png").toString());
        // The picture goes to DCIM/Camera under a name of 14 digits, and the last broadcast asks
        // the media scanner to scan that file.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{14}\\.jpg"));
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void pickedPicturesReachThePageAndCancelHandsNull() {
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        Uri[][] picked = {null};
        // The chooser starts with request code 2, and a picked image's Uri reaches the callback as
        // a one-element array.
        chrome.onShowFileChooser(view, uris -> picked[0] = uris, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(2, chooser.requestCode);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
        Uri[] one = {null};
        // The older openFileChooser form receives the single Uri.
        chrome.openFileChooser(uri -> one[0] = uri, "image/*", "");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, one[0]);

        chrome.onShowFileChooser(view, uris -> picked[0] = uris, null);
        // A result with no data counts as a camera capture, so the callback gets a photo file
        // inside Pictures/MyApp.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        File photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        assertEquals(photoFile.getAbsolutePath(), new File(picked[0][0].getPath()).getParent()); // the camera's photo

        boolean[] answered = {false};
        // Cancelling still answers the callback, with null.
        chrome.onShowFileChooser(view, uris -> answered[0] = uris == null, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
    }

    @Test
    public void pageGetsGeolocation() {
        boolean[] allowed = {false};
        // The shop's origin is granted geolocation, and another origin is refused.
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://shop.example.com",
                (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://evil.example.org",
                (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
    }
}
