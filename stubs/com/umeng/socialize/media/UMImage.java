/*
 * Stand-in for the Umeng share SDK's picture (see com.umeng.socialize.ShareAction): the picture's url.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
