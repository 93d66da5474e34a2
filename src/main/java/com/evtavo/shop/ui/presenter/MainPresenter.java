/*
 * Runs a shop website inside an X5 WebView and connects the page to native features: login,
 * payment, sharing, saving images, QR scanning, maps and location. The page reaches the app
 * through JsCallAndroid, which is exposed to JavaScript as "android". Results come back to the
 * page on several paths: SDK listeners, onActivityResult, EventBus WxEvent posts, and the inner
 * Handler for the Alipay worker thread. Each payment path ends by loading the pay-return page for
 * the stored orderId or by reloading. The constructor must run first, then initView, because the
 * bridge depends on msgApi, mTencent, payPlugin and webView, which initView sets. The host
 * activity must forward onActivityResult, onRestart and onDestroy.
 */
package com.evtavo.shop.ui.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.evtavo.shop.application.MyApplication;
import com.evtavo.shop.base.BasePresenter;
import com.evtavo.shop.config.Api;
import com.evtavo.shop.config.Constants;
import com.evtavo.shop.event.WxEvent;
import com.evtavo.shop.ui.view.MainView;
import com.evtavo.shop.utils.ApiStore;
import com.evtavo.shop.utils.CommonTools;
import com.evtavo.shop.utils.JsonParseUtils;
import com.evtavo.shop.utils.PayResult;
import com.evtavo.shop.utils.RetrofitUtils;
import com.evtavo.shop.widget.InquiryDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shared state ties the flows together. orderId and isRestart are set when a payment starts and
 * read when its result returns. valueCall and filePathCall hold a pending file-chooser request
 * until onActivityResult answers it.
 */
public class MainPresenter extends BasePresenter<MainView> {
    private Tencent mTencent;
    private UserInfo mUserInfo;
    private BaseUiListener mIUiListener;
    private Context context;
    private Activity activity;
    /**
     * The credential pair is read from Constants in initView and replaced by the page's login()
     * call. It is sent with every order request, so it must be set before setWXOrderId or
     * setAliOrderId is used.
     */
    private String permKey;
    private String permId;
    private IWXAPI msgApi;

    /**
     * Passed as the sequence argument to every JPush alias call. Nothing here ever changes it from
     * 0.
     */
    private int sequence = 0;
    private UnifyPayPlugin payPlugin;
    private final int FLAG_AliPay = 0;//阿里支付
    /**
     * Holds the last order handed over by the page or by pay(). All result handlers (UnionPay
     * listener, onWxEvent, Handler) append it to the pay-return URL, so a newer payment overwrites
     * the order that the older result would report.
     */
    private String orderId;
    /**
     * Request codes passed to startActivityForResult and matched by the switch in
     * onActivityResult. They must stay distinct from each other and from the QQ code handled
     * there.
     */
    private final int CODE_QR_CODE = 1;
    private final int CODE_CHOOSER_IMAGE = 2;
    /**
     * Holds a pending chooser callback from openFileChooser, which takes one Uri. It is answered
     * once and then set to null in onActivityResult.
     */
    private ValueCallback<Uri> valueCall;
    /**
     * The camera's output location for the current chooser request. It is used when the camera
     * returns a null result intent.
     */
    private Uri imageUri;
    /**
     * Holds a pending chooser callback from onShowFileChooser, which takes a Uri array. It is
     * cleared after it is answered, so the WebView can open the chooser again.
     */
    private ValueCallback<Uri[]> filePathCall;
    private WebView webView;
    /**
     * The inner Handler subclass declared below, not android.os.Handler directly. Its no-argument
     * constructor binds it to the Looper of the thread that builds the presenter, and the Alipay
     * worker thread posts its result there.
     */
    private Handler handler = new Handler();
    /**
     * Set by onReceivedError and read and reset by onPageFinished. A failure anywhere during a
     * page load therefore shows the error view once that page finishes.
     */
    private boolean isError = false;
    /**
     * Set by pay() so that the next onRestart reloads the page after the payment app returns.
     * onRestart clears it.
     */
    private boolean isRestart = false;
    /**
     * attachView runs first so that getBaseView() works in every later call. The context is used
     * for SDK and intent calls, and the activity is used where an Activity or FragmentActivity is
     * required.
     */
    public MainPresenter(MainView baseView, Context context, Activity activity) {
        super();
        attachView(baseView);
        this.context = context;
        this.activity = activity;
    }
    public void requestPermissions() {
        // The activity is cast to FragmentActivity, so the host must be one. RxPermissions emits a
        // single combined Boolean that is true only if every listed permission is granted.
        new RxPermissions((FragmentActivity) activity)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Location starts only when all six permissions are granted. If any is
                        // refused, addressInfo stays empty and getLocation returns its fallback
                        // text.
                        if (aBoolean) {
                            //  访问位置定位
                            location();
                        } else {
                            getBaseView().showToast("获取权限被拒绝");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    public void initView() {
        // The isRegistered check stops a second initView call from registering twice, which
        // EventBus rejects with an exception. onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The WebView is configured and starts loading before the SDK fields below are set. Bridge
        // calls that arrive from the page rely on those fields.
        initWebView();
        //初始化
        permId = Constants.getPermId();
        permKey = Constants.getPermKey();
        //注册到极光推送
        JPushInterface.setAlias(context,sequence,permId);
        //注册微信支付
        msgApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
        //注册QQ登录
        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", activity.getApplicationContext());
        //注册银联支付
        payPlugin = UnifyPayPlugin.getInstance(context);
        // The listener maps UnionPay result codes to page actions. "0000" shows success and loads
        // the pay-return page for orderId. "1000" reloads and reports cancel. The five listed
        // codes reload and report failure. "2001" and any unlisted code do nothing, so the page
        // stays as it was.
        payPlugin.setListener((resultCode, resultInfo) -> {
            switch(resultCode){
                case "0000":
                    getBaseView().showToast("支付成功");
                    getBaseView().webView().loadUrl(Api.PAY_RETURN + "?isapp=android&order_id=" + orderId);
                    break;
                case "1000":
                    getBaseView().webView().reload();
                    getBaseView().showToast("取消支付");
                    break;
                case "1001":
                case "1002":
                case "2002":
                case "2003":
                case "9999":
                    getBaseView().webView().reload();
                    getBaseView().showToast("支付失败");
                    break;
                case "2001":
                default:
                    break;
            }
        });
    }
    /**
     * Copies the download body to the file in 1 KB chunks. try-with-resources closes both streams
     * even when an exception is thrown. It returns true only after a full copy and flush; on any
     * IO error it returns false and may leave a partial file. saveQcode calls it on an IO
     * scheduler thread.
     */
    private boolean saveImage(ResponseBody image, File file) {
        try (InputStream in = image.byteStream(); OutputStream ou = new FileOutputStream(file)) {
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = in.read(buff)) != -1) {
                ou.write(buff, 0, len);
            }
            ou.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    private Uri shareImage(ResponseBody image, File file) {
        try (InputStream in = image.byteStream(); OutputStream ou = new FileOutputStream(file)) {
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = in.read(buff)) != -1) {
                ou.write(buff, 0, len);
            }
            ou.flush();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return Uri.fromFile(file);
            } else {
                return FileProvider.getUriForFile(activity.getBaseContext(), MyApplication.getContext().getPackageName() + ".fileprovider", file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * A blocking HTTP GET that runs on the caller's thread. It has an 8-second read timeout and
     * sets no connect timeout. Any status other than 200 returns null without reading the body. A
     * body that BitmapFactory cannot decode also yields null.
     */
    public Bitmap getImage(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        Bitmap bm = null;
        if (http != null) {
            http.setDoInput(true);
            http.setReadTimeout(8000);
            http.setRequestMethod("GET");
            http.connect();
            int responseCode = http.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 得到输入流
                InputStream is = http.getInputStream();
                bm = BitmapFactory.decodeStream(is);
                is.close();
            }
            http.disconnect();
        }
        return bm;
    }
    /**
     * The directory is DCIM/Camera when external storage is mounted and the fixed fallback path
     * otherwise. fileName is joined by string concatenation, so it must begin with a separator.
     * For example, ".../DCIM/Camera" + "/x.jpg" gives ".../DCIM/Camera/x.jpg".
     */
    public void saveFile(Bitmap bm, String fileName) {
        String file;
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
        } else {
            file = "/mnt/sdcard";
        }
        try {
            File mfile = new File(file);// 获取SD卡路径
            if (!mfile.exists()) {    //判断文件夹是否存在
                // 文件夹路径
                mfile.mkdirs();
            }
            // Concatenating the File uses its path string. A null bm makes compress throw, and the
            // catch below then shows the failure toast.
            File myCaptureFile = new File(mfile + fileName);
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            //通知媒体库扫描该文件
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(myCaptureFile));
            activity.sendBroadcast(scanIntent);
        } catch (Exception e) {
            e.printStackTrace();
            getBaseView().showToast("保存失败，请重试");
        }
    }
    /**
     * Stores orderId for onWxEvent, then asks the server to create the order with the current
     * credentials. On success it builds a PayReq from the returned "orderString" object and sends
     * it to WeChat. The payment outcome is handled later by onWxEvent, not in this method. Every
     * failure path reloads the page so that the user can try again.
     */
    private void createWXOrder(String orderId) {
        this.orderId = orderId;
        // Without WeChat installed, the request is never sent. The page is reloaded so that it
        // does not wait for a result that will never arrive.
        if (!msgApi.isWXAppInstalled()) {
           webView.reload();
            getBaseView().showToast("未安装微信,请先下载");
            return;
        }
        OkHttpUtils.post()
                .url(Api.PAY_WXPAY)
                .addParams("order_id", orderId)
                .addParams("trade_type", "APP")
                .addParams("perm_id", permId)
                .addParams("perm_key", permKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        webView.reload();
                        getBaseView().showToast("获取订单失败，请重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JsonParseUtils jpa = JsonParseUtils.getInstance(response);
                        boolean status = jpa.parseStatus();
                        if (status) {
                            JSONObject data = jpa.parseData();
                            JSONObject result = data.getJSONObject("orderString");
                            PayReq request = new PayReq();
                            request.appId = result.getString("appid");
                            request.partnerId = result.getString("mch_id");
                            request.prepayId = result.getString("prepay_id");
                            // A fixed package value. It is also part of the signed string below,
                            // so the two must match.
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = result.getString("nonce_str");
                            // The timestamp is in seconds, not milliseconds. For example,
                            // 1700000000123 ms divided by 1000 gives "1700000000".
                            request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                            // The sign is computed on the device over the parameters in ascending
                            // key order (appid, noncestr, package, partnerid, prepayid, timestamp)
                            // with key appended last. Changing the order, any value or the
                            // separators changes the signature.
                            request.sign = CommonTools.encrypt("appid=" + "WX_APP_ID_PLACEHOLDER" + "&noncestr=" + request.nonceStr
                                    + "&package=" + request.packageValue
                                    + "&partnerid=" + request.partnerId
                                    + "&prepayid=" + request.prepayId
                                    + "&timestamp=" + request.timeStamp
                                    + "&key=" + "WX_PAY_KEY_PLACEHOLDER");
                            msgApi.sendReq(request);
                        } else {
                            webView.reload();
                            getBaseView().showToast("获取订单失败，请重试");
                        }
                    }
                });
    }
    class JsCallAndroid {
        /**
         * Rebinds the push alias to the new account, then updates both the in-memory credentials
         * used by order requests and the persisted copies that initView restores.
         */
        @JavascriptInterface
        public void login(String id, String key) {
            //注册到极光推送
            JPushInterface.setAlias(context,sequence,id);
            permId = id;
            permKey = key;
            Constants.setPermId(id);
            Constants.setPermKey(key);
        }
        @JavascriptInterface
        public void logout() {
            // Deletes the alias with the same sequence value used by setAlias. The persisted
            // credentials are then set to empty strings.
            JPushInterface.deleteAlias(context, sequence);
            Constants.setPermId("");
            Constants.setPermKey("");
            // createInstance runs before getInstance because CookieSyncManager.getInstance needs
            // an existing instance. sync() then writes the cookie removal to storage so that the
            // web session ends.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
            mTencent.logout(context);
        }
        @JavascriptInterface
        public void setWXOrderId(String orderId) {
            // Triggers the native WeChat order flow described at createWXOrder.
            createWXOrder(orderId);
        }
        @JavascriptInterface
        public void setAliOrderId(String orderId) {
            // Triggers the native Alipay order flow. Its result reaches the page through the
            // Handler.
            createAliPayOrder(orderId);
        }
        @JavascriptInterface
        public void share(String title, String desc, String url, String imgUrl) {
            // Builds a link card from the page's title, description, target URL and thumbnail URL.
            // The share panel offers exactly four targets, and each callback reports its outcome
            // with a toast.
            UMWeb web = new UMWeb(url);
            web.setTitle(title);//标题
            web.setDescription(desc);//描述
            web.setThumb(new UMImage(context, imgUrl));  //封面图
            new ShareAction(activity)
                    .withMedia(web)
                    .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }
                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            getBaseView().showToast("分享成功");
                        }
                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            getBaseView().showToast("分享失败");
                        }
                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            getBaseView().showToast("分享取消");
                        }
                    }).open();
        }
        @SuppressLint("CheckResult")
        @JavascriptInterface
        public void shareWeChat(final int flag, String text, final String imgUrl) {
            // The image is always written to the same share.jpg, so each share overwrites the
            // previous file. The download runs on the IO scheduler and the Uri comes back on the
            // main thread.
            File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AiRuiKeShareB/");
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            final File imgFile = new File(fileDir, "share.jpg");
            RetrofitUtils.client(ApiStore.class).downloadVideo(imgUrl)
                    .subscribeOn(Schedulers.io())
                    .flatMap(responseBody -> {
                        return Observable.just(shareImage(responseBody, imgFile));
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uri -> {
                        // A null Uri means shareImage failed to write the file, and the share
                        // stops without any message.
                        if (uri == null) {
                            return;
                        }
                        // The image is reloaded from the Uri and re-encoded by zoomImage. The same
                        // bytes are used as both image data and thumbnail.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                        WXImageObject imgObj = new WXImageObject(zoomImage(bitmap));
                        WXMediaMessage msg = new WXMediaMessage(imgObj);
                        msg.thumbData = imgObj.imageData;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "img" + System.currentTimeMillis();
                        // This first assignment is always replaced by the flag check below: 0
                        // selects a chat session and any other value selects the timeline.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        req.message = msg;
                        if(flag == 0) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        }else {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                        IWXAPI api = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER");
                        api.sendReq(req);
                    }, throwable -> {
                        // Download and share errors are only logged. The page receives no
                        // callback.
                        Log.e("MPresenter", throwable.getMessage());
                    });
        }
        //微信分享时压缩图片
        public byte[] zoomImage(Bitmap bgimage) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //把bitmap已质量压缩的方式放到到baos..PNG是无损压缩，这时候它的大小没有明显改变；
            //PNG体积太大
            //jpeg 也是图片格式的一种，相对于png格式就可以更大比率的压缩大小了
            bgimage.compress(Bitmap.CompressFormat.JPEG, 10, baos);
            byte[] bt = baos.toByteArray();
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bt;
        }
        // 按比例缩放图片并压缩，返回bitmap用于显示
        public Bitmap compressScale(Bitmap image) {
            //压缩一直保持内存缓冲
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            if (baos.toByteArray().length / 1024 > 3 * 1024) {  // 判断如果图片大于3M,进行质量压缩
                baos.reset(); // 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(
                    baos.toByteArray());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
            // returns no pixels. The flag must be cleared before the real decode below.
            newOpts.inJustDecodeBounds = true;

            Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
            newOpts.inJustDecodeBounds = false;

            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            float hh = 512f;
            float ww = 512f;
            // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
            int be = 1; // be=1表示不缩放
            if (w > h && w > ww) { // 如果宽度大的话根据宽度固定大小缩放
                be = (int) (newOpts.outWidth / ww);
            } else if (w < h && h > hh) { // 如果高度高的话根据高度固定大小缩放
                be = (int) (newOpts.outHeight / hh);
            }
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be;// 设置缩放比例
            //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            isBm = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
            //压缩好比例大小后再进行质量压缩
            return compressImage(bitmap);
        }
        // 质量压缩方法
        public Bitmap compressImage(Bitmap image) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 90;
            while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
                baos.reset(); // 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;// 每次缩小10%
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(
                    baos.toByteArray());
            Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
            return bitmap;
        }
        @SuppressLint("CheckResult")
        @JavascriptInterface
        public void saveQcode(final String url) {
            // Each save overwrites the fixed qcode.jpg. A false result from saveImage and a stream
            // error both show the same failure toast. Success shows the absolute path.
            File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AiRuiKeDown/");
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            final File imgFile = new File(fileDir, "qcode.jpg");
            RetrofitUtils.client(ApiStore.class).downloadVideo(url)
                    .subscribeOn(Schedulers.io())
                    .flatMap(responseBody -> Observable.just(saveImage(responseBody, imgFile)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            Toast.makeText(activity, "保存成功：" + imgFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        Toast.makeText(activity, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                    });
        }
        @JavascriptInterface
        public void copyLink(final String imgUrl) {
            // Puts the given text on the clipboard as plain text with the label "imgUrl",
            // replacing whatever was there.
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText("imgUrl", imgUrl));
            Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
        }
        @JavascriptInterface
        public void qqLogin() {
            // The listener is stored in a field because onActivityResult must hand the QQ result
            // to this same instance.
            mIUiListener = new BaseUiListener();
            mTencent.login(activity, "all", mIUiListener);
        }
        @JavascriptInterface
        public void wxLogin() {
            // Returns early when WeChat is missing. Otherwise it sends an auth request with the
            // userinfo scope and a fixed state. No response to this request is handled here.
            if (!msgApi.isWXAppInstalled()) {
                getBaseView().showToast("未安装微信,请先下载");
                return;
            }
            SendAuth.Req request = new SendAuth.Req();
            request.scope = "snsapi_userinfo";
            request.state = "wechat_sdk_demo_test";
            msgApi.sendReq(request);
        }
        @JavascriptInterface
        public void scanQRCode() {
           // The scan result comes back in onActivityResult under CODE_QR_CODE and is passed to
           // the page's getAppQrcode function.
           Intent intent = new Intent(activity, CaptureActivity.class);
           activity.startActivityForResult(intent, CODE_QR_CODE);
        }

        /**
         * 百度地图
         */
        @JavascriptInterface
        public void openMap(String lng, String lat, String name) {
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse("baidumap://map/marker?" +
                        "location=" + lat + "," + lng + "&" +
                        "title=" + name + "&" +
                        "content=" + name + "&" +
                        "traffic=on&" +
                        "src=andr.baidu.openAPIdemo"));
                context.startActivity(intent);
            } catch (Exception e) {
                getBaseView().showToast("百度地图未安装");
                final InquiryDialog inquiryDialog = new InquiryDialog(context);
                inquiryDialog.setMessage("是否下载百度地图？")
                        .setNoOnclickListener("取消", new InquiryDialog.onNoOnclickListener() {
                            @Override
                            public void onNoClick() {
                                inquiryDialog.dismiss();
                            }
                        })
                        .setYesOnclickListener("确定", new InquiryDialog.onYesOnclickListener() {
                            @Override
                            public void onYesClick() {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://map.baidu.com/zt/client/index/"));
                                context.startActivity(intent);
                                inquiryDialog.dismiss();
                            }
                        }).show();
            }
        }

        /**
         * 调用支付平台
         */
        @JavascriptInterface
        public void pay(int type, String data, String orderId) {
            isRestart = true;
            MainPresenter.this.orderId = orderId;
            UnifyPayRequest request = new UnifyPayRequest();
            switch (type) {
                case 0:
                    request.payChannel = "03";
                    request.payData = data;
                    payPlugin.sendPayRequest(request);
                    break;
                case 1:
                    request.payChannel = "01";
                    request.payData = data;
                    payPlugin.sendPayRequest(request);
                    break;
                case 2:
                    request.payChannel = "02";
                    request.payData = data;
                    payPlugin.sendPayRequest(request);
                    EventBus.getDefault().post(new WxEvent(1, Api.WAP_URL + "tmpl/member/order_list.html"));
                    break;
                default:
                    break;
            }
        }
        /**
         * h5界面图片保存至本地相册
         */
        @JavascriptInterface
        public void savePicture(String url) {
            Calendar cal = new GregorianCalendar();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String time = df.format(cal.getTime());
            Bitmap bitmap = null;
            try {
                bitmap = getImage(url);
                String name = "/" + time + ".jpg";
                saveFile(bitmap, name);
            } catch (Exception e) {
                e.printStackTrace();
                getBaseView().showToast("保存失败，请重试");
            }
        }
        /**
         * 获取定位信息
         */
        @JavascriptInterface
        public String getLocation(){
            if(addressInfo != null && !addressInfo.isEmpty()){
                return addressInfo;
            }
            return "定位失败";
        }
    }
    /**
     * Handles the QQ authorization result. It reads openid, access_token and expires_in from the
     * response JSON and passes them on to qq_Login, keeping expires_in as a string.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            JSONObject jsonResponse = JSONObject.parseObject(response.toString());
            String openID = jsonResponse.getString("openid");
            String accessToken = jsonResponse.getString("access_token");
            String expires = jsonResponse.getString("expires_in");
            qq_Login(accessToken, openID, expires);
        }
        @Override
        public void onError(UiError e) {
            getBaseView().showToast("授权失败");
        }
        @Override
        public void onCancel() {
            getBaseView().showToast("授权取消");
        }
    }

    /**
     * Asks the QQ graph endpoint for the unionid of the token. If one is returned, it configures
     * the Tencent instance, fetches the user's profile and passes everything to loginToOur. Any
     * failure shows a toast, and most failures also step the WebView back.
     */
    private void qq_Login(final String accessToken, final String openID, String expires) {
        OkHttpUtils.post()
                .url("https://graph.qq.com/oauth2.0/me?")
                .addParams("access_token", accessToken)
                .addParams("unionid", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        getBaseView().showToast("登录失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The response is text wrapped around a JSON object, so only the part from
                        // the first "{" to the last "}" is kept. For example, callback(
                        // {"unionid":"u"} ); becomes {"unionid":"u"}.
                        String tmp = response.subSequence(response.indexOf("{"), response.lastIndexOf("}") + 1).toString();
                        JsonParseUtils jpa = JsonParseUtils.getInstance(tmp);
                        final String unionid = jpa.getObject().getString("unionid");
                        if (unionid != null && (!"".equals(unionid))) {
                            Log.i(unionid + "unionid", unionid);
                            //登陆成功
                            mTencent.setOpenId(openID);
                            mTencent.setAccessToken(accessToken, expires);
                            QQToken qqToken = mTencent.getQQToken();
                            MainPresenter.this.mUserInfo = new UserInfo(context, qqToken);
                            //获取用户信息
                            mUserInfo.getUserInfo(new IUiListener() {
                                @Override
                                public void onComplete(Object o) {
                                    JSONObject jsonResponse = JSONObject.parseObject(o.toString());
                                    String nickname = jsonResponse.getString("nickname");
                                    String picture = jsonResponse.getString("figureurl_qq_2");
                                    String gender = jsonResponse.getString("gender");
                                    loginToOur(unionid, openID, accessToken, picture, nickname, gender);
                                }
                                @Override
                                public void onError(UiError uiError) {
                                    getBaseView().showToast("登录失败");
                                    webView.goBack();
                                }
                                @Override
                                public void onCancel() {
                                    getBaseView().showToast("登录取消");
                                    webView.goBack();
                                }
                            });
                        } else {
                            jpa.getObject().getString("error");
                            String desc = jpa.getObject().getString("error_description");
                            getBaseView().showToast("登录失败" + desc);
                            webView.goBack();
                        }
                    }
                });
    }
    /**
     * Sends the QQ identity and profile to the shop server with type "qq". On success the server
     * returns a URL-encoded address, which is decoded and loaded so that the WebView continues
     * with the server-side session.
     */
    private void loginToOur(String bindId, String openid, String accessToken, String picture, String nickname, String gender) {
        OkHttpUtils.post()
                .url(Api.AUTH_LOGIN)
                .addParams("bind_id", bindId)
                .addParams("access_token", accessToken)
                .addParams("openid", openid)
                .addParams("bind_avator", picture)
                .addParams("bind_nickname", nickname)
                .addParams("bind_gender", gender)
                .addParams("type", "qq")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        getBaseView().showToast("登录失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JsonParseUtils jpa = JsonParseUtils.getInstance(response);
                        boolean status = jpa.parseStatus();
                        if(status) {
                            String url = URLDecoder.decode(jpa.parseData().getString("url"));
                            webView.loadUrl(url);
                        }else {
                            getBaseView().showToast("登录失败");
                        }
                    }
                });
    }
    @SuppressLint({"WrongConstant", "SetJavaScriptEnabled"})
    private void initWebView() {
        if (CommonTools.getNetwork(context) == -1) {
            getBaseView().showError();
        }
        webView = getBaseView().webView();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);                    ////支持js功能
        webSettings.setDefaultTextEncodingName("utf-8");           //设置编码格式
        webSettings.setAppCacheEnabled(true);                      //设置是否缓存
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);         //设置缓存方式
        webSettings.setDomStorageEnabled(true);                    //设置DOM存储
        webSettings.setGeolocationEnabled(true);                   //设置允许地理定位
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //设置允许通过js打开多窗口
        webSettings.setAllowFileAccess(true);                  //设置允许访问文件,默认是允许
        webSettings.setBuiltInZoomControls(true);              //设置是否支持手势缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局样式
        webSettings.setUseWideViewPort(true);                  //设置自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);                     //设置保存表单数据
        webSettings.setGeolocationDatabasePath("/data/data/webView/databases/");  //设置定位的数据库路径
        webSettings.setSupportZoom(true);                      //设置是否支持缩放
        webSettings.setDatabaseEnabled(true);                  //设置开启本地DB数据库
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);        //设置H5缓存的大小
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setPluginsEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, mixed content is allowed and third-party cookies are
            // accepted. Earlier versions get software rendering instead.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);  //允许混合内容
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.loadUrl(Api.WAP_URL + "?isapp=android");
        String intentUrl = activity.getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(intentUrl) && isShopUrl(intentUrl)) {
            webView.loadUrl(intentUrl);
        }
        // The name "android" is the object the page uses for every bridge call. Renaming it breaks
        // all page-side calls.
        webView.addJavascriptInterface(new JsCallAndroid(), "android");
        webView.setWebViewClient(new WebViewClient() {                           //设置WebView，跳转网页控制
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                } else if (isShopUrl(url)) {
                    webView.loadUrl(url);
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));   //站外网页用浏览器打开
                    return true;
                } else {
                    return true;
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the load, so such pages never display.
                // onReceivedError may then mark the page as failed.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Log.e("MPresenter", webResourceError.getDescription().toString());
                // Only records the failure. onPageFinished decides what to show once the page
                // completes.
                isError = true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Each finished load shows either the error view or the page, then resets the flag
                // so the next navigation starts clean.
                if (isError) {
                    getBaseView().showError();
                } else {
                    getBaseView().hideStatueView();
                }
                isError = false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {                       //设置WebChromeClient，处理加载进度、定位权限和文件选择
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // The loading dialog is requested on every progress update below 100 and dismissed
                // at 100, so showLoadingDialog can be called many times per page.
                if (newProgress == 100) {
                    getBaseView().dismissLoadingDialog();
                } else {
                    getBaseView().showLoadingDialog("请等一等啦");
                }
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Geolocation is granted only to the shop host and the grant is not retained, so
                // the page is asked again next time. Only shop-host origins reach the parent
                // handler.
                callback.invoke(origin, isShopUrl(origin), false);
                if (isShopUrl(origin)) {                                  //父类会允许任何网站定位
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Used by older WebView versions. The single-Uri callback is stored and answered
                // in onActivityResult.
                valueCall = uploadMsg;
                chooserImage();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the app will answer filePathCallback. It
                // must be answered, even with null, or later file inputs stop working.
                filePathCall = filePathCallback;
                chooserImage();
                return true;
            }
        });
    }
    /**
     *  提供相机和图片选择器供用户选择
     *
     */
    private void chooserImage() {
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!file.exists()) {
            file.mkdirs();
        }
        // A new file name for each request means an earlier photo is never overwritten. imageUri
        // must stay set until the result arrives.
        imageUri = Uri.fromFile(new File(file + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg"));
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<Intent> cameras  = new ArrayList<>();
        List<ResolveInfo> camList = context.getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : camList) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameras.add(intent);
        }

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameras.toArray(new Parcelable[]{}));
        activity.startActivityForResult(chooserIntent, CODE_CHOOSER_IMAGE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the share SDK first so that share flows it started can
        // finish, whatever the request code.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data) ;
        switch (requestCode) {
            case CODE_QR_CODE:
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // result_type: 1 解析成功, 2 解析失败
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    // toJSONString quotes and escapes the result, so it becomes a valid JavaScript
                    // string literal. For example, ab"c becomes "ab\"c", so quotes in a scanned
                    // code cannot break the call.
                    webView.loadUrl("javascript:getAppQrcode(" + JSONObject.toJSONString(result) + ")");
                } else if (bundle.getInt("result_type") == 2) {
                    getBaseView().showToast("解析二维码失败");
                }
                break;
            case CODE_CHOOSER_IMAGE:
                // Nothing is waiting for a file, so the result is ignored.
                if (valueCall == null && filePathCall == null) {
                    return;
                }
                // Camera apps that write to EXTRA_OUTPUT often return no intent. A successful
                // result without data is therefore treated as the photo saved at imageUri.
                if (null == data && resultCode == Activity.RESULT_OK) { //  相机拍照，照片在imageUri
                    data = new Intent().setData(imageUri);
                }
                if (null == data || resultCode != Activity.RESULT_OK) { //  取消图片选择
                    // Cancelling answers the array callback with null so that the WebView can
                    // start another chooser later.
                    if (resultCode == Activity.RESULT_CANCELED && filePathCall != null) {
                        filePathCall.onReceiveValue(null);
                        filePathCall = null;
                    }
                    return;
                }
                Uri uri = data.getData();
                if (valueCall != null) {
                    valueCall.onReceiveValue(uri);
                    valueCall = null;
                    return;
                }
                if (filePathCall == null) {
                    return;
                }
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                Uri[] results = null;
                // Multiple selections arrive as ClipData items. A non-null data string then
                // replaces that array with a single Uri. For example, three clip items with a null
                // data string give three Uris, while any data string gives just one.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); ++i) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
                filePathCall.onReceiveValue(results);
                filePathCall = null;
                break;
            case 11101:
                // QQ登录授权结果
                Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
                break;
        }
    }
    //微信支付结果码
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxEvent(WxEvent event) {
        if (event.getType() == 1) {
            String url = event.getUrl();
            webView.loadUrl(url);
        } else {
            switch (event.getErrCode()) {
                case 0:
                    getBaseView().showToast("支付成功");
                    getBaseView().webView().loadUrl(Api.PAY_RETURN + "?isapp=android&order_id=" + orderId);
                    break;
                case -1:
                    getBaseView().webView().reload();
                    getBaseView().showToast("支付失败");
                    break;
                default:
                    getBaseView().webView().reload();
                    getBaseView().showToast("支付取消");
                    break;
            }
        }
    }


    /**
     * 创建阿里支付订单
     */
    public void createAliPayOrder(String orderInfo) {
        this.orderId = orderInfo;
        OkHttpUtils.post()
                .url(Api.PAY_ALIPAY)
                .addParams("order_id", orderInfo)
                .addParams("perm_id", permId)
                .addParams("perm_key", permKey)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                webView.reload();
                getBaseView().showToast("获取订单失败，请重试");
            }

            @Override
            public void onResponse(String response, int id) {
                // The loading dialog is dismissed only when a response arrives. The error path
                // reloads the page instead.
                getBaseView().dismissLoadingDialog();
                JsonParseUtils jpa = JsonParseUtils.getInstance(response);
                final boolean status = jpa.parseStatus();
                if (status) {
                    JSONObject data = jpa.parseData();
                    final String orderInfo = data.getString("orderString");
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(activity);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = FLAG_AliPay;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    webView.reload();
                    getBaseView().showToast("获取订单失败，请重试");
                }
            }
        });
    }

    /**
     * Handles only FLAG_AliPay messages. The result map is read through PayResult: "9000" loads
     * the pay-return page for orderId, "4000" reloads and reports failure, and every other status
     * reloads and reports cancel.
     */
    class Handler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FLAG_AliPay) {
                Map<String, String> map = (Map<String, String>) msg.obj;
                PayResult payResult = new PayResult(map);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                switch (resultInfo) {
                    case "9000":
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        // 这里弹出支付成功界面
                        getBaseView().showToast("支付成功");
                        getBaseView().webView().loadUrl(Api.PAY_RETURN + "?isapp=android&order_id=" + orderId);
                        break;
                    case "4000":
                        //  测试发现支付失败，也是回调
                        webView.reload();
                        getBaseView().showToast("支付失败");
                        break;
                    default:
                        // 如果返回状态不是9000，则支付失败 和 取消支付回调是一样的
                        //  处理：重新刷新，取消支付不能回到上一界面！
                        webView.reload();
                        getBaseView().showToast("取消支付");
                        break;
                }
            }
        }
    }
    /**
     * Written by the location listener and read by getLocation. It stays empty until the first
     * fix.
     */
    private String addressInfo = "";
    private LocationClient mLocationClient = null;
    /**
     * Called only after all permissions are granted. It requests a battery-saving fix every 180000
     * ms (3 minutes) with address lookup and bd09ll coordinates, and sets a 300000 ms (5 minute)
     * Wi-Fi cache timeout. The client is kept in a field so that onDestroy can stop it.
     */
    private void location() {
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        mOption.setScanSpan(1000*60*3);
        mOption.setIsNeedAddress(true);
        mOption.setCoorType("bd09ll");
        mOption.setOpenGps(true);
        mOption.setLocationNotify(false);
        mOption.setIgnoreKillProcess(false);
        mOption.SetIgnoreCacheException(true);
        mOption.setWifiCacheTimeOut(1000*60*5);
        mOption.setEnableSimulateGps(false);
        mLocationClient = new LocationClient(context);
        mLocationClient.setLocOption(mOption);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                String address = bdLocation.getAddrStr();
                String province = bdLocation.getProvince();
                String city = bdLocation.getCity();
                String District = bdLocation.getDistrict();
                String Street = bdLocation.getStreet();
                String streetNumber = bdLocation.getStreetNumber();
                String lng = String.valueOf(bdLocation.getLongitude());
                String lat = String.valueOf(bdLocation.getLatitude());
                // Only longitude and latitude are kept, joined by a comma. For example, 116.4 and
                // 39.9 give "116.4,39.9".
                addressInfo = lng+","+lat;
            }
        });
        mLocationClient.start();
    }
    private boolean isShopUrl(String url) {
        // Compares only the host parts exactly, so scheme, port and path are ignored. A subdomain
        // does not match its parent: for example, m.a.com and a.com compare unequal. A URL with no
        // host, such as tel:, gives null and never matches.
        return Uri.parse(Api.HOST).getHost().equals(Uri.parse(url).getHost());
    }
    public void onRestart() {
        // Reloads once after returning from a payment started by pay(), so the page shows the
        // current order state. The flag is then cleared on every restart.
        if (isRestart) {
            webView.reload();
        }
        isRestart = false;
    }
    public void onDestroy() {
        // Removes the EventBus registration made in initView and stops location updates. The
        // location client is null when permissions were never granted.
        EventBus.getDefault().unregister(this);
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }
}
