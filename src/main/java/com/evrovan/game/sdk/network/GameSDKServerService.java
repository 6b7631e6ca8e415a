package com.evrovan.game.sdk.network;

import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.sdk.bean.UpdateTimeBean;
import com.evrovan.game.sdk.bean.VersionBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * SDK相关api
 */
public interface GameSDKServerService {

    /**
     * 新游更新时间
     */
    @GET("/api/v2/sdk/updateTime")
    Call<JsonDataBaseResponse<UpdateTimeBean>> getUpdateTime();

    /**
     * 检查SDK版本更新
     */
    @GET("/api/v2/sdk/checkUpdate")
    Call<JsonDataBaseResponse<VersionBean>> checkUpdate(@Query("versionCode") int versionCode);
}
