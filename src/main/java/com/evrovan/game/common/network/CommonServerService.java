/*
 * Retrofit description of the common endpoints. Every reply is a JsonDataBaseResponse, and the ad
 * calls wrap their AdBean in ResultWrapper's result field.
 */
package com.evrovan.game.common.network;

import com.evrovan.game.common.bean.AdBean;
import com.evrovan.game.common.bean.SDKInitConfig;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 公共api: 公告和广告, 统计上报, 设备注册, SDK配置
 */
public interface CommonServerService {

    /**
     * The leading slash resolves each path from the host root, so any path in the base URL is
     * dropped.
     */
    @GET("/api/v2/ad/startUpNotice")
    Call<JsonDataBaseResponse<ResultWrapper<AdBean>>> getStartUpNotice();

    @GET("/api/v2/ad/startUpAd")
    Call<JsonDataBaseResponse<ResultWrapper<AdBean>>> getStartUpAd(@Query("userId") long userId);

    @GET("/api/v2/ad/exitAd")
    Call<JsonDataBaseResponse<ResultWrapper<AdBean>>> getExitAd();

    /**
     * Each map entry is sent as a form field of the POST body.
     */
    @FormUrlEncoded
    @POST("/api/v2/pb/report")
    Call<JsonDataBaseResponse<Object>> sendPBTrancation(@FieldMap HashMap<String, String> params);

    /**
     * data: {"deviceId":"..","seq":".."}
     */
    @FormUrlEncoded
    @POST("/api/v2/device/register")
    Call<JsonDataBaseResponse<Map<String, String>>> registerDevice(@Field("udid") String udid);

    @GET("/api/v2/sdk/initConfig")
    Call<JsonDataBaseResponse<SDKInitConfig>> getSDKInitConfig();
}
