/*
 * Singleton entry point that a game calls to set up the SDK, log users in and out, take payments,
 * exit, and run the floating menu with its timers. init must come first: it stores the application
 * context and builds the image loader. login stores the activity context, then either initializes
 * and logs in through OtherSdkProxy, or runs its own one-time chain: permission request, device
 * registration, config fetch, a check that the game is still open, and an update check, before
 * UserManager login. createFloatMenu starts two timers: one asks the server about the real-name
 * state, the other ticks every second. stopTimer cancels both.
 */
package com.evrovan.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.CpConfig;
import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.callback.InitCallback;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.OnExitCallback;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.exception.InvalidParameterException;
import com.evrovan.game.common.manager.DeviceManager;
import com.evrovan.game.common.manager.InitConfigManager;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.ActivityUtil;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.NetUtil;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.othersdk.OtherSdkProxy;
import com.evrovan.game.pay.manager.SogouPayManager;
import com.evrovan.game.pay.network.SogouPayServerClient;
import com.evrovan.game.sdk.core.FloatMenu;
import com.evrovan.game.sdk.core.FloatMenuManager;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.manager.AdManager;
import com.evrovan.game.sdk.manager.UpdateAndSubscribeDownloadManager;
import com.evrovan.game.sdk.rxpermission.RxPermissions;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.bean.RealNameBean;
import com.evrovan.game.user.listener.RealNameCallback;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.realname.RealNameActivity;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SogouGamePlatform {
    private static final String TAG = SogouGamePlatform.class.getSimpleName();

    /**
     * Becomes true only when the internal init chain succeeds, so later logins skip that chain; a
     * failure leaves it false and the next login retries. Volatile so a write from a callback
     * thread is seen by later calls.
     */
    private volatile boolean mIsInitFinished;

    /**
     * Activity context from the most recent login; requestRxPermissions, checkGameClose and the
     * handler read it, so login must run before them.
     */
    private Context context;
    /**
     * Set by init from the CpConfig; stays null until init runs, and initImageLoader and initSdk
     * depend on it.
     */
    private Context mApplicationContext;
    /**
     * Set in login, or lazily in exit when exit is reached first.
     */
    private OtherSdkProxy mProxy;
    private RxPermissions rxPermissions;
    /**
     * Per-second tick timer; each createFloatMenu replaces it and stopTimer cancels and clears it.
     */
    public Timer palyTimer;
    /**
     * Real-name check timer, replaced by startRealNameTimer and cleared by stopTimer.
     */
    public Timer lxtimer;


    private SogouGamePlatform() {
        mIsInitFinished = false;
    }

    private SogouGamePlatform(Builder builder) {

    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class SogouGamePlatformHolder {
        private static final SogouGamePlatform mInstance = new SogouGamePlatform();
    }

    public static SogouGamePlatform getInstance() {
        return SogouGamePlatformHolder.mInstance;
    }


    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * SDK初始化
     */
    public void init(CpConfig config) {
        // Stored before initImageLoader, which reads it through getApplicationContext.
        mApplicationContext = config.getContext();
        initImageLoader();
        CommonModule.getInstance().init(mApplicationContext, config);
        // The ad manager gets the id of a user still stored from an earlier session; this must
        // come before release() below logs that user out.
        if (UserManager.getInstance().getUserInfo()!=null){
            AdManager.getInstance().init(UserManager.getInstance().getUserInfo().getUserId());
        }

        //清除之前的登录状态
        release();
        //清除掉正在下载的任务
        DownloadManager.getInstance().stopLoadingTask();
    }

    private void release() {
        // Logs out with no listener, so nothing is told the result.
        UserManager.getInstance().logout(null);
    }

    /**
     * 用户登录
     */
    public void login(final Context activityContext, final LoginListener loginListener) {
        // Without network the caller's listener is never called; only a stat event and a toast are
        // produced.
        if (!NetUtil.hasNet()) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "initsdk", "init_net_error");
            ToastUtil.showShortMessage("请检查网络环境");
            return;
        }
        // Kept in a field because the init chain reads the activity from here rather than from its
        // arguments.
        this.context = activityContext;
        ActivityUtil.checkActivityContext(activityContext);

        mProxy = OtherSdkProxy.getInstance();
        // Proxy path: the proxy's own init runs each time, then loginInternal, which also routes
        // to the proxy.
        if (mProxy.isOtherSDK()) {
            mProxy.init(activityContext, new InitCallback() {

                @Override
                public void initSuccess() {
                    Logger.d(TAG, "other SDK init success!");
                    loginInternal(activityContext, loginListener);
                }

                @Override
                public void initFail(int code, String msg) {
                    Logger.d(TAG, "other SDK init fail : code :" + code + "msg:" + msg);
                    if (loginListener != null) {
                        loginListener.loginFail(code, msg);
                    }
                }
            });
        } else {
            // Passes the application context, but the permission step reads the activity held in
            // context.
            initSdk(mApplicationContext, new InitCallback() {

                @Override
                public void initSuccess() {
                    Logger.d(TAG, "SDK init success ！");
                    // Wraps the caller's listener so a null listener is tolerated in both
                    // outcomes.
                    loginInternal(activityContext, new LoginListener() {

                        @Override
                        public void loginSuccess(int code, UserInfo userInfo) {
                            if (loginListener != null) {
                                loginListener.loginSuccess(code, userInfo);
                            }
                        }

                        @Override
                        public void loginFail(int code, String msg) {
                            if (loginListener != null) {
                                loginListener.loginFail(code, msg);
                            }
                        }
                    });
                }

                @Override
                public void initFail(int code, String msg) {

                    Logger.d(TAG, "SDK init fail: code:" + code + " msg:" + msg);
                    if (loginListener != null) {
                        loginListener.loginFail(code, msg);
                    }
                }
            });
        }
    }

    private TimerTask task;

    /**
     * 定时查询用户实名认证状态，间隔单位为分钟
     */
    private void startRealNameTimer(int time, Context activity) {
        // Converts minutes to milliseconds, e.g. 5 gives 300000 ms. The first check runs one full
        // interval after scheduling and then repeats at the same interval. Each call cancels and
        // replaces lxtimer, so only one check timer runs.
        int periodMillis = time * 60 * 1000;

        if (lxtimer != null) {
            lxtimer.cancel();
        }
        lxtimer = new Timer();
        // TimerTask runs on the Timer's own background thread, so getRealName and its request
        // start off the main thread.
        TimerTask realNameTask = new TimerTask() {
            @Override
            public void run() {
                getRealName(activity);
            }
        };
        lxtimer.schedule(realNameTask, periodMillis, periodMillis);
    }


    private void getRealName(final Context activity) {
        // A check that fires after logout has no user to ask about.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        //查询偏好设置中记录的游戏时长并换算
        Long time = SPUtils.getInstance().getLong(String.valueOf(userInfo.getUserId()));
        // Integer division drops the remainder: a stored 150 becomes 2.
        long min = time / 60L;
        UserServerServiceClient.getUserService().getUserGameTime(userInfo.getSessionKey(), userInfo.getSgid(), String.valueOf(userInfo.getUserId()), userInfo.getUserId(), min).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {

            @Override
            public void onResponse(JsonDataBaseResponse<Object> responseObj) {

                // Only a non-null response with data and code 0 is acted on; anything else, and a
                // network failure, is ignored until the next tick asks again.
                if (responseObj != null) {
                    if (responseObj.getData() != null) {
                        if (responseObj.getCode() == 0) {

                            // The data arrives typed as Object, so it is written back to JSON and
                            // parsed again into RealNameBean.
                            String json = new GsonBuilder().create().toJson(responseObj.getData());
                            RealNameBean realNameBean = new GsonBuilder().create().fromJson(json, RealNameBean.class);
                            // Type 0 means no action; any other type opens the real-name screen
                            // with that bean.
                            if (realNameBean.getType() != 0) {
                                // Started with the application context, and both outcomes are
                                // ignored here.
                                RealNameActivity.realName(activity.getApplicationContext(), new RealNameCallback() {
                                    @Override
                                    public void realNameSuccess() {
                                    }

                                    @Override
                                    public void realNameFail(int code, String msg) {
                                    }
                                }, realNameBean);
                            }
                        }

                    }
                }

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Written by payAmount with the user current at that call.
     */
    private UserInfo mUserInfo;

    /**
     * In the proxy case ctx is cast to Activity, so a non-Activity context throws
     * ClassCastException.
     */
    private void loginInternal(Context ctx, LoginListener loginListener) {
        Logger.d(TAG, "loginInternal,loginListener is " + ((loginListener == null) ? "" : "not") + " null");
        if (OtherSdkProxy.getInstance().isOtherSDK()) {
            OtherSdkProxy.getInstance().login((Activity) ctx, loginListener);
        } else {
            // Sends a stat event before the UserManager login starts.
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "gnx", "gnx_zddl");
            UserManager.getInstance().login(ctx, loginListener);
        }
    }

    /**
     * 用户注销
     *
     * @param ctx
     */
    public boolean logout(Context ctx) {
        // Always returns true and ignores ctx; timers started by createFloatMenu keep running
        // until stopTimer.
        UserManager.getInstance().logout(null);
        return true;
    }

    /**
     * 是否登录
     *
     * @return
     */
    public boolean isLogin() {
        // With the proxy this returns true whatever the session state.
        if (OtherSdkProxy.getInstance().isOtherSDK()) {
            return true;
        } else {
            return UserManager.getInstance().isLoggedIn();
        }
    }

    /**
     * 用户切换，跳转切换用户界面
     *
     * @param context
     * @param switchUserListener
     */
    public void switchUser(Context context, SwitchUserListener switchUserListener) {
        Logger.d(TAG, "normalSwitchUser !");
        if (OtherSdkProxy.getInstance().isOtherSDK()) {
            OtherSdkProxy.getInstance().switchUser(context, switchUserListener);
        } else {
            // Stat event, then UserManager shows its switch-user flow.
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "gnx", "gnx_qhzh");
            UserManager.getInstance().switchUser(context, switchUserListener);
        }
    }

    /**
     * 支付，配置中的支付开关为"1"时才可用
     */

    public void pay(final Context context, final String product_name, final int amount, final String app_data, final boolean appmodes, final PayCallback payCallbackListener) {
        InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
            @Override
            public void onGetSuccess(SDKInitConfig config) {
                // Payment proceeds only when paymentSwitch is exactly "1". Any other value shows a
                // toast, and the pay callback is not called. If fetching the config fails, the pay
                // fails with -3.
                if (config.paymentSwitch.equals("1")) {
                    SogouPayManager.getInstance().pay(context, product_name, amount, app_data, appmodes, payCallbackListener);
                } else {
                    ToastUtil.showLongMessage("支付异常~");
                }
            }

            @Override
            public void onGetFail(SDKInitConfig lastConfig) {
                // The listener is called here without a null check, so pay needs a non-null
                // callback.
                payCallbackListener.payFail(-3, "网络错误");
            }
        }, true);
    }


    /**
     * 支付金额校验结果回调
     */

    public interface SDKgetUserCheck {
        void onGetSuccess(int type, RealNameBean realNameBean);

        void onGetFail(String e);
    }

    /**
     * Needs a logged-in user, since the session key, sgid and id are read from it. userCheck is
     * called only for code 0 or a network failure; a non-zero code produces no callback.
     */
    public void payAmount(int amount, final SDKgetUserCheck userCheck) {
        mUserInfo = UserManager.getInstance().getUserInfo();
        SogouPayServerClient.getGameServerService().getUserCheck(mUserInfo.getSessionKey(), mUserInfo.getSgid(), mUserInfo.getUserId(), amount).enqueue(new SdkCallback<JsonDataBaseResponse<RealNameBean>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<RealNameBean> responseObj) {
                if (null != responseObj && responseObj.getCode() == 0) {
                    userCheck.onGetSuccess(responseObj.getData().getType(), responseObj.getData());
                }
            }


            @Override
            public void onFailure(Throwable t) {
                userCheck.onGetFail("网络错误");
            }
        });
    }


    /**
     * 海外sdk购买金币接口
     *
     * @param amount
     * @param app_data
     * @param payCallbackListener
     */
    public void otherPay(Context context, String currency, float rate, String product_name, int amount, String app_data, boolean appmodes, PayCallback payCallbackListener) {
        // Goes straight to the pay manager, with no config gate of the kind pay applies.
        SogouPayManager.getInstance().otherPay(context, currency, rate, product_name, amount, app_data, appmodes, payCallbackListener);
    }

    /**
     * 退出游戏
     *
     * @param context
     * @param onExitCallback
     */
    public void exit(Context context, OnExitCallback onExitCallback) {
        // Covers exit called before any login has set the proxy.
        if (mProxy == null) {
            mProxy = OtherSdkProxy.getInstance();
        }
        if (mProxy.isOtherSDK()) {
            // The proxy path reports completion right after onExit; otherwise the exit dialog
            // receives the callback.
            mProxy.onExit();
            if (onExitCallback != null) {
                onExitCallback.onCompleted();
            }
        } else {
            AdManager.getInstance().showExitDialog(context, onExitCallback);
        }

    }

    /**
     * 创建悬浮球
     *
     * @param context
     * @param switchUserListener
     */
    public FloatMenu createFloatMenu(final Context context, SwitchUserListener switchUserListener, boolean isFullscreen) {
        // Each call fetches the config and restarts both timers, so creating a second menu
        // replaces the first one's timers.
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "gnx", "xfcd_init");
        /**
         * 创建计时器并记录下用户在线游戏时长
         */
        InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
            @Override
            public void onGetSuccess(SDKInitConfig config) {
                // The interval in minutes is clamped to at least 5: 0, 3 or a negative value give
                // 5, while 12 gives 12.
                if(config.interval ==0){
                    startRealNameTimer(5,context);
                }else {
                    if (config.interval <= 5) {
                        startRealNameTimer(5, context);
                    } else {
                        startRealNameTimer(config.interval, context);
                    }
                }

            }

            @Override
            public void onGetFail(SDKInitConfig lastConfig) {
                // On failure no new check timer starts, and a timer from an earlier call keeps
                // running.
                ToastUtil.showLongMessage("网络异常");
            }
        }, true);


        // Ticks immediately and then every 1000 ms. Each tick posts what=1 with the user id as a
        // string for the handler to log; a tick with no user logged in posts nothing. A new menu
        // cancels the previous menu's timer.
        if (palyTimer != null) {
            palyTimer.cancel();
        }
        palyTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo == null) {
                    return;
                }
                message.obj = String.valueOf(userInfo.getUserId());
                handler.sendMessage(message);
            }
        };
        palyTimer.schedule(task, 0, 1000);
        // A new FloatMenuManager is returned on every call; this class keeps no reference to it.
        return new FloatMenuManager(context, switchUserListener, isFullscreen);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance; that thread must have one, such as the main thread. handleMessage
     * runs there, not on the timer thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Reads the stored time with the activity context saved by login.
                    long timelong = SPUtils.getTimelong(context, (String) msg.obj);
                    Log.i("shichang0000", timelong + "userId:" + msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Cancels both timers and clears them so a later createFloatMenu starts fresh; removing
     * handler messages drops ticks already queued.
     */
    public void stopTimer() {
        if (lxtimer != null) {
            lxtimer.cancel();
            lxtimer = null;
        }
        if (palyTimer != null) {
            palyTimer.cancel();
            palyTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
    }


    private String phoneStatePermission = Manifest.permission.READ_PHONE_STATE;

    private void initSdk(final Context context, final InitCallback callback) {
        // Fast path after one success: the callback fires at once and no permissions or config are
        // requested again.
        if (mIsInitFinished) {
            if (null != callback) {
                callback.initSuccess();
            }
            return;
        }
        initSdkInternal(context, new InitCallback() {

            @Override
            public void initSuccess() {
                // Set before the caller is notified, so a login started from that callback already
                // takes the fast path.
                mIsInitFinished = true;
                if (null != callback) {
                    callback.initSuccess();
                }
            }

            @Override
            public void initFail(int code, String msg) {
                if (null != callback) {
                    callback.initFail(code, msg);
                }
            }
        });
    }

    private void initSdkInternal(final Context context, final InitCallback callback) {
        // The proxy's init takes the callback directly; otherwise the chain starts at the
        // permission request.
        if (OtherSdkProxy.getInstance().isOtherSDK()) {
            OtherSdkProxy.getInstance().init(context, callback);
        } else {
            requestRxPermissions(phoneStatePermission, callback);
        }
    }

    /**
     * 拉取配置参数
     *
     * @param callback
     */

    private void initConfig(final InitCallback callback) {
        // Without network a toast is shown and init fails with -1, which ends the login chain.
        if (!NetUtil.hasNet()) {
            ToastUtil.showShortMessage("请检查网络环境");
            callback.initFail(-1, "请检查网络环境");
        } else {
            // Success and failure both continue: a failed fetch goes on with the last stored
            // config instead of stopping init.
            InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
                @Override
                public void onGetSuccess(SDKInitConfig config) {
                    checkGameClose(config, callback);
                }

                @Override
                public void onGetFail(SDKInitConfig lastConfig) {
                    checkGameClose(lastConfig, callback);
                }
            }, false);
        }

    }

    private void checkGameClose(SDKInitConfig config, final InitCallback callback) {
        // A closed game fails init with code 1, which login passes to the caller's loginFail.
        if (config.gameClose) {
            //游戏停服了
            ToastUtil.showLongMessage("此款游戏已经停服!");
            if (callback != null) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "initsdk", "init_stop_server");
                callback.initFail(1, "此款游戏已经停服!");
            }
        } else {
            // Otherwise the callback passes to checkUpdate along with the activity saved by login.
            UpdateAndSubscribeDownloadManager.getInstance().checkUpdate(context, callback);
        }
    }

    /**
     * 申请权限 包括sd卡读写  和 手机读取权限
     */
    private void requestRxPermissions(final String permission, final InitCallback callback) {
        // Runs synchronously inside login on the non-proxy path, so a non-Activity context makes
        // login throw InvalidParameterException.
        if (!(context instanceof Activity)) {
            throw new InvalidParameterException("Context must be activity");
        }
        // A new RxPermissions is created for the current activity each time the chain runs.
        rxPermissions = new RxPermissions((Activity) context);

        getWritePhonePer(callback);

    }

    public void getWritePhonePer(final InitCallback callback) {

        // RxPermissions emits one boolean, true only when all three permissions are granted.
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                Log.i("是否打开权限", "" + aBoolean);
                if (aBoolean) {
                    // Records that permission was granted, as a string flag.
                    SPUtils.getInstance().put("idRequest", "true");
                    // When granted, a device id is registered only if none is stored yet and the
                    // CommonUtil cloud check is false; otherwise the config fetch runs directly.
                    if (TextUtils.isEmpty(DeviceManager.getInstance().getSeq()) && !CommonUtil.isInHaimaCloud()) {
                        DeviceManager.getInstance().registerDeviceId(new InitCallback() {
                            @Override
                            public void initSuccess() {
                                // The number_of_activities event is sent once: the stored flag
                                // blocks later sends.
                                if (!CommonUtil.isInHaimaCloud() && !SPUtils.getInstance().getBoolean("number_of_activities")) {
                                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "q6", "number_of_activities");
                                    SPUtils.getInstance().put("number_of_activities", true);
                                }
                                PVManager.getInstance().sendPbRequest("", "initsdk", "init_regsiter_device_succ");
                                initConfig(callback);
                            }

                            @Override
                            public void initFail(int code, String msg) {
                                PVManager.getInstance().sendPbRequest("", "initsdk", "init_register_device_fail");
                                // Registration failure ends init with the code and message passed
                                // through.
                                callback.initFail(code, msg);
                            }
                        });
                    } else {
                        if (!CommonUtil.isInHaimaCloud() && !SPUtils.getInstance().getBoolean("number_of_activities")) {
                            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "q6", "number_of_activities");
                            SPUtils.getInstance().put("number_of_activities", true);
                        }
                        initConfig(callback);
                    }
                } else {
                    // When denied, the device id is registered even if one is already stored,
                    // unless the cloud check is true; this branch sends no number_of_activities
                    // event.
                    if (!CommonUtil.isInHaimaCloud()) {

                        DeviceManager.getInstance().registerDeviceId(new InitCallback() {
                            @Override
                            public void initSuccess() {
                                PVManager.getInstance().sendPbRequest("", "initsdk", "init_regsiter_device_succ");
                                initConfig(callback);
                            }

                            @Override
                            public void initFail(int code, String msg) {
                                PVManager.getInstance().sendPbRequest("", "initsdk", "init_register_device_fail");
                                callback.initFail(code, msg);
                            }
                        });
                    } else {
                        initConfig(callback);
                    }
                }

            }
        });

    }

    /**
     * Must run after mApplicationContext is set, because both the cache directory and the
     * downloader come from it. Images are decoded to at most 480x800, loaded on 3 threads below
     * normal priority in FIFO order, and cached in memory and in the app's cache directory with
     * hash-code file names.
     */
    void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Use Builder to build CpConfig
     */
    public static class Builder {
        private Context context;
        private int gid;
        private String appKey;
        private String appName;
        private boolean showLog;
        private int sdkOrientation=-1;
        private boolean devMode;

        public Builder developMode(boolean devMode) {
            this.devMode = devMode;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder gid(int gid) {
            this.gid = gid;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }
        public Builder sdkOrientation(int sdkOrientation) {
            this.sdkOrientation = sdkOrientation;
            return this;
        }
        public Builder showLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public CpConfig build() {
            // Arguments go in the CpConfig constructor's order: context, appKey, appName, gid,
            // sdkOrientation, devMode, showLog.
            return new CpConfig(context, appKey, appName, gid,sdkOrientation, devMode, showLog);
        }

    }
}
