/*
 * Static entry points for the login flows. Account, phone, one-click and third-party logins call
 * the user service and report through a UserLoginListener, while the normal and switch-user paths
 * open the login activity. Every response that should return a user ends in answerUser, which
 * needs code 0 and non-null data, or in answerFail, which reports -1 with the network error text
 * when there is no response. The captcha id and image URL are static state written by
 * loginToServer and read later by the login fragment, so they hold the latest challenge that
 * carried a captchaId.
 */
package com.evrovan.game.user.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.game.common.constants.SPConstants;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.DeviceUtil;
import com.evrovan.game.common.utils.FileUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.activity.SogouFloatActivity;
import com.evrovan.game.user.bean.ThirdLoginUrlBean;
import com.evrovan.game.user.bean.ThirdSgidBean;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.List;

/**
 * 登录相关的请求与跳转
 */
public class LoginHelper {

    private static final String NET_ERROR = "网络错误";
    /**
     * Request code used when switch-user is started from an Activity, so its result can be
     * matched.
     */
    private static final int SWITCH_USER_REQUEST_CODE = 103;
    /** 其他游戏留在sdcard上的用户列表（User的json数组） */
    private static final String SHARE_USER_FILE = "game_sdk/share_users.json";

    /** 服务器最近一次要求输入验证码时给出的 captchaId 与验证码图片地址 */
    private static String sCaptchaId;
    private static String sCaptchaUrl;

    public static String getCaptchaId() {
        return sCaptchaId;
    }

    public static String getCaptchaUrl() {
        return sCaptchaUrl;
    }

    /**
     * A failed response whose data object contains captchaId overwrites the stored captcha id and
     * URL before answerUser runs, so a loginFail listener that reads them sees the new challenge.
     */
    public static void loginToServer(Context ctx, String user, final String pwd, String captcha, String captchaId, final UserLoginListener listener) {
        UserServerServiceClient.getUserService().login(user, pwd, captcha, captchaId).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> responseObj) {
                if (responseObj != null && responseObj.getCode() != 0 && responseObj.getData() != null) {
                    // The data arrives as an untyped Object, so it is turned back into a JSON tree
                    // to look for the fields.
                    JsonElement data = gson().toJsonTree(responseObj.getData());
                    if (data.isJsonObject() && data.getAsJsonObject().has("captchaId")) {
                        sCaptchaId = data.getAsJsonObject().get("captchaId").getAsString();
                        sCaptchaUrl = data.getAsJsonObject().get("captchaUrl").getAsString();
                    }
                }
                answerUser(responseObj, pwd, listener);
            }

            @Override
            public void onFailure(Throwable t) {
                listener.loginFail(-1, NET_ERROR);
            }
        });
    }

    public static void normalLogin(Context ctx, String userName, int errorCode, UserLoginListener listener) {
        SogouNormalLoginActivity.login(ctx, userName, errorCode, false, listener);
    }

    /**
     * From an Activity the login screen is started for a result with request code 103; from any
     * other context it opens in switch-user mode with no user name and error code 0.
     */
    public static void normalSwitchUser(Context ctx, UserLoginListener listener) {
        if (ctx instanceof Activity) {
            SogouNormalLoginActivity.loginForResult((Activity) ctx, null, SWITCH_USER_REQUEST_CODE, listener);
        } else {
            SogouNormalLoginActivity.login(ctx, null, 0, true, listener);
        }
    }

    public static void phoneLogin(String smsCode, String phone, UserLoginListener listener) {
        // No password is added to the returned User on this path.
        UserServerServiceClient.getUserService().PhoneSMSLogin(smsCode, phone).enqueue(userCallback(null, listener));
    }

    /**
     * 第三方登录：取登录页地址，在网页界面中打开；页面关闭后从同一地址取sgid，再确认登录
     *
     * @param type 2 QQ，3 人人，4 新浪
     */
    public static void h5Login(final Context ctx, final int type, final UserLoginListener listener) {
        // Any type other than 2 or 3 takes the third branch, so 4 and unknown values both map to
        // the last provider name.
        final String name = type == 2 ? "qq" : type == 3 ? "renren" : "sina";
        UserServerServiceClient.getUserService().getThirdLoginUrl(name).enqueue(new SdkCallback<JsonDataBaseResponse<ThirdLoginUrlBean>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<ThirdLoginUrlBean> responseObj) {
                if (responseObj == null || responseObj.getCode() != 0 || responseObj.getData() == null) {
                    answerFail(responseObj, listener);
                    return;
                }
                final String url = responseObj.getData().url;
                final Application app = (Application) ctx.getApplicationContext();
                // Registered before the web activity starts so its destruction can't be missed.
                // The first destroyed activity of that class removes the callback and continues
                // with the sgid lookup for the same url.
                app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (activity instanceof SogouFloatActivity) {
                            app.unregisterActivityLifecycleCallbacks(this);
                            thirdLogin(url, listener);
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }
                });
                Intent intent = new Intent(ctx, SogouFloatActivity.class);
                intent.putExtra(SogouFloatActivity.FLOAT_NAME, type == 2 ? "QQ登录" : type == 3 ? "人人登录" : "新浪微博登录");
                intent.putExtra(SogouFloatActivity.FLOAT_URL, url);
                intent.putExtra(SogouFloatActivity.FLOAT_TYPE, 1);
                // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity.
                if (!(ctx instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ctx.startActivity(intent);
            }

            @Override
            public void onFailure(Throwable t) {
                listener.loginFail(-1, NET_ERROR);
            }
        });
    }

    /**
     * Second and third steps of third-party login: the saved page url yields an sgid, and
     * approving that sgid returns the User through userCallback without a password.
     */
    private static void thirdLogin(String url, final UserLoginListener listener) {
        UserServerServiceClient.getUserService().getThirdLoginSgid(url).enqueue(new SdkCallback<JsonDataBaseResponse<ThirdSgidBean>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<ThirdSgidBean> responseObj) {
                if (responseObj == null || responseObj.getCode() != 0 || responseObj.getData() == null) {
                    answerFail(responseObj, listener);
                    return;
                }
                UserServerServiceClient.getUserService().thirdLoginApprove(responseObj.getData().sgid).enqueue(userCallback(null, listener));
            }

            @Override
            public void onFailure(Throwable t) {
                listener.loginFail(-1, NET_ERROR);
            }
        });
    }

    public static void oneClickLogin(Context ctx, UserLoginListener listener) {
        UserServerServiceClient.getUserService().oneClickLoginRegister(DeviceUtil.getDeviceId(ctx)).enqueue(userCallback(null, listener));
    }

    /**
     * 读取一次其他游戏留在sdcard上的用户，读过后不再读
     *
     * @return 用户列表，没有时为 null
     */
    public static List<User> getShareUserFromSdcard() {
        // The read-once flag is set before the file is read, so a missing or unreadable file also
        // counts as read.
        SPUtils.getInstance().put(SPConstants.ONCE_READ_SHARE_USER, true);
        User[] users = FileUtils.readExternalJson(SHARE_USER_FILE, User[].class);
        // A null result and an empty array both come back as null, never as an empty list.
        return users == null || users.length == 0 ? null : Arrays.asList(users);
    }

    /**
     * 服务器不返回密码，补上用户输入的密码
     */
    public static User reGroupUser(User user, String password) {
        // Changes the given instance and returns it.
        user.setPassword(password);
        return user;
    }

    /**
     * data 为 User 的回调；password 不为空时补进用户
     */
    public static SdkCallback<JsonDataBaseResponse<Object>> userCallback(final String password, final UserLoginListener listener) {
        // Only a null password skips the merge; any other string replaces the User's password.
        return new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> responseObj) {
                answerUser(responseObj, password, listener);
            }

            @Override
            public void onFailure(Throwable t) {
                listener.loginFail(-1, NET_ERROR);
            }
        };
    }

    private static void answerUser(JsonDataBaseResponse<Object> responseObj, String password, UserLoginListener listener) {
        if (responseObj == null || responseObj.getCode() != 0 || responseObj.getData() == null) {
            answerFail(responseObj, listener);
            return;
        }
        // Round-trips the untyped data through JSON to map it onto User, and a success always
        // reports code 0.
        User user = gson().fromJson(gson().toJson(responseObj.getData()), User.class);
        if (password != null) {
            reGroupUser(user, password);
        }
        listener.loginSuccess(0, user);
    }

    private static void answerFail(JsonDataBaseResponse<?> responseObj, UserLoginListener listener) {
        if (responseObj == null) {
            listener.loginFail(-1, NET_ERROR);
        } else {
            // Server failures pass on the server's own code and message unchanged.
            listener.loginFail(responseObj.getCode(), responseObj.getMsg());
        }
    }

    private static Gson gson() {
        return new GsonBuilder().create();
    }
}
