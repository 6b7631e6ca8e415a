/*
 * Builds OkHttp clients for the update-time service. The server client runs every request through
 * CommonParamInterceptor, which sends calls to the update-time base URL through OkHttpUtils to be
 * rebuilt as GET or POST requests, and passes other URLs on unchanged apart from a no-cache
 * header. The other client only retries responses that were not successful.
 */
package com.evrovan.game.common.network;

import android.text.TextUtils;

import com.evrovan.game.common.constants.NetworkConstants;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.OkHttpUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateOkhttpClientFactory {

    /**
     * Five seconds; the server client applies it to both connect and read, the retrying client
     * only to connect.
     */
    static final int DEFAULT_TIMEOUT_SEC = 5;

    private static final String TAG = OkhttpClientFactory.class.getSimpleName();

    public static OkHttpClient createServerOkHttpClient() {
        return new OkHttpClient.Builder()
                .readTimeout(DEFAULT_TIMEOUT_SEC, TimeUnit.SECONDS)
                .connectTimeout(DEFAULT_TIMEOUT_SEC, TimeUnit.SECONDS)
                .addInterceptor(new CommonParamInterceptor())
                .build();
    }

    /**
     * The returned client holds only a connect timeout and the retry interceptor below; each call
     * builds a new client.
     */
    public static OkHttpClient createOkHttpClient(Interceptor interceptor) {
        return new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT_SEC, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        int retryNum = 0;
                        // A non-2xx response is closed and retried up to twice, so one request is
                        // sent at most three times. An IOException from proceed is not caught and
                        // ends the loop.
                        while (!response.isSuccessful() && retryNum < 2) {
                            retryNum++;
                            response.close();
                            response = chain.proceed(request);
                        }
                        return response;
                    }
                })
                .build();
    }


    private static final class CommonParamInterceptor implements okhttp3.Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response;
            String requestUrl = chain.request().url().toString();
            // A prefix match on the full URL string decides the route, so a URL counts as an
            // update-time call only if it begins with exactly that base text.
            if (!TextUtils.isEmpty(requestUrl) && requestUrl.startsWith(NetworkConstants.URLs.SERVRT_API_UPDATETIME_URL)) {
                response = composeServerRequest(chain);
            } else {
                Request.Builder newRequest = chain.request().newBuilder();
                // noCache makes OkHttp check with the server before using any cached copy of the
                // response.
                newRequest.cacheControl(new CacheControl.Builder().noCache().build());
                response = chain.proceed(newRequest.build());
            }
            return response;
        }

        private Response composeServerRequest(Chain chain) throws IOException {
            Request request = chain.request();
            Response response;
            // Any method other than GET, including PUT or DELETE, goes through
            // generatePostRequest.
            if (request.method().equals("GET")) {
                Request newRequest = OkHttpUtils.generateGetRequest(request);
                // Logs the rebuilt URL, not the caller's original one.
                Logger.d(TAG, "Get Url: " + newRequest.url().toString());
                response = chain.proceed(newRequest);
            } else {
                Request newRequest = OkHttpUtils.generatePostRequest(request);
                Logger.d(TAG, "Post Url: " + newRequest.url().toString());
                response = chain.proceed(newRequest);
            }
            return response;
        }

        /**
         * Each entry is appended with addQueryParameter, which encodes it and adds rather than
         * replaces, so a name already in the query appears once more. With an empty map the
         * builder still receives the original URL.
         */
        private void injectParamsIntoUrl(Request request, Request.Builder requestBuilder, Map<String, String> paramsMap) {
            HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();
            if (paramsMap.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    httpUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            requestBuilder.url(httpUrlBuilder.build());
        }
    }


}
