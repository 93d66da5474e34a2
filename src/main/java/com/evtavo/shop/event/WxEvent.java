/*
 * Carries a WeChat result to EventBus subscribers: either a page to load, given as a type and a
 * url, or a payment result code.
 */
package com.evtavo.shop.event;

public class WxEvent {
    private int type;
    private String url;
    private int errCode;

    //type 1：加载页面
    public WxEvent(int type, String url) {
        this.type = type;
        this.url = url;
    }

    //微信支付结果码
    public WxEvent(int errCode) {
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getErrCode() {
        return errCode;
    }
}
