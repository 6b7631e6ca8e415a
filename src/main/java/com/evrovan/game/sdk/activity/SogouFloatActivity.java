/*
 * Shows one of two screens, chosen by the FLOAT_TYPE extra. One is a titled WebView that loads
 * FLOAT_URL; the other is a user center with the account name, real-name status, bound phone, a
 * message and a form to bind a phone. The user center is filled from UserManager and from values
 * that UserSurveyManager stores through SPUtils. Actions that change the account, such as a
 * real-name success or a successful bind, ask UserSurveyManager to fetch again. A preference
 * listener, registered only while the screen is resumed, redraws the views when stored values
 * change. getInstance opens the user center and keeps the switch-account listener in a static
 * field for the switch button.
 */
package com.evrovan.game.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.constants.SPConstants;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.UserSurveyManager;
import com.evrovan.game.user.bean.RealNameBean;
import com.evrovan.game.user.listener.RealNameCallback;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.realname.RealNameActivity;

/**
 * 悬浮窗打开的页面：FLOAT_TYPE为1时是网页，否则是用户中心（我的）
 */
public class SogouFloatActivity extends Activity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String FLOAT_NAME = "float_name";
    public static final String FLOAT_URL = "float_url";
    public static final String FLOAT_TYPE = "float_type";

    /**
     * 用户中心切换账号的回调，由getInstance传入
     */
    private static SwitchUserListener sSwitchUserListener;

    /**
     * These stay null in web mode; onResume uses mNameTv being null to tell the two modes apart.
     */
    private TextView mNameTv;
    private TextView mAuthedTv;
    private View mRealNameBtn;
    private TextView mPhoneTv;
    private TextView mMessageTv;
    private View mBindLayout;
    private EditText mMobileEt;
    private EditText mCodeEt;

    /**
     * 打开用户中心
     */
    public static void getInstance(Context context, SwitchUserListener switchUserListener) {
        sSwitchUserListener = switchUserListener;
        // No FLOAT_TYPE extra is put, so onCreate reads the default 0 and builds the user center.
        Intent intent = new Intent(context, SogouFloatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any value other than 1, including a missing extra, gives the user center; StartAdDialog
        // passes 1 to open an ad link.
        if (intent.getIntExtra(FLOAT_TYPE, 0) == 1) {
            setContentView(ResUtils.getLayoutId(this, "sogou_game_sdk_float_activity_web"));
            TextView titleTv = findViewById(ResUtils.getId(this, "sogou_game_sdk_float_title"));
            WebView webView = findViewById(ResUtils.getId(this, "sogou_game_sdk_float_webview"));
            titleTv.setText(intent.getStringExtra(FLOAT_NAME));
            // A plain WebViewClient keeps link clicks inside this WebView instead of handing them
            // to a browser app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(intent.getStringExtra(FLOAT_URL));
        } else {
            setContentView(ResUtils.getLayoutId(this, "sogou_game_sdk_float_activity_user"));
            mNameTv = findViewById(ResUtils.getId(this, "sogou_game_sdk_float_user_name"));
            mAuthedTv = findViewById(ResUtils.getId(this, "sogou_game_sdk_float_user_authed"));
            mRealNameBtn = findViewById(ResUtils.getId(this, "sogou_game_sdk_float_user_realname"));
            mPhoneTv = findViewById(ResUtils.getId(this, "sogou_game_sdk_float_user_phone"));
            mMessageTv = findViewById(ResUtils.getId(this, "sogou_game_sdk_float_user_message"));
            mBindLayout = findViewById(ResUtils.getId(this, "sogou_game_sdk_float_user_bind_layout"));
            mMobileEt = findViewById(ResUtils.getId(this, "sogou_game_sdk_float_user_mobile"));
            mCodeEt = findViewById(ResUtils.getId(this, "sogou_game_sdk_float_user_code"));
            // All four buttons share this activity as listener; onClick tells them apart by
            // resolving the same resource names again.
            mRealNameBtn.setOnClickListener(this);
            findViewById(ResUtils.getId(this, "sogou_game_sdk_float_user_send_code")).setOnClickListener(this);
            findViewById(ResUtils.getId(this, "sogou_game_sdk_float_user_bind")).setOnClickListener(this);
            findViewById(ResUtils.getId(this, "sogou_game_sdk_float_user_switch")).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Web mode has no user views, so it neither refreshes nor listens.
        if (mNameTv != null) {
            updateUserViews();
            // Registered here and removed in onPause, so the views follow preference changes only
            // while visible. Changes made while paused are picked up by the updateUserViews call
            // on the next resume.
            getSharedPreferences(SPUtils.DEFAULT_FILE, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
            // Starts a fresh survey request on every resume; what is drawn now comes from the
            // values already stored.
            UserSurveyManager.getInstance().setSurveyBean();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also runs in web mode, where nothing was registered; unregistering a listener that was
        // never added does nothing.
        getSharedPreferences(SPUtils.DEFAULT_FILE, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * 概况由UserSurveyManager存入SP，悬浮窗的监听不被替换
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Redraws every view on any key change, since the views read several keys.
        updateUserViews();
    }

    /**
     * 实名、绑定手机状态取自UserSurveyManager存入、悬浮窗红点读取的SP
     */
    private void updateUserViews() {
        // A null user shows an empty account name instead of failing.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        mNameTv.setText("账号：" + (userInfo == null ? "" : userInfo.getUserName()));
        boolean isAuthed = SPUtils.getInstance().getBoolean(SPConstants.SP_KEY_IS_AUTHED);
        mAuthedTv.setText(isAuthed ? "实名认证：已认证" : "实名认证：未认证");
        // The real-name button is hidden once the stored flag is true, so it can only be pressed
        // while not authed.
        mRealNameBtn.setVisibility(isAuthed ? View.GONE : View.VISIBLE);
        // This key holds the bound number itself. An empty or missing value means not bound and
        // shows the bind form; any text is shown as the number and hides the form.
        String bindPhone = SPUtils.getInstance().getString(SPConstants.SP_KEY_IS_BIND_PHONE);
        mPhoneTv.setText(TextUtils.isEmpty(bindPhone) ? "绑定手机：未绑定" : "绑定手机：" + bindPhone);
        mBindLayout.setVisibility(TextUtils.isEmpty(bindPhone) ? View.VISIBLE : View.GONE);
        mMessageTv.setText(SPUtils.getInstance().getString(SPConstants.SP_KEY_MESSAGE_CONTENT));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getId(this, "sogou_game_sdk_float_user_realname")) {
            // On success only the survey is fetched again, and the status changes on screen once
            // the new value is stored. A failure leaves everything as it was.
            RealNameActivity.realName(this, new RealNameCallback() {
                @Override
                public void realNameSuccess() {
                    UserSurveyManager.getInstance().setSurveyBean();
                }

                @Override
                public void realNameFail(int code, String msg) {
                }
            }, new RealNameBean(1, "根据国家相关规定，请完成实名认证", "实名认证", 1));
        } else if (id == ResUtils.getId(this, "sogou_game_sdk_float_user_send_code")) {
            sendBindPhoneSMS();
        } else if (id == ResUtils.getId(this, "sogou_game_sdk_float_user_bind")) {
            bindPhone();
        } else if (id == ResUtils.getId(this, "sogou_game_sdk_float_user_switch")) {
            // Passes whatever listener the latest getInstance call stored.
            SogouGamePlatform.getInstance().switchUser(this, sSwitchUserListener);
        }
    }

    private void sendBindPhoneSMS() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        String mobile = mMobileEt.getText().toString().trim();
        // A missing user and an empty number both stop here with the same prompt, before any
        // request is made.
        if (userInfo == null || TextUtils.isEmpty(mobile)) {
            ToastUtil.showShortMessage("请输入手机号");
            return;
        }
        // Only the number and the user's session fields are sent; the code the user types later is
        // checked by bindPhone.
        UserServerServiceClient.getUserService().sendBindPhoneSMS(mobile, userInfo.getSessionKey(), userInfo.getSgid(), userInfo.getUserId()).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> responseObj) {
                // Code 0 means sent. Any other code shows the server's msg, and a null body shows
                // a fixed failure text.
                if (responseObj != null && responseObj.getCode() == 0) {
                    ToastUtil.showShortMessage("验证码已发送");
                } else {
                    ToastUtil.showShortMessage(responseObj == null ? "发送失败" : responseObj.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtil.showShortMessage("网络异常");
            }
        });
    }

    private void bindPhone() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        String mobile = mMobileEt.getText().toString().trim();
        String captcha = mCodeEt.getText().toString().trim();
        // Both fields are trimmed before the check, so input that is only whitespace counts as
        // empty.
        if (userInfo == null || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(captcha)) {
            ToastUtil.showShortMessage("请输入手机号和验证码");
            return;
        }
        // Argument order differs from sendBindPhoneSMS: the captcha comes first, then the mobile.
        UserServerServiceClient.getUserService().bindPhone(captcha, mobile, userInfo.getSessionKey(), userInfo.getSgid(), userInfo.getUserId()).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> responseObj) {
                if (responseObj != null && responseObj.getCode() == 0) {
                    ToastUtil.showShortMessage("绑定成功");
                    // The bind form disappears only after the refetched survey stores a bind-phone
                    // value and the listener redraws.
                    UserSurveyManager.getInstance().setSurveyBean();
                } else {
                    ToastUtil.showShortMessage(responseObj == null ? "绑定失败" : responseObj.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Transport failures get one generic toast in both requests; nothing is retried.
                ToastUtil.showShortMessage("网络异常");
            }
        });
    }
}
