/*
 * Stand-in for the Umeng share SDK's platforms (see com.umeng.socialize.ShareAction), each with its board
 * title and the app that a share goes to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ", "com.tencent.mobileqq"),
    QZONE("QQ空间", "com.tencent.mobileqq"),
    WEIXIN("微信", "com.tencent.mm"),
    /**
     * Umeng also lists SINA, EMAIL, SMS and others.
     */
    WEIXIN_CIRCLE("朋友圈", "com.tencent.mm");

    public final String title;
    public final String packageName;

    SHARE_MEDIA(String title, String packageName) {
        this.title = title;
        this.packageName = packageName;
    }
}
