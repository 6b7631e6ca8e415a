/*
 * Creates Retrofit service proxies for the update-time base URL, using the custom Gson converter
 * and the client from UpdateOkhttpClientFactory. Nothing is cached here: each call builds a fresh
 * Retrofit and client, and UpdateTimeGameSDKServerClient keeps the one it gets.
 */
package com.evrovan.game.common.network;

import com.evrovan.game.common.constants.NetworkConstants;

import retrofit2.Retrofit;

public class UpateTimeServiceFactory {
    public static <T> T getServerService(Class<T> tClass) {
        Retrofit retrofit = getServerRetrofitInstance();
        return retrofit.create(tClass);
    }

    private static Retrofit getServerRetrofitInstance() {
        return new Retrofit.Builder()
                .addConverterFactory(CustomGsonConverterFactory.create())
                .client(UpdateOkhttpClientFactory.createServerOkHttpClient())
                .baseUrl(NetworkConstants.URLs.SERVRT_API_UPDATETIME_URL)
                .build();
    }
}
