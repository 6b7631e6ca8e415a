/*
 * Hosts the account login flow in a floating window. onCreate looks for a stored single-game
 * device record; if one exists it posts it to the server, and a response with code 0 shows the
 * register fragment, while any other response, a network failure, or no record shows
 * NormalLoginFragment built from the intent extras. The fragments call back through
 * NormalLoginCallback and RegisterCallback, and each login path in LoginHelper ends here. Results
 * go to the static mLoginListener set by whichever static launch method ran last; it is nulled
 * after the first delivery, so one launch reports at most one result to it.
 */
package com.evrovan.game.user.ui.normal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.base.BaseTransparentActivity;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.DeviceUtil;
import com.evrovan.game.common.utils.LoadingDialogHelper;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ResourceUtil;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.bean.RealNameBean;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.register.RegisterFragment;
import com.evrovan.game.user.util.LoginHelper;
import com.evrovan.singlegame.sdk.bean.SingleGameDeviceInfo;

/**
 * 搜狗账号登录flow
 */
public class SogouNormalLoginActivity extends BaseTransparentActivity implements CallBackListener, UserLoginListener, NormalLoginFragment.NormalLoginCallback, RegisterFragment.RegisterCallback {
    /**
     * Intent extra keys read back in onCreate; EXTRA_NEED_CAPTCHA holds an int, the errorCode
     * given to login(Context, ...).
     */
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_IS_SWITCH_USER = "is_switch_user";
    public static final String EXTRA_NEED_CAPTCHA = "is_need_captcha";

    private boolean mIsSwitchUser; //是否是切换账号页面的跳转 区分后退按钮的响应方式

    private String mUsername; //上次登录账号
    private int mIsNeedCaptcha; //上次登录账号是否需要验证码

    /**
     * Static so the launch methods can set it before the Activity exists; a second launch
     * overwrites the first one's listener, and once a path delivers and nulls it, later results
     * are dropped.
     */
    private static UserLoginListener mLoginListener; //登录结果监听
    /**
     * Read in onBackPressed. The two launch methods that start for a result set it;
     * login(Context, ...) clears it, so an earlier launch's code can't close the plain login.
     */
    private static int mRequestCode;
    private RealNameBean singleBean;
    private int singleState;


    @Override
    public void replaceFragment(BaseFragment newFragment, boolean addToBackStack) {
        super.replaceFragment(newFragment, addToBackStack);
    }

    @Override
    public void addFragment(BaseFragment fragment, boolean addToBackStack) {
        super.addFragment(fragment, addToBackStack);
    }

    /**
     * Fractions of the screen the floating window takes, e.g. 60% of the width and 95% of the
     * height in landscape.
     */
    @Override
    public void getFloatWindowScale(WindowScale windowScale) {
        windowScale.landscapeWidthScale = 0.6f;
        windowScale.landscapeHeightScale = 0.95f;
        windowScale.portraitWidthScale = 0.9f;
        windowScale.portraitHeightScale = 0.6f;
    }

    /**
     * Starts without a result; errorCode is passed on as the captcha flag to NormalLoginFragment.
     */
    public static void login(Context context, String userName, int errorCode,
                             boolean isSwitchUser, UserLoginListener loginListener) {
        mLoginListener = loginListener;
        mRequestCode = 0;
        Intent intent = new Intent(context, SogouNormalLoginActivity.class);
        intent.putExtra(EXTRA_USER_NAME, userName);
        intent.putExtra(EXTRA_IS_SWITCH_USER, isSwitchUser);
        intent.putExtra(EXTRA_NEED_CAPTCHA, errorCode);
        context.startActivity(intent);
    }

    /*单机游转网游的登录*/
    public static void login(Activity context, int state,
                             UserLoginListener loginListener) {
        // Starts for a result with request code 102, which onBackPressed treats as closable, and
        // stores state under the key "SingleState".
        mLoginListener = loginListener;
        Intent intent = new Intent(context, SogouNormalLoginActivity.class);
        intent.putExtra("SingleState", state);
        mRequestCode = 102;
        context.startActivityForResult(intent, mRequestCode);
    }

    /**
     * Always marks the launch as a user switch, so back on the first screen cancels with
     * loginFail(1, ...) and closes. The caller's requestCode is kept for onBackPressed.
     */
    public static void loginForResult(Activity context, String userName,
                                      int requestCode, UserLoginListener loginListener) {
        mLoginListener = loginListener;
        Intent intent = new Intent(context, SogouNormalLoginActivity.class);
        intent.putExtra(EXTRA_USER_NAME, userName);
        intent.putExtra(EXTRA_IS_SWITCH_USER, true);
        mRequestCode = requestCode;
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null record skips the server call and goes straight to the normal login screen.
        SingleGameDeviceInfo singleGameDevice = DeviceUtil
                .getSingleGameDeviceInfoSDCard();

        if (singleGameDevice != null) {
            // The uid string is parsed here, before the request is queued, so a non-numeric uid
            // throws in onCreate and no fragment is shown.
            UserServerServiceClient.getUserService()
                    .trunKmigrate(GameSDKConfigs.GID, singleGameDevice.getDeviceid(),
                            GameSDKConfigs.SOURCE_ID,
                            Integer.parseInt(singleGameDevice.getUid()))
                    .enqueue(new SdkCallback<JsonDataBaseResponse<RealNameBean>>() {
                        @Override
                        public void onResponse(JsonDataBaseResponse<RealNameBean> responseObj) {
                            // Only code 0 switches to the register fragment; a null body or any
                            // other code falls back to the normal login screen, the same as a
                            // failure.
                            if (responseObj != null && responseObj.getCode() == 0) {
                                replaceFragment(
                                        RegisterFragment.singleNewInstance(true, 0), true);

                            } else {
                                // Missing extras give a null name, false for the switch flag and 0
                                // for the captcha flag.
                                Intent intent = getIntent();
                                if (intent != null) {
                                    mUsername = intent.getStringExtra(EXTRA_USER_NAME);
                                    mIsSwitchUser = intent.getBooleanExtra(EXTRA_IS_SWITCH_USER, false);
                                    mIsNeedCaptcha = intent.getIntExtra(EXTRA_NEED_CAPTCHA, 0);
                                }
                                addFragment(NormalLoginFragment.newInstance(mUsername, mIsNeedCaptcha, mIsSwitchUser), true);
                                // Page-view event sent whenever the login screen is shown, in each
                                // of the three fallback branches.
                                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dlzc", "dlzc_show");
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            // A network failure still shows the login form, so the user is never
                            // left with an empty window.
                            Intent intent = getIntent();
                            if (intent != null) {
                                mUsername = intent.getStringExtra(EXTRA_USER_NAME);
                                mIsSwitchUser = intent.getBooleanExtra(EXTRA_IS_SWITCH_USER, false);
                                mIsNeedCaptcha = intent.getIntExtra(EXTRA_NEED_CAPTCHA, 0);
                            }
                            addFragment(NormalLoginFragment.newInstance(mUsername, mIsNeedCaptcha, mIsSwitchUser), true);
                            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dlzc", "dlzc_show");
                        }
                    });
        } else {


            Intent intent = getIntent();
            if (intent != null) {
                mUsername = intent.getStringExtra(EXTRA_USER_NAME);
                mIsSwitchUser = intent.getBooleanExtra(EXTRA_IS_SWITCH_USER, false);
                mIsNeedCaptcha = intent.getIntExtra(EXTRA_NEED_CAPTCHA, 0);
            }
            addFragment(NormalLoginFragment.newInstance(mUsername, mIsNeedCaptcha, mIsSwitchUser), true);
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dlzc", "dlzc_show");
        }


    }

    @Override
    public void onBackPressed() {
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dlzc", "dlzc_zdtc");
        // The base back handling is never called here, so with more than one back-stack entry a
        // press only sends the event above; only the root fragment, added with a back-stack entry,
        // reaches this branch.
        if (mFragmentManager.getBackStackEntryCount() == 1) {
            if (mIsSwitchUser) {
                Logger.d(TAG, "SwitchUser onBackPressed,login cancel");
                if (mLoginListener != null) {
                    mLoginListener.loginFail(1, ResourceUtil.getString(ResUtils
                            .getStringId(this, "sogo_game_sdk_msg_cancel")));
                    mLoginListener = null;
                }
                finish();
            } else {
                // Outside a user switch the window closes only for request codes 101 or 102;
                // login(Context, ...) sets 0, so that window stays open until a login succeeds.
                if (mRequestCode == 101 || mRequestCode == 102) {
                    finish();
                }
                Logger.d(TAG, "Login onBackPressed,You can not close this activity unless you login");
            }
        }

    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void h5LoginForResult(int type) {
        LoginHelper.h5Login(this, type, this);
    }

    @Override
    public void loginToServer(String username, String password, String captcha, String captchaId, final UserLoginListener fragmentListener) {
        // On success the outer listener gets the user, then the Activity closes and the loading
        // dialog is dismissed. Failures go only to the fragment's listener, so the form stays open
        // to show the error.
        LoginHelper.loginToServer(this, username, password, captcha, captchaId, new UserLoginListener() {
            @Override
            public void loginSuccess(int code, User user) {
                if (mLoginListener != null) {
                    mLoginListener.loginSuccess(code, user);
                    mLoginListener = null;
                }
                finish();
                LoadingDialogHelper.dismiss();
            }

            @Override
            public void loginFail(int code, String msg) {
                if (fragmentListener != null) {
                    fragmentListener.loginFail(code, msg);
                }
            }
        });
    }

    @Override
    public void phoneLoginToServer(String phoneNum, String smsContent, final UserLoginListener loginListener) {
        // Unlike account login, success is also passed to the fragment's listener, and the loading
        // dialog is not dismissed here.
        LoginHelper.phoneLogin(smsContent, phoneNum, new UserLoginListener() {
            @Override
            public void loginSuccess(int code, User user) {
                if (mLoginListener != null) {
                    mLoginListener.loginSuccess(code, user);
                    mLoginListener = null;
                }
                if (loginListener != null) {
                    loginListener.loginSuccess(code, user);
                }
                finish();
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
    public void accountRegister() {
        // The back-stack entry lets back from registration return to the login screen.
        replaceFragment(RegisterFragment.newInstance(), true);
    }


    /**
     * Reached through h5LoginForResult, which passes this Activity as the listener; user must be
     * non-null because toUserInfo is called on it for the event.
     */
    @Override
    public void loginSuccess(int code, User user) {
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(user.toUserInfo()), "dlzc",
                "dlzc_login_cg");
        if (mLoginListener != null) {
            mLoginListener.loginSuccess(code, user);
            mLoginListener = null;
        }
        finish();
    }

    /**
     * A failed web login reports nothing and leaves the window open for another try.
     */
    @Override
    public void loginFail(int code, String msg) {
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onAddFragment(BaseFragment fragment) {
        // Adds without a back-stack entry, unlike the path used in onCreate, so these fragments do
        // not change the count checked in onBackPressed.
        super.addFragment(fragment,false);
    }

    @Override
    public void onBackPress() {
        // Calls the base back handling directly, skipping the close rules in onBackPressed.
        super.onBackPressed();
    }

    @Override
    public void onReplaceFragment(BaseFragment fragment) {
        super.replaceFragment(fragment,false);
    }

    @Override
    public void onRegBack() {
        // Goes through onBackPressed, so registration's back follows the same close rules as the
        // login screen.
        onBackPressed();
    }

}
