/*
 * Builds a new Retrofit client on Api.HOST with RxJava 2 call adapters on every call, so each
 * service gets its own instance.
 */
package com.evtavo.shop.utils;

import com.evtavo.shop.config.Api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitUtils {
    public static <T> T client(Class<T> service) {
        // No converter factory is added, so service methods can only use body types that Retrofit
        // handles itself, such as ResponseBody.
        return new Retrofit.Builder()
                .baseUrl(Api.HOST)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
