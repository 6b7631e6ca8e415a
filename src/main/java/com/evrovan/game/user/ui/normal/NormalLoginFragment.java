/*
 * Login screen whose buttons forward to the host activity through NormalLoginCallback: account
 * login, phone login, register, the third-party buttons and back all go to the host, while the SMS
 * request is sent from here. Results come back through UserLoginListener instances that dismiss
 * the loading dialog and show errors in errorTv. The SMS cooldown deadline and the phone number
 * live in SPUtils, so a countdown keeps going when the fragment is rebuilt. mCountDown redraws the
 * button from that deadline once a second until the deadline passes.
 */
package com.evrovan.game.user.ui.normal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.constants.SPConstants;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.LoadingDialogHelper;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.utils.SoHandler;
import com.evrovan.game.user.UserConstants;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.util.LoginHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 账号密码登录、手机验证码登录、注册与第三方登录入口
 */
public class NormalLoginFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_USER_NAME = "user_name";
    private static final String ARG_NEED_CAPTCHA = "need_captcha";
    private static final String ARG_IS_SWITCH_USER = "is_switch_user";
    /**
     * Cooldown after a successful SMS request: 60 seconds, stored as an absolute deadline of now
     * plus this value.
     */
    private static final long SMS_COUNT_DOWN_MILLIS = 60 * 1000L;

    /**
     * The host activity must implement NormalLoginCallback, because the click handlers call it
     * without a null check.
     */
    private NormalLoginCallback mCallback;

    private EditText accountEt;
    private EditText passwordEt;
    private View captchaRow;
    private ImageView captchaIv;
    private EditText captchaEt;
    private EditText phoneEt;
    private EditText smsEt;
    private Button getSmsBtn;
    private TextView errorTv;

    /**
     * Reads the stored deadline on every tick instead of counting locally, so it stays correct
     * after the fragment is rebuilt. It reposts itself while time remains.
     */
    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            long left = SPUtils.getInstance().getLong(SPConstants.PHONE_SMS_COUNT_DOWN) - System.currentTimeMillis();
            if (left > 0) {
                getSmsBtn.setEnabled(false);
                // Rounds the remaining time up to whole seconds: 59001 ms gives (59001 + 999) /
                // 1000 = 60, and 1 ms still shows 1, so the disabled button never reads 0.
                getSmsBtn.setText("重新获取(" + (left + 999) / 1000 + ")");
                SoHandler.getInstance().postDelayed(this, 1000);
            } else {
                getSmsBtn.setEnabled(true);
                getSmsBtn.setText("获取验证码");
            }
        }
    };

    /**
     * The arguments go into a Bundle so they survive recreation; isSwitchUser only chooses the
     * title.
     */
    public static NormalLoginFragment newInstance(String userName, int needCaptcha, boolean isSwitchUser) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        args.putInt(ARG_NEED_CAPTCHA, needCaptcha);
        args.putBoolean(ARG_IS_SWITCH_USER, isSwitchUser);
        NormalLoginFragment fragment = new NormalLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = getActivityCallback(NormalLoginCallback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_login_fragment"), container, false);
        accountEt = v.findViewById(ResUtils.getId(mContext, "login_account"));
        passwordEt = v.findViewById(ResUtils.getId(mContext, "login_password"));
        captchaRow = v.findViewById(ResUtils.getId(mContext, "login_captcha_row"));
        captchaIv = v.findViewById(ResUtils.getId(mContext, "login_captcha_image"));
        captchaEt = v.findViewById(ResUtils.getId(mContext, "login_captcha"));
        phoneEt = v.findViewById(ResUtils.getId(mContext, "login_phone"));
        smsEt = v.findViewById(ResUtils.getId(mContext, "login_sms_code"));
        getSmsBtn = v.findViewById(ResUtils.getId(mContext, "login_get_sms"));
        errorTv = v.findViewById(ResUtils.getId(mContext, "login_error"));
        TextView titleTv = v.findViewById(ResUtils.getId(mContext, "login_title"));

        // Every listed view gets this fragment as its click listener. Ids are resolved by name at
        // runtime and are not compile-time constants, so onClick compares them in an if chain
        // instead of a switch.
        String[] clickIds = {"login_btn", "login_get_sms", "login_phone_btn", "login_register",
                "login_qq", "login_renren", "login_sina", "login_back"};
        for (String id : clickIds) {
            v.findViewById(ResUtils.getId(mContext, id)).setOnClickListener(this);
        }

        Bundle args = getArguments();
        titleTv.setText(args.getBoolean(ARG_IS_SWITCH_USER) ? "切换账号" : "登录");
        accountEt.setText(args.getString(ARG_USER_NAME));
        // When the caller passes the captcha code, the captcha row and its image are shown before
        // the user types anything.
        if (args.getInt(ARG_NEED_CAPTCHA) == UserConstants.CODE_NEED_CAPTCHA) {
            showCaptcha();
        }
        // Restores the phone number only while a cooldown is still running, so the field matches
        // the number the pending code was sent to.
        if (SPUtils.getInstance().getLong(SPConstants.PHONE_SMS_COUNT_DOWN) > System.currentTimeMillis()) {
            phoneEt.setText(SPUtils.getInstance().getString(SPConstants.PHONE_SMS));
        }
        // Runs once to draw the button: disabled with the seconds left during a cooldown,
        // otherwise enabled with the default text.
        mCountDown.run();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Stops the self-reposting countdown, so it no longer touches this view's button.
        SoHandler.getInstance().removeCallbacks(mCountDown);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getId(mContext, "login_btn")) {
            accountLogin();
        } else if (id == ResUtils.getId(mContext, "login_get_sms")) {
            sendSms();
        } else if (id == ResUtils.getId(mContext, "login_phone_btn")) {
            // Clears the old error and shows the loading dialog before handing the trimmed phone
            // and SMS code to the host. Both outcomes dismiss the dialog, and only a failure
            // writes a message.
            errorTv.setText("");
            LoadingDialogHelper.show(mContext);
            mCallback.phoneLoginToServer(phoneEt.getText().toString().trim(), smsEt.getText().toString().trim(), new UserLoginListener() {
                @Override
                public void loginSuccess(int code, User user) {
                    LoadingDialogHelper.dismiss();
                }

                @Override
                public void loginFail(int code, String msg) {
                    LoadingDialogHelper.dismiss();
                    errorTv.setText(msg);
                }
            });
        } else if (id == ResUtils.getId(mContext, "login_register")) {
            mCallback.accountRegister();
        } else if (id == ResUtils.getId(mContext, "login_qq")) {
            // The third-party buttons pass 2, 3 and 4, the codes LoginHelper.h5Login uses for QQ,
            // Renren and Sina.
            mCallback.h5LoginForResult(2);
        } else if (id == ResUtils.getId(mContext, "login_renren")) {
            mCallback.h5LoginForResult(3);
        } else if (id == ResUtils.getId(mContext, "login_sina")) {
            mCallback.h5LoginForResult(4);
        } else if (id == ResUtils.getId(mContext, "login_back")) {
            mCallback.onBack();
        }
    }

    private void accountLogin() {
        errorTv.setText("");
        // The captcha text and its id are sent only when the row is visible, otherwise both are
        // null. The id is the one LoginHelper kept from the latest server challenge. The account
        // is trimmed, but the password is sent exactly as typed.
        boolean withCaptcha = captchaRow.getVisibility() == View.VISIBLE;
        LoadingDialogHelper.show(mContext);
        // 成功时由登录界面关闭并收起加载框，这里只处理失败
        mCallback.loginToServer(accountEt.getText().toString().trim(), passwordEt.getText().toString(),
                withCaptcha ? captchaEt.getText().toString().trim() : null,
                withCaptcha ? LoginHelper.getCaptchaId() : null, new UserLoginListener() {
                    @Override
                    public void loginSuccess(int code, User user) {
                    }

                    @Override
                    public void loginFail(int code, String msg) {
                        LoadingDialogHelper.dismiss();
                        errorTv.setText(msg);
                        // A captcha-required failure shows the row again with an empty field and
                        // the image URL LoginHelper holds at that moment.
                        if (code == UserConstants.CODE_NEED_CAPTCHA) {
                            showCaptcha();
                        }
                    }
                });
    }

    private void sendSms() {
        final String phone = phoneEt.getText().toString().trim();
        errorTv.setText("");
        LoadingDialogHelper.show(mContext);
        // Requests the SMS code directly from the user service, not through the host. A non-zero
        // code or a null response shows the server message or the network error text.
        UserServerServiceClient.getUserService().sendPhoneLoginSmsCaptcha(phone, null, null).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> responseObj) {
                LoadingDialogHelper.dismiss();
                if (responseObj != null && responseObj.getCode() == 0) {
                    // The deadline and the phone number are stored before redrawing, so both
                    // mCountDown and a later onCreateView read them.
                    SPUtils.getInstance().put(SPConstants.PHONE_SMS_COUNT_DOWN, System.currentTimeMillis() + SMS_COUNT_DOWN_MILLIS);
                    SPUtils.getInstance().put(SPConstants.PHONE_SMS, phone);
                    // The response can arrive after the view is gone. Starting the countdown then
                    // would post a callback that onDestroyView has already had its one chance to
                    // remove.
                    if (getView() != null) {
                        mCountDown.run();
                    }
                } else {
                    errorTv.setText(responseObj == null ? "网络错误" : responseObj.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LoadingDialogHelper.dismiss();
                errorTv.setText("网络错误");
            }
        });
    }

    /**
     * 显示验证码一栏和服务器给出的验证码图片
     */
    private void showCaptcha() {
        // The typed text is cleared so it always answers the image that is now loading.
        captchaRow.setVisibility(View.VISIBLE);
        captchaEt.setText("");
        ImageLoader.getInstance().displayImage(LoginHelper.getCaptchaUrl(), captchaIv);
    }

    public interface NormalLoginCallback {

        void onBack();

        void h5LoginForResult(int type);

        void loginToServer(String username, String password, String captcha, String captchaId, UserLoginListener loginListener);

        void phoneLoginToServer(String phoneNum, String smsContent, UserLoginListener loginListener);

        void accountRegister();
    }
}
