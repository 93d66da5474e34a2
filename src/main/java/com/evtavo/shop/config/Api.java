/*
 * Builds every shop endpoint from the single HOST value, so changing HOST moves the WAP pages, the
 * payment endpoints and the login endpoint together.
 */
package com.evtavo.shop.config;

public class Api {
    //商城服务器（保留的示例域名）
    public static final String HOST = "https://shop.example.com/";
    public static final String WAP_URL = HOST + "wap/";
    public static final String PAY_RETURN = WAP_URL + "tmpl/member/pay_return.html";
    public static final String PAY_WXPAY = HOST + "api/payment/wxpay";
    public static final String PAY_ALIPAY = HOST + "api/payment/alipay";
    public static final String AUTH_LOGIN = HOST + "api/connect/login";
}
