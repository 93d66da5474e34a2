/*
 * Declares a Retrofit GET to any full URL. @Streaming hands the body over as it arrives, so the
 * whole file is not buffered in memory first.
 */
package com.evtavo.shop.utils;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiStore {
    @Streaming
    @GET
    Observable<ResponseBody> downloadVideo(@Url String url);
}
