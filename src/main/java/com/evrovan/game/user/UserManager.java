/*
 * Tracks the signed-in account: a list of known users loaded from the local database, the current
 * user with its UserInfo, and a JSON copy of the current user in shared preferences so the login
 * survives restarts. login checks a remote config switch and then calls relogin, which may first
 * try a device-migration lookup. It then chooses between automatic login with stored credentials
 * (session renewal, then password login) and the login screens. Every success runs through
 * refreshLoginState, which reorders the list and saves it to preferences and the database, and
 * then through a real-name check before the caller's LoginListener hears the result. mCurrentUser
 * and mUserInfo are shared by all these callbacks, and getRealName reads the session key from
 * mUserInfo, so it must be set before the check runs.
 */
package com.evrovan.game.user;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.constants.ErrorConstants;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.manager.InitConfigManager;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.DeviceUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.ResourceUtil;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.sdk.R;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.sdk.manager.AdManager;
import com.evrovan.game.user.bean.RealNameBean;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.data.source.UserDbDataSource;
import com.evrovan.game.user.listener.LogoutCallback;
import com.evrovan.game.user.listener.RealNameCallback;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.ui.realname.RealNameActivity;
import com.evrovan.game.user.util.LoginHelper;
import com.evrovan.singlegame.sdk.bean.SingleGameDeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户管理类
 */
public class UserManager implements UserInterface {

    private final static String TAG = UserManager.class.getSimpleName();
    /**
     * Known users, refilled from UserDbDataSource when empty or when getUsers is called.
     * refreshLoginState keeps the most recently logged-in user at index 0. It is a synchronized
     * list because network callbacks and UI code both touch it.
     */
    private List<User> mUsers = Collections.synchronizedList(new ArrayList<User>());
    /**
     * Null until a login succeeds or restoreLoginState rebuilds it from preferences; logout sets
     * it back to null.
     */
    private User mCurrentUser;
    /**
     * Cached view of mCurrentUser, rebuilt whenever the current user changes and cleared together
     * with it.
     */
    private UserInfo mUserInfo;

    /**
     * Runs once, when the holder class is first initialized, so the first getInstance call
     * performs a database read.
     */
    private UserManager() {
        fetchOldUserFromLocalIfNecessory();
        //优先使用数据库数据
        mUsers.addAll(UserDbDataSource.getInstance().getUsers());
    }

    /**
     * Throws away the in-memory contents and reloads from the database on every call. It returns
     * the shared list itself, not a snapshot, so later logins change what callers hold.
     */
    public List<User> getUsers() {
        mUsers.clear();
        mUsers.addAll(UserDbDataSource.getInstance().getUsers());
        return mUsers;
    }

    private void fetchOldUserFromLocalIfNecessory() {
    }


    /**
     * Holder idiom: the JVM initializes UserManagerHolder, and so the single instance, exactly
     * once, on the first call.
     */
    public static UserInterface getInstance() {
        return UserManagerHolder.INSTANCE;
    }

    private static final class UserManagerHolder {
        private static final UserManager INSTANCE = new UserManager();

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Reports the uid together with GameSDKConfigs.sid and does not wait for the answer. The
     * outcome is only logged and never changes the login flow or the listener result.
     */
    private void loginRecord(long uid) {
        UserServerServiceClient.getUserService().loginRecord(GameSDKConfigs.sid, uid).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> responseObj) {
                Logger.e("loginRecord:", "succ");
            }

            @Override
            public void onFailure(Throwable t) {
                Logger.e("loginRecord:", "fail");
            }
        });
    }

    @Override
    public void login(final Context ctx, final LoginListener loginListener) {
        // The config is fetched before any login is attempted. If loginSwitch is not "1", only a
        // toast is shown and loginListener is never called, so callers must not wait for a result
        // in that case.
        InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
            @Override
            public void onGetSuccess(SDKInitConfig sdkInitConfig) {
                if (sdkInitConfig.loginSwitch.equals("1")) {
                    // refreshLogin is true here, which lets autoLogin try renewing the stored
                    // session before it falls back to a password login.
                    relogin(ctx, true, loginListener);

                } else {
                    ToastUtil.showLongMessage("登录异常~");
                }
            }

            @Override
            public void onGetFail(SDKInitConfig cachedSDKInitConfig) {
                if (loginListener != null) {
                    // A failed config fetch ends the login with code -1, and no login screen is
                    // shown.
                    loginListener.loginFail(-1, "网络异常");
                }
            }
        }, true);

    }

    @Override
    public void switchUser(final Context ctx, final SwitchUserListener switchUserListener) {
        // Without a current user (in memory or in preferences), the call only logs.
        // switchUserListener gets no callback at all.
        if (!isLoggedIn()) {
            Logger.e(TAG, "Can not call switchUser with no current user!");
            return;
        }
        // The wrapper is built with isSwitchUser true, so a failed switch is reported straight
        // back instead of reopening the login screen.
        LoginHelper.normalSwitchUser(ctx, userLoginWrap(ctx, true, new LoginListener() {
            @Override
            public void loginSuccess(int code, UserInfo userInfo) {
                // Clears three flags in the "threeAfter" preference file so that the new account
                // starts with them reset.
                SPUtils.getInstance("threeAfter").remove("isfirst", true);
                SPUtils.getInstance("threeAfter").remove("threeTime", true);
                SPUtils.getInstance("threeAfter").remove("isTanKuang", true);
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_sdqhzh_cg");
                UserSurveyManager.getInstance().setSurveyBean();
                if (switchUserListener != null) {
                    switchUserListener.switchSuccess(code, userInfo);
                }
            }

            @Override
            public void loginFail(int errorCode, String errorMsg) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_sdqhzh_sb");
                if (switchUserListener != null) {
                    switchUserListener.switchFail(errorCode, errorMsg);
                }
            }
        }));
    }

    /**
     * 是否已经登录
     *
     * @return true or false
     */
    @Override
    public boolean isLoggedIn() {
        // Not a pure check: when preferences hold a saved user, restoreLoginState also fills
        // mCurrentUser and mUserInfo as a side effect.
        return mCurrentUser != null || restoreLoginState() != null;
    }

    /**
     * 退出登录
     *
     * @param callback logout callback
     */
    @Override
    public void logout(LogoutCallback callback) {
        //是否已经登录
        if (isLoggedIn()) {
            // Stops the platform timer before the in-memory state is dropped.
            SogouGamePlatform.getInstance().stopTimer();
            mCurrentUser = null;
            mUserInfo = null;
            // An empty string counts as "no saved state" to restoreLoginState (TextUtils.isEmpty),
            // so the next isLoggedIn finds nothing to restore.
            SPUtils.getInstance().put("login_state_key", "", true);
            //再次确认是否退出成功
            if (isLoggedIn()) {
                logout(callback);
            } else {
                // Reached when neither memory nor preferences hold a user after the reset above.
                if (callback != null) {
                    callback.logoutSuccess();
                }
            }
        } else {
            if (callback != null) {
                callback.logoutFail();
            }
        }
    }

    /**
     * 强制退出，不发送服务器请求
     *
     * @param callback logout callback
     */
    @Override
    public void invalidUser(LogoutCallback callback) {
        // When isLoggedIn returns true, mCurrentUser is never null, because restoreLoginState
        // assigns it whenever it returns a user. That makes the setters below valid.
        if (isLoggedIn()) {
            // Clearing the password, refresh token and session key in the stored record means a
            // later autoLogin has nothing to renew or replay for this account.
            mCurrentUser.setPassword(null);
            mCurrentUser.setRefreshToken(null);
            mCurrentUser.setSessionKey(null);
            long rowIndex = UserDbDataSource.getInstance().updateUser(mCurrentUser);
            // A negative row index from updateUser is treated as a failed write: the logout is
            // skipped and the callback reports failure.
            if (rowIndex < 0) {
                if (callback != null) {
                    callback.logoutFail();
                }
                return;
            }
            logout(callback);
        } else if (callback != null) {
            callback.logoutFail();
        }
    }

    @Override
    public UserInfo getUserInfo() {
        // Uses the same test as isLoggedIn so that a user saved in preferences is restored first.
        // The UserInfo is built lazily once and then reused until the current user changes.
        if (mCurrentUser != null || restoreLoginState() != null) {
            if (mUserInfo == null) {
                mUserInfo = mCurrentUser.toUserInfo();
            }
            return mUserInfo;
        } else {
            return null;
        }
    }


    @Override
    public void relogin(final Context ctx, final boolean refreshLogin, final LoginListener loginListener) {
        // A device record on the SD card triggers a migration lookup before the normal login.
        // Without one, the flow goes straight to the auto-login or UI choice at the bottom.
        SingleGameDeviceInfo singleGameDeviceDataSDCard = DeviceUtil.getSingleGameDeviceInfoSDCard();
        if (singleGameDeviceDataSDCard != null) {
            // Integer.parseInt throws NumberFormatException for a uid that is not a decimal int,
            // before any request is sent.
            UserServerServiceClient.getUserService().trunKmigrate(GameSDKConfigs.GID, singleGameDeviceDataSDCard.getDeviceid(), GameSDKConfigs.SOURCE_ID, Integer.parseInt(singleGameDeviceDataSDCard.getUid())).enqueue(new SdkCallback<JsonDataBaseResponse<RealNameBean>>() {
                @Override
                public void onResponse(JsonDataBaseResponse<RealNameBean> responseObj) {
                    if (responseObj.getCode() == 0) {
                        // The data arrives untyped, so it is written back to JSON and parsed again
                        // to get a typed RealNameBean.
                        String json = new GsonBuilder().create().toJson(responseObj.getData());
                        RealNameBean realNameBean = new GsonBuilder().create().fromJson(json, RealNameBean.class);

                        RealNameActivity.realName(ctx, new RealNameCallback() {
                            @Override
                            public void realNameSuccess() {
                            }

                            @Override
                            public void realNameFail(int code, String msg) {
                                // The one-click login needs a SIM, the oneKeyLogin config flag,
                                // and no cloud environment. Otherwise the normal login activity is
                                // opened.
                                if (GameUtils.existSim() && checkOneClickLogin() && !CommonUtil.isInHaimaCloud()) {
                                    LoginHelper.oneClickLogin(ctx, new UserLoginListener() {
                                        @Override
                                        public void loginSuccess(int code, User user) {
                                            refreshLoginState(user);

                                            loginRecord(user.getUserId());
                                            AdManager.getInstance().init(user.getUserId());
                                            InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
                                                @Override
                                                public void onGetSuccess(SDKInitConfig sdkInitConfig) {
                                                    // The interval passed on is at least 10: for example
                                                    // 0 → 10, 5 → 10, 30 → 30. A failed config fetch
                                                    // also uses 10.
                                                    if (sdkInitConfig.interval == 0) {
                                                        checkRealName(10, loginListener, ctx);

                                                    } else if (sdkInitConfig.interval <= 10) {
                                                        checkRealName(10, loginListener, ctx);

                                                    } else {
                                                        checkRealName(sdkInitConfig.interval, loginListener, ctx);
                                                    }
                                                }

                                                @Override
                                                public void onGetFail(SDKInitConfig cachedSDKInitConfig) {
                                                    ToastUtil.showLongMessage("网络异常");
                                                    checkRealName(10, loginListener, ctx);
                                                }
                                            }, true);
                                        }

                                        @Override
                                        public void loginFail(int errorCode, String errorMsg) {
                                            if (loginListener != null) {
                                                loginListener.loginFail(errorCode, errorMsg);
                                            }
                                        }
                                    });
                                } else {
                                    SogouNormalLoginActivity.login((Activity) ctx, 1, new UserLoginListener() {
                                        @Override
                                        public void loginSuccess(int code, User user) {
                                            refreshLoginState(user);

                                            loginRecord(user.getUserId());
                                            AdManager.getInstance().init(user.getUserId());
                                            InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
                                                @Override
                                                public void onGetSuccess(SDKInitConfig sdkInitConfig) {
                                                    if (sdkInitConfig.interval == 0) {
                                                        checkRealName(10, loginListener, ctx);

                                                    } else if (sdkInitConfig.interval <= 10) {
                                                        checkRealName(10, loginListener, ctx);

                                                    } else {
                                                        checkRealName(sdkInitConfig.interval, loginListener, ctx);
                                                    }
                                                }

                                                @Override
                                                public void onGetFail(SDKInitConfig cachedSDKInitConfig) {
                                                    ToastUtil.showLongMessage("网络异常");
                                                    checkRealName(10, loginListener, ctx);
                                                }
                                            }, true);

                                        }

                                        @Override
                                        public void loginFail(int errorCode, String errorMsg) {
                                            if (loginListener != null) {
                                                loginListener.loginFail(errorCode, errorMsg);
                                            }
                                        }
                                    });
                                }
                            }
                        }, realNameBean);
                    } else {
                        // Reached on a non-zero code. It uses the same decision as when there is
                        // no device record: is_auto_login (default true) selects stored-credential
                        // login, otherwise the login screen.
                        boolean isAutoLogin = SPUtils.getInstance().getBoolean("is_auto_login", true);

                        // With isSwitchUser false, a failed login reopens the login screen instead
                        // of failing back to the caller.
                        UserLoginListener userLoginListener = userLoginWrap(ctx, false, loginListener);

                        if (isAutoLogin) {
                            checkUsersAndLogin(ctx, refreshLogin, userLoginListener);
                        } else {
                            loginWithUI(ctx, userLoginListener, "gnx_close_auth_login");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure of the migration lookup falls back to the ordinary login
                    // decision.
                    boolean isAutoLogin = SPUtils.getInstance().getBoolean("is_auto_login", true);

                    UserLoginListener userLoginListener = userLoginWrap(ctx, false, loginListener);

                    if (isAutoLogin) {
                        checkUsersAndLogin(ctx, refreshLogin, userLoginListener);
                    } else {
                        loginWithUI(ctx, userLoginListener, "gnx_close_auth_login");
                    }
                }
            });
        } else {
            // No device record on the SD card: the usual choice between auto-login and the login
            // screen.
            boolean isAutoLogin = SPUtils.getInstance().getBoolean("is_auto_login", true);

            UserLoginListener userLoginListener = userLoginWrap(ctx, false, loginListener);

            if (isAutoLogin) {
                checkUsersAndLogin(ctx, refreshLogin, userLoginListener);
            } else {
                loginWithUI(ctx, userLoginListener, "gnx_close_auth_login");
            }
        }
    }

    private void checkUsersAndLogin(Context ctx, boolean refreshLogin, UserLoginListener loginListener) {
        // Refills an empty list from the database before deciding anything.
        if (mUsers.isEmpty()) {
            List<User> users = UserDbDataSource.getInstance().getUsers();
            if (!users.isEmpty()) {
                mUsers.addAll(users);
            }
        }

        // Shared users from the SD card are read only when the list is still empty and
        // once_read_share_user is not set. Each one is added both to memory and to the database.
        if (mUsers.isEmpty() && !SPUtils.getInstance().getBoolean("once_read_share_user", false)) {
            //如果本地存储无用户信息，则从sdcard去取一次用户信息
            List<User> list = LoginHelper.getShareUserFromSdcard();
            if (list != null) {
                for (User user : list) {
                    mUsers.add(user);
                    UserDbDataSource.getInstance().addUser(user);
                }
            }
        } else {
            // lastLoginIsThird is reset only when local users already existed (or the flag was
            // set). Users just imported from the SD card keep whatever value it had.
            UserConstants.lastLoginIsThird = false;
        }

        // With no users, the login screen is the only option. Otherwise it is the screen again if
        // the last login was a third-party one, or autoLogin for the rest.
        if (mUsers.isEmpty()) {
            //无本地登录用户
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zdl_xyh");

            loginWithUI(ctx, loginListener, "module_gnx_zdl_xyh_uicg");
        } else {
            //有本地用户，则以本地用户信息自动登陆
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zdl_lyh");

            if (UserConstants.lastLoginIsThird) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zdl_lyh_framlayout_login");

                loginWithUI(ctx, loginListener, "gnx_old_user_last_usertype_third");
            } else {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zdl_lyh_authlogin");

                autoLogin(ctx, refreshLogin, loginListener);
            }
        }
    }

    private void loginWithUI(final Context ctx, final UserLoginListener loginListener, final String pvmodule) {
        // No user to prefill and error code 0.
        loginWithUI(ctx, null, 0, loginListener, pvmodule);
    }

    /**
     * 本地有用户信息时走普通登录界面，否则优先尝试一键登录
     */
    private void loginWithUI(final Context ctx, final User user, final int errorCode, final UserLoginListener loginListener, final String pvmodule) {
        Logger.d(TAG, "normalLogin");
        // Adds a pv event of pvmodule + "_uicg" or "_uisb" and then forwards the result.
        // loginListener is called without a null check, so callers must supply one.
        UserLoginListener mUserLoginListener = new UserLoginListener() {
            @Override
            public void loginSuccess(int code, User user) {

                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", pvmodule + "_uicg");
                loginListener.loginSuccess(code, user);
            }

            @Override
            public void loginFail(int errorCode, String errorMsg) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", pvmodule + "_uisb");
                loginListener.loginFail(errorCode, errorMsg);
            }
        };

        // The branch depends on mUsers, not on the user argument. A user name is prefilled only
        // for type 1 users that have a non-empty name.
        if (!mUsers.isEmpty()) {

            //普通账号则预填用户名
            if (user != null && !TextUtils.isEmpty(user.getUserName()) && user.getUserType() == 1) {

                LoginHelper.normalLogin(ctx, user.getUserName(), errorCode, mUserLoginListener);
            } else {
                LoginHelper.normalLogin(ctx, null, errorCode, mUserLoginListener);
            }
        } else {

            //海马云上不走一键登陆
            if (GameUtils.existSim() && checkOneClickLogin() && !CommonUtil.isInHaimaCloud()) {

                LoginHelper.oneClickLogin(ctx, mUserLoginListener);
            } else {
                LoginHelper.normalLogin(ctx, null, errorCode, mUserLoginListener);
            }
        }
    }

    private boolean checkOneClickLogin() {
        // A one-element array lets the anonymous callback write a value the method returns, since
        // captured locals must be effectively final. It starts as false.
        final boolean[] isOneClickLogin = new boolean[1];

        InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
            @Override
            public void onGetSuccess(SDKInitConfig sdkInitConfig) {

                // A null config counts as one-click login disabled, and a failed fetch falls back
                // to the cached config under the same rule.
                if (sdkInitConfig != null && sdkInitConfig.oneKeyLogin) {

                    isOneClickLogin[0] = true;
                } else {

                    isOneClickLogin[0] = false;
                }
            }

            @Override
            public void onGetFail(SDKInitConfig cachedSDKInitConfig) {

                if (cachedSDKInitConfig != null && cachedSDKInitConfig.oneKeyLogin) {

                    isOneClickLogin[0] = true;
                } else {

                    isOneClickLogin[0] = false;
                }
            }
        }, false);

        return isOneClickLogin[0];
    }

    private void autoLogin(final Context ctx, final boolean refreshLogin, final UserLoginListener loginListener) {
        Logger.d(TAG, "autoLogin!");
        // With an empty list nothing below runs and the listener is not called. checkUsersAndLogin
        // only calls this when the list is non-empty.
        User loginUser = null;

        if (!mUsers.isEmpty()) {
            //优先使用非快速登录的账号
            for (User user : mUsers) {
                loginUser = user;
                if (!user.isExpressUser()) {
                    break;
                }
            }

            if (loginUser == null) {
                // Only reached if the list holds a null entry.
                throw new IllegalArgumentException("User in mUsers is null,should not happen");
            }

            //快速登录账号直接走登录界面
            if (loginUser.isExpressUser()) {

                loginWithUI(ctx, loginListener, "gnx_old_user_usertype_express");
                return;
            }

            final User finalLoginUser = loginUser;
            // A success reports code 0. A failure opens the login UI chosen by the selected user's
            // type, carrying the server error code.
            final UserLoginListener reLoginListener = new UserLoginListener() {
                @Override
                public void loginSuccess(int code, User user) {

                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zdl_lyh_xysb_cxdlcg");

                    if (loginListener != null) {
                        loginListener.loginSuccess(0, user);
                    }
                }

                @Override
                public void loginFail(int errorCode, String errorMsg) {

                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zdl_lyh_xysb_cxdlsb");
                    autoReLoginWithUserInfo(ctx, finalLoginUser, errorCode, loginListener);
                }
            };
            //先判断账号能否续约
            if (loginUser.canRenewal() && refreshLogin) {
                ToastUtil.showShortMessage("登录中");

                Logger.d(TAG, "User " + loginUser.getUserName() + " can Renewal!");
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zdl_lyh_fhdltxy");

                // Sends the stored refresh token, session key, sgid and user id (as a string).
                UserServerServiceClient.getUserService().refreshSessionKey(loginUser.getRefreshToken(), loginUser.getSessionKey(), loginUser.getSgid(), String.valueOf(loginUser.getUserId())).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
                    @Override
                    public void onResponse(JsonDataBaseResponse<Object> responseObj) {
                        // A null response or a non-zero code falls back to a password login
                        // through reLoginListener, so a failure there still ends in the UI.
                        if (responseObj == null || responseObj.getCode() != 0) {
                            //续约失败,直接调用密码登录
                            Logger.d(TAG, "Renewal failed ,Error code:" + (responseObj != null ? responseObj.getCode() : -1));
                            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zdl_lyh_fhdltxy_sb");
                            LoginHelper.loginToServer(ctx, finalLoginUser.getUserName(), finalLoginUser.getPassword(), null, null, reLoginListener);
                            return;
                        }

                        if (responseObj.getData() != null) {
                            Logger.d(TAG, "refreshSessionKey success");
                            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zdl_lyh_fhdltxy_cg");
                            // Same JSON round trip as above, this time to get a User.
                            // LoginHelper.reGroupUser receives it together with the stored
                            // password, and its result is what loginListener gets.
                            String json = new GsonBuilder().create().toJson(responseObj.getData());
                            User user = new GsonBuilder().create().fromJson(json, User.class);
                            user = LoginHelper.reGroupUser(user, finalLoginUser.getPassword());
                            if (loginListener != null) {
                                loginListener.loginSuccess(0, user);
                            }
                        } else {
                            Logger.d(TAG, "refreshSessionKey UserBean is  null");
                            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zdl_lyh_fhdltxy_sb");
                            // A success with no data is handled like a failed renewal.
                            LoginHelper.loginToServer(ctx, finalLoginUser.getUserName(), finalLoginUser.getPassword(), null, null, reLoginListener);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        //续约失败,直接调用密码登录
                        Logger.d(TAG, "Renewal failed ,network error");
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zdl_lyh_fhdltxy_sb");
                        LoginHelper.loginToServer(ctx, finalLoginUser.getUserName(), finalLoginUser.getPassword(), null, null, reLoginListener);
                    }
                });
            } else {
                //不满足续约条件，直接调用密码登录
                Logger.d(TAG, "User Not match renewal ");
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zdl_lyh_bfhdltxy");
                LoginHelper.loginToServer(ctx, finalLoginUser.getUserName(), finalLoginUser.getPassword(), null, null, reLoginListener);
            }
        }
    }

    private void autoReLoginWithUserInfo(Context context, User loginUser, int errorCode, UserLoginListener loginListener) {

        // With a null user nothing happens and the listener is never called.
        if (loginUser != null) {

            switch (loginUser.getUserType()) {
                case 1:

                    // Type 1 and unknown types pass the user and error code on. loginWithUI
                    // prefills the name only for type 1, and only when the local list is
                    // non-empty.
                    loginWithUI(context, loginUser, errorCode, loginListener, "gnx_login_fail_with_ui_normal");
                    break;

                case 2:

                    // Types 2 to 5 open the UI with no user and code 0, each under its own pv
                    // module tag.
                    loginWithUI(context, null, 0, loginListener, "gnx_login_fail_with_ui_QQ");
                    break;

                case 3:

                    loginWithUI(context, null, 0, loginListener, "gnx_login_fail_with_ui_renren");
                    break;

                case 4:

                    loginWithUI(context, null, 0, loginListener, "gnx_login_fail_with_ui_sina");
                    break;

                case 5:

                    loginWithUI(context, null, 0, loginListener, "gnx_login_fail_with_ui_phone");
                    break;

                default:

                    loginWithUI(context, loginUser, errorCode, loginListener, "gnx_login_fail_with_ui_default");
                    break;
            }
        }
    }

    public void h5Login(Context ctx, int loginType, UserLoginListener loginCallbackListener) {

        // Only login types 2, 3 and 4 are passed to LoginHelper.h5Login. Any other type fails at
        // once with error 10003 and its message from ErrorConstants.
        if (loginType == 2 || loginType == 4 || loginType == 3) {
            LoginHelper.h5Login(ctx, loginType, loginCallbackListener);
        } else {
            if (loginCallbackListener != null) {
                loginCallbackListener.loginFail(10003, ErrorConstants.getErrorMsg(10003));
            }
        }
    }

    /**
     * 状态恢复
     */
    private void refreshLoginState(User user) {
        // Entries are matched by user id compared as strings, so an existing record of the same
        // account is removed before the new one goes to the front.
        for (int i = 0; i < mUsers.size(); i++) {
            if (TextUtils.equals(mUsers.get(i).getUserId() + "", user.getUserId() + "")) {
                mUsers.remove(i);
            }
        }
        // Putting the newest login at index 0 makes autoLogin's scan prefer it next time.
        mUsers.add(0, user); //让用户信息中最新登录的第一个插入

        //内存中
        saveLoginState(user);
        //数据库中
        if (UserDbDataSource.getInstance().hasUser(user) != null) {
            // Upsert: update when hasUser finds a row, otherwise insert, so repeated logins never
            // add duplicate rows.
            UserDbDataSource.getInstance().updateUser(user);
        } else {
            UserDbDataSource.getInstance().addUser(user);
        }

        int loginType = user.getUserType();
        // Type 1 is reported under the "gnx" category and all other types under "dlzc", with a
        // separate tag per type.
        switch (loginType) {
            case 1:
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "gnx", "gnx_zddl_ptcg");
                break;
            case 2:
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "dlzc", "gnx_sfrz_login_cg_qq");
                break;
            case 3:
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "dlzc", "gnx_sfrz_login_cg_rr");
                break;
            case 4:
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "dlzc", "gnx_sfrz_login_cg_sina");
                break;
            case 5:
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "dlzc", "gnx_sfrz_login_cg_phone");
                break;
            default:
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(getUserInfo()), "dlzc", "gnx_zddl_unknown_cg");
                break;
        }
    }

    private void saveLoginState(User user) {
        //转成json，存到文件中
        String userInfoJson = new GsonBuilder().create().toJson(user);
        SPUtils.getInstance().put("login_state_key", userInfoJson);
    }


    private User restoreLoginState() {
        //尝试从文件中还原
        User user = null;
        // Returns null when the key is missing or empty. Otherwise it parses the user and installs
        // it as the current user, which is why isLoggedIn and getUserInfo depend on this method.
        String userJson = SPUtils.getInstance().getString("login_state_key", null);
        if (!TextUtils.isEmpty(userJson)) {
            user = new GsonBuilder().create().fromJson(userJson, User.class);
            //加入内存
            mCurrentUser = user;
            mUserInfo = mCurrentUser.toUserInfo();
        }
        return user;
    }

    private void showLoginToast(User user) {
        String loadTips;
        // Shows the user name, or the resource string when the name is empty.
        if (!TextUtils.isEmpty(user.getUserName())) {
            loadTips = user.getUserName();
        } else {
            loadTips = ResourceUtil.getString(R.string.sogou_game_sdk_user_sogou_gamecenter);
        }
        ToastUtil.showShortMessage(loadTips);
    }

    public UserLoginListener userLoginWrap(final Context context, final boolean isSwitchUser, final LoginListener loginListener) {
        return new UserLoginListener() {
            @Override
            public void loginSuccess(int errorCode, User user) {
                // The current user and its UserInfo are set before anything else, because
                // getRealName later reads the session key, sgid and id from mUserInfo.
                mCurrentUser = user;
                mUserInfo = mCurrentUser.toUserInfo();
                refreshLoginState(user);

                loginRecord(user.getUserId());
                AdManager.getInstance().init(user.getUserId());
                InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {

                    @Override
                    public void onGetSuccess(SDKInitConfig sdkInitConfig) {
                        // Same clamping as in relogin: intervals at or below 10, including 0 and
                        // negatives, become 10. For example 60 stays 60.
                        if (sdkInitConfig.interval == 0) {
                            checkRealName(10, loginListener, context);

                        } else if (sdkInitConfig.interval <= 10) {
                            checkRealName(10, loginListener, context);

                        } else {
                            checkRealName(sdkInitConfig.interval, loginListener, context);
                        }
                    }

                    @Override
                    public void onGetFail(SDKInitConfig cachedSDKInitConfig) {
                        ToastUtil.showLongMessage("网络异常");
                        checkRealName(10, loginListener, context);
                    }
                }, true);
            }

            @Override
            public void loginFail(int errorCode, String errorMsg) {
                //切换账号的流程应该直接回调结果
                if (!isSwitchUser) {
                    loginWithUI(context, userLoginWrap(context, isSwitchUser, loginListener), "gnx_login_fail_with_ui_wrap");
                } else {
                    loginListener.loginFail(errorCode, errorMsg);
                }
            }
        };
    }

    private void checkRealName(final int intervals, final LoginListener loginListener, final Context activity) {
        // Passes straight on to getRealName.
        getRealName(activity, loginListener);

    }

    private void getRealName(final Context activity, final LoginListener loginListener) {
        // Needs mUserInfo to be set; the user id is sent once as a string and once as a number,
        // with 0L as the last argument.
        UserServerServiceClient.getUserService().getUserGameTime(mUserInfo.getSessionKey(), mUserInfo.getSgid(), mUserInfo.getUserId() + "", mUserInfo.getUserId(), 0L).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> responseObj) {

                // Only code 0 with non-null data counts as an answer. Anything else ends the login
                // with the server code and message, or with -1 when the response is null.
                if (responseObj != null && responseObj.getData() != null && responseObj.getCode() == 0) {
                    String json = new GsonBuilder().create().toJson(responseObj.getData());

                    RealNameBean realNameBean = new GsonBuilder().create().fromJson(json, RealNameBean.class);
                    // Type 0 finishes the login at once. Any other type opens the real-name screen
                    // with the application context.
                    if (realNameBean.getType() == 0) {
                        //无需实名认证，直接返回用户
                        if (loginListener != null) {
                            loginListener.loginSuccess(0, mCurrentUser.toUserInfo());
                        }

                    } else {
                        RealNameActivity.realName(activity.getApplicationContext(), new RealNameCallback() {
                            @Override
                            public void realNameSuccess() {
                                // On successful verification the authed flag is set on the stored
                                // bean. mUserInfo is then rebuilt and the user saved again, so
                                // preferences and the database keep the flag.
                                mCurrentUser.getUserInfoBean().authed = true;
                                mUserInfo = mCurrentUser.toUserInfo();
                                refreshLoginState(mCurrentUser);
                                if (loginListener != null) {
                                    loginListener.loginSuccess(0, mCurrentUser.toUserInfo());
                                }
                            }

                            @Override
                            public void realNameFail(int code, String msg) {
                                if (loginListener != null) {
                                    // A failed or declined verification still reports
                                    // loginSuccess, so the login is not blocked by the real-name
                                    // step.
                                    loginListener.loginSuccess(0, mCurrentUser.toUserInfo());
                                }
                            }
                        }, realNameBean);
                    }
                } else if (loginListener != null) {
                    loginListener.loginFail(responseObj == null ? -1 : responseObj.getCode(), responseObj == null ? "网络错误" : responseObj.getMsg());
                }

            }

            @Override
            public void onFailure(Throwable t) {
                if (loginListener != null) {
                    // A transport failure reports -1, the same as a null response.
                    loginListener.loginFail(-1, "网络错误");
                }
            }
        });

    }
}
