package com.evrovan.game.user.network;

import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.ResultWrapper;
import com.evrovan.game.user.bean.RealNameBean;
import com.evrovan.game.user.bean.SurveyBean;
import com.evrovan.game.user.bean.ThirdLoginUrlBean;
import com.evrovan.game.user.bean.ThirdSgidBean;
import com.evrovan.game.user.bean.UserBriefInfoBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 用户相关api
 */
public interface UserServerService {

    /**
     * 获取用户信息
     */
    @Deprecated
    @GET("/api/v2/device/userInfo")
    Call<JsonDataBaseResponse<ResultWrapper<List<UserBriefInfoBean>>>> getUserInfo();

    /**
     * 刷新sessionKey
     */
    @FormUrlEncoded
    @POST("/api/v2/login/refreshSessionKey")
    Call<JsonDataBaseResponse<Object>> refreshSessionKey(@Field("refreshToken") String refreshToken,
                                                         @Field("sessionKey") String sessionKey,
                                                         @Field("sgid") String sgid,
                                                         @Field("userId") String userId);

    /**
     * 搜狗账号登录
     */
    @FormUrlEncoded
    @POST("/api/v2.2/login/passport")
    Call<JsonDataBaseResponse<Object>> login(@Field("username") String username,
                                             @Field("password") String password,
                                             @Field("captcha") String captcha,
                                             @Field("captchaId") String captchaId);

    /**
     * 手机号登录验证码请求
     */
    @FormUrlEncoded
    @POST("/api/v2.2/login/sms/captcha")
    Call<JsonDataBaseResponse<Object>> sendPhoneLoginSmsCaptcha(@Field("mobile") String mobile,
                                                                @Field("captcha") String captcha,
                                                                @Field("captchaToken") String captchaToken);
    /**
     * 手机号登录
     */
    @FormUrlEncoded
    @POST("/api/v2.2/login/sms")
    Call<JsonDataBaseResponse<Object>> PhoneSMSLogin(@Field("captcha") String captcha,
                                                     @Field("mobile") String mobile);

    /**
     * 用户名注册
     * @param captcha //图形验证码答案
     */
    @FormUrlEncoded
    @POST("/api/v2/register/passport")
    Call<JsonDataBaseResponse<Object>> normalRegister(@Field("captcha") String captcha,
                                                      @Field("captchaId") String captchaId,
                                                      @Field("password") String password,
                                                      @Field("username") String username);

    /**
     * 用户名注册
     * @param captcha //图形验证码答案
     */
    @FormUrlEncoded
    @POST("/api/v2/register/passport")
    Call<JsonDataBaseResponse<Object>> singleNormalRegister(@Field("bindUid") int bindUid,
                                                            @Field("captcha") String captcha,
                                                            @Field("captchaId") String captchaId,
                                                            @Field("password") String password,
                                                            @Field("username") String username);

    /**
     * 验证用户名
     */
    @GET("/api/v2/register/checkuname")
    Call<JsonDataBaseResponse<Object>> checkUserName(@Query("username") String username);

    /**
     * 受理一键登录注册请求
     */
    @FormUrlEncoded
    @POST("/api/v2/register/checkresult")
    Call<JsonDataBaseResponse<Object>> oneClickLoginRegister(@Field("content") String content);

    /**
     * 单机游转网游页面绑定接口
     */
    @FormUrlEncoded
    @POST("/api/dj/v1/device/djUidBindEmailBefore")
    Call<JsonDataBaseResponse<RealNameBean>> trunKmigrate(@Field("gid")int gid,
                                                          @Field("deviceId")String deviceId,
                                                          @Field("source")String source,
                                                          @Field("uid")int uid);

    /**
     * 游戏登陆记录上报
     */
    @FormUrlEncoded
    @POST("/api/v2/login/record")
    Call<JsonDataBaseResponse<Object>> loginRecord(@Field("sid") int sid,
                                                   @Field("userId") long userId);

    /**
     * 获取第三方登录的sgid
     */
    @GET
    Call<JsonDataBaseResponse<ThirdSgidBean>> getThirdLoginSgid(@Url String url);

    /**
     * 获取第三方登录地址
     * @return ThirdLoginUrlBean
     */
    @GET("/api/v2/login/3rd/v2")
    Call<JsonDataBaseResponse<ThirdLoginUrlBean>> getThirdLoginUrl(@Query("3rd") String thirdType);

    /**
     * 第三方登录确认
     */
    @FormUrlEncoded
    @POST("/api/v2/login/3rd/login")
    Call<JsonDataBaseResponse<Object>> thirdLoginApprove(@Field("sgid") String sgid);


    /**
     * 获取防沉迷游戏时间
     */
    @FormUrlEncoded
    @POST("/api/v2/payment/cloudControl")
    Call<JsonDataBaseResponse<Object>> getUserGameTime(@Field("sessionKey") String sessionKey,
                                                       @Field("sgid") String sgid,
                                                       @Field("userId") String userId,
                                                       @Field("uid") long uid,
                                                       @Field("timeLength") long timeLength);



    /**
     *  获取用户实名与手机绑定状态
     */
    @GET("/api/v2/user/survey")
    Call<JsonDataBaseResponse<SurveyBean>> getUserSurvey(@Query("sessionKey") String sessionKey,
                                                         @Query("sgid") String sgid,
                                                         @Query("userId") Long userId);

    /**
     *  绑定手机账号注册
     */
    @FormUrlEncoded
    @POST("/api/v2/register/phone")
    Call<JsonDataBaseResponse<Object>> bindPhone(@Field("captcha") String captcha,
                                                 @Field("mobile") String mobile,
                                                 @Field("sessionKey") String sessionKey,
                                                 @Field("sgid") String sgid,
                                                 @Field("userId") long userId);

    /**
     *  绑定手机号请求
     */
    @FormUrlEncoded
    @POST("/api/v2/register/sendCaptcha")
    Call<JsonDataBaseResponse<Object>> sendBindPhoneSMS(@Field("mobile") String mobile,
                                                        @Field("sessionKey") String sessionKey,
                                                        @Field("sgid") String sgid,
                                                        @Field("userId") long userId);

    /** 补充实名信息
     */
    @FormUrlEncoded
    @POST("/api/v2/user/authInfo")
    Call<JsonDataBaseResponse<Object>> realName(@Field("certNum") String certNum,
                                                @Field("certType") int certType,
                                                @Field("mobile") String mobile,
                                                @Field("realName") String realName,
                                                @Field("sessionKey") String sessionKey,
                                                @Field("sgid") String sgid,
                                                @Field("userId") long userId);


}
