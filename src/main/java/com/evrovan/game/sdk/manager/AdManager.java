/*
 * Keeps three ad payloads fetched by init (a start-up notice, a start-up ad and an exit ad) and
 * shows dialogs built from them. Each payload is stored only when its request answers with code 0
 * and a non-null result, so a failed refresh keeps the previous value. showStartDialog uses the
 * notice's pushType and a 24-hour timestamp to decide whether to show the notice first; dismissing
 * the notice always chains into the start-up ad. showExitDialog passes the exit ad to an
 * ExitDialog whose exit step clears state before calling back. If a show method runs before init's
 * callbacks arrive, it sees null fields: no start-up ad is shown and the exit dialog gets a null
 * ad.
 */
package com.evrovan.game.sdk.manager;

import android.content.Context;
import android.content.DialogInterface;

import com.evrovan.game.common.bean.AdBean;
import com.evrovan.game.common.callback.OnExitCallback;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.CommonServerClient;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.ResultWrapper;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.dialog.ExitDialog;
import com.evrovan.game.sdk.dialog.StartAdDialog;
import com.evrovan.game.sdk.dialog.StartNoticeDialog;
import com.evrovan.game.user.UserManager;

public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();
    private AdBean mStartUpAd;
    private AdBean mStartUpNotice;
    private AdBean mExitAd;

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialisation
     * creates exactly one instance lazily without explicit locking.
     */
    private static class AdManagerHolder {
        private final static AdManager INSTANCE = new AdManager();
    }

    public final static AdManager getInstance() {
        return AdManager.AdManagerHolder.INSTANCE;
    }

    public void showExitDialog(
            final Context context, final OnExitCallback onExitCallback) {
        // Overrides exit() in an anonymous subclass so the dialog's exit action runs this cleanup
        // and then the caller's callback.
        ExitDialog exitDialog = new ExitDialog(context,mExitAd) {
            @Override
            public void exit() {
                // With a null callback the whole exit block is skipped, including release and the
                // key removals, so the exit dialog then does nothing extra here.
                if (onExitCallback != null) {
                    Logger.d(TAG,"Application Exit!");
                    AdManager.this.release();
                    SPUtils.getInstance("threeAfter").remove("isfirst", true);
                    SPUtils.getInstance("threeAfter").remove("threeTime", true);
                    SPUtils.getInstance("threeAfter").remove("isTanKuang", false);
                    onExitCallback.onCompleted();
                }
            }
        };
        exitDialog.show();
    }

    /**
     * Clears the start-up ad so showStartAdDialog stays silent until init stores a new one, logs
     * the user out and resets the stored SMS countdown end time to 0 and the stored code to empty.
     */
    private void release() {
        mStartUpAd = null;

        UserManager.getInstance().logout(null);// 退出登录
        SPUtils.getInstance().put("PHONE_SMS_COUNT_DOWN", 0L);// 获取短信验证码按钮倒计时结束时间
        SPUtils.getInstance().put("PHONE_SMS", "");// 获取短信验证码
    }

    /**
     * pushType 0 shows the notice on every call, 1 shows it at most once per 24 hours, and any
     * other value skips it; every path ends in the start-up ad. Example for type 1: stored time
     * 1,000,000 and now 50,000,000 give 1,000,000 + 86,400,000 = 87,400,000, which is not below
     * now, so only the ad is shown.
     */
    public void showStartDialog(final Context context) {
        if(mStartUpNotice!=null){
            if(mStartUpNotice.pushType==0){
                showNoticeDialog(context);
            }else if(mStartUpNotice.pushType==1){
                Long old_time = SPUtils.getInstance().getLong("notice_old_time");
                long duration = 24*60*60*1000;
                long now_time = System.currentTimeMillis();
                if(old_time+duration<now_time){
                    // The time is saved before the dialog opens, so another call within 24 hours
                    // takes the ad-only branch.
                    SPUtils.getInstance().put("notice_old_time", now_time);
                    showNoticeDialog(context);
                }else {
                    showStartAdDialog(context);
                }
            }else{
                showStartAdDialog(context);
            }
        }else {
            showStartAdDialog(context);
        }
    }
    /**
     * Sends its own "ads_show_count" event, so the notice-then-ad path reports twice: once here
     * and once in showStartAdDialog.
     */
    public void showNoticeDialog(final Context context){
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "q5", "ads_show_count");
        StartNoticeDialog dialog = new StartNoticeDialog(context,mStartUpNotice);
        // Chaining through the dismiss listener keeps the ad from appearing on top of the notice;
        // the ad opens only after the notice closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showStartAdDialog(context);
            }
        });
        dialog.show();
    }
    public void showStartAdDialog(final Context context){
        // With no stored ad, neither the dialog nor the show-count event is produced.
        if (mStartUpAd != null ) {
            // 只统计真正弹出的广告
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "q5", "ads_show_count");
            StartAdDialog dialog = new StartAdDialog(context, mStartUpAd);
            dialog.show();
        }
    }


    private boolean shouldShow(AdBean ad) {
        return true;
    }
    /**
     * Enqueues three independent requests whose callbacks may finish in any order; each one writes
     * only its own field. userId is passed only to the start-up ad request.
     */
    public void init(long userId) {
        CommonServerClient.getCommonServerService().getStartUpNotice().enqueue(
                new SdkCallback<JsonDataBaseResponse<ResultWrapper<AdBean>>>() {
                    @Override
                    public void onResponse(
                            JsonDataBaseResponse<ResultWrapper<AdBean>> responseObj) {
                        if (responseObj != null && responseObj.getCode() == 0) {
                            if (responseObj.getData() != null
                                    && responseObj.getData().getResult() != null) {
                                Logger.d(TAG, "getStartUpNotice Success");
                                mStartUpNotice = responseObj.getData().getResult();
                            } else {
                                Logger.d(TAG, "getStartUpNotice adNotice null");
                            }
                        } else {
                            Logger.d(TAG, " getStartUpNotice server error");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Logger.d(TAG, "getStartUpNotice onFailure");
                    }
                });

        // 获取开屏广告
        CommonServerClient.getCommonServerService().getStartUpAd(userId).enqueue(
                new SdkCallback<JsonDataBaseResponse<ResultWrapper<AdBean>>>() {
                    @Override
                    public void onResponse(
                            JsonDataBaseResponse<ResultWrapper<AdBean>> responseObj) {
                        if (responseObj != null && responseObj.getCode() == 0) {
                            if (responseObj.getData() != null
                                    && responseObj.getData().getResult() != null) {
                                Logger.d(TAG, "getStartUpAd Success");
                                mStartUpAd = responseObj.getData().getResult();
                            } else {
                                Logger.d(TAG, "getStartUpAd adNotice null");
                            }
                        } else {
                            Logger.d(TAG, " getStartUpAd server error");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Logger.d(TAG, "getStartUpAd onFailure");
                    }
                });
        // 获取退出广告
        CommonServerClient.getCommonServerService().getExitAd().enqueue(
                new SdkCallback<JsonDataBaseResponse<ResultWrapper<AdBean>>>() {
                    @Override
                    public void onResponse(
                            JsonDataBaseResponse<ResultWrapper<AdBean>> responseObj) {
                        if (responseObj != null && responseObj.getCode() == 0) {
                            if (responseObj.getData() != null
                                    && responseObj.getData().getResult() != null) {
                                Logger.d(TAG, "getExitAd Success");
                                mExitAd = responseObj.getData().getResult();
                            } else {
                                Logger.d(TAG, "getExitAd adNotice null");
                                // Only exit-ad failures are recorded, all under the same
                                // "ads_error_event" key, so each one overwrites the last.
                                SPUtils.getInstance().put("ads_error_event", "getExitAd adNotice null");
                            }
                        } else {
                            Logger.d(TAG, " getExitAd server error");
                            SPUtils.getInstance().put("ads_error_event", "getExitAd server error");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Logger.d(TAG, "getExitAd onFailure");
                        SPUtils.getInstance().put("ads_error_event", t.getMessage());
                    }
                });
    }

}
