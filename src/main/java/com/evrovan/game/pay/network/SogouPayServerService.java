/*
 * Declares a Retrofit service interface in which each method maps to one HTTP endpoint of the
 * payment backend. The endpoints cover order status, vouchers by amount, Scoin balance and
 * password, several payment channel requests, and a real-name check before payment. Retrofit
 * generates the implementation, and each method returns an unexecuted Call that the caller must
 * execute or enqueue. Most methods pass the same sessionKey, sgid and userId values, and every
 * response payload is left as Object except the real-name check.
 */
package com.evrovan.game.pay.network;

import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.user.bean.RealNameBean;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SogouPayServerService {

    /**
     * Sends all values as URL query parameters, so nothing goes in a request body. The untyped
     * Object payload leaves parsing of the status to the caller.
     */
    @GET("/api/v2/payment/orderStatus")
    Call<JsonDataBaseResponse<Object>> getPayStatus(@Query("orderId") String orderId, @Query("sessionKey") String sessionKey, @Query("sgid") String sgid, @Query("userId") long userId);

    /**
     * The Java parameter is payAmount, but it is sent under the query key "amount".
     */
    @GET("/api/v2/quan/conlist")
    Call<JsonDataBaseResponse<Object>> getVoucherAmount(@Query("amount") int payAmount, @Query("sessionKey") String sessionKey, @Query("sgid") String sgid, @Query("userId") long userId);

    /**
     * Sends only the three credential values, with no amount or order id.
     */
    @GET("/api/v2/payment/scoin/mygold")
    Call<JsonDataBaseResponse<Object>> getScoinMessage(@Query("sessionKey") String sessionKey, @Query("sgid") String sgid, @Query("userId") long userId);

    /**
     * 保存Scoin支付密码
     *
     * @param password     密码
     * @param sessionKey   Token
     * @param sgid         搜狗ID
     * @param userId       搜狗游戏ID
     * @return JsonDataBaseResponse<Object>
     */
    @FormUrlEncoded
    @POST("/api/v2/payment/scoin/setPassword")
    Call<JsonDataBaseResponse<Object>> setScoinPayPwd(@Field("password") String password, @Field("sessionKey") String sessionKey, @Field("sgid") String sgid, @Field("userId") long userId);

    /**
     * The caller builds the whole form, and each map key becomes a form field name. Retrofit
     * rejects a null key or value in a FieldMap, so every entry must be non-null.
     */
    @FormUrlEncoded
    @POST("/api/v2/payment/unionpay")
    Call<JsonDataBaseResponse<Object>> unionPay(@FieldMap HashMap<String, String> formMap);

    @FormUrlEncoded
    @POST("/api/v2/payment/weixin")
    Call<JsonDataBaseResponse<Object>> apiPay(@FieldMap HashMap<String, String> formMap);

    /**
     * Differs from the weixin endpoint above by its v2.2 path prefix, though it takes the same
     * kind of caller-built form.
     */
    @FormUrlEncoded
    @POST("/api/v2.2/payment/weixinWap")
    Call<JsonDataBaseResponse<Object>> wxH5Pay(@FieldMap HashMap<String, String> formMap);

    @FormUrlEncoded
    @POST("/api/v2/payment/alipay")
    Call<JsonDataBaseResponse<Object>> aliPay(@FieldMap HashMap<String, String> formMap);

    /**
     * Unlike the FieldMap channels, the form fields here are fixed by the signature. The amount
     * and sid fields are sent as decimal text of the ints.
     */
    @FormUrlEncoded
    @POST("/api/v2/payment/alipayScan")
    Call<JsonDataBaseResponse<Object>> aliQrCodePay(@Field("amount") int amount,
                                                    @Field("appData") String appData,
                                                    @Field("productName") String productName,
                                                    @Field("sessionKey") String sessionKey,
                                                    @Field("sgid") String sgid,
                                                    @Field("sid") int sid,
                                                    @Field("userId") long userId);

    /**
     * Has the same field set as aliQrCodePay and differs only in the endpoint path.
     */
    @FormUrlEncoded
    @POST("/api/v2/payment/weixinScan")
    Call<JsonDataBaseResponse<Object>> wxQrCodePay(@Field("amount") int amount,
                                                   @Field("appData") String appData,
                                                   @Field("productName") String productName,
                                                   @Field("sessionKey") String sessionKey,
                                                   @Field("sgid") String sgid,
                                                   @Field("sid") int sid,
                                                   @Field("userId") long userId);

    /**
     * Here amount is a String rather than an int, so the caller chooses its formatting. The Scoin
     * password travels as a form field.
     */
    @FormUrlEncoded
    @POST("/api/v2/payment/scoin")
    Call<JsonDataBaseResponse<Object>> scoinPay(@Field("amount") String amount,
                                                @Field("appData") String appData,
                                                @Field("password") String password,
                                                @Field("sessionKey") String sessionKey,
                                                @Field("sgid") String sgid,
                                                @Field("sid") int sid,
                                                @Field("userId") long userId);


    /**
     * 支付前判断实名认证
     *
     * @param sessionKey Token
     * @param sgid       搜狗ID
     * @param userId     搜狗游戏ID
     * @param amount     支付金额
     * @return JsonDataBaseResponse<RealNameBean>
     */
    @FormUrlEncoded
    @POST("/api/v2/payment/payBeforeCloudControl")
    Call<JsonDataBaseResponse<RealNameBean>> getUserCheck(@Field("sessionKey") String sessionKey, @Field("sgid") String sgid, @Field("userId") long userId, @Field("amount") int amount);
}
