/*
 * Registration screen that first asks the server whether the user name can be used and registers
 * only if it can, keeping one loading dialog open across both requests. Plain registration and
 * single-game binding differ only in which service call is made. Both answers go through
 * LoginHelper.userCallback, which builds a User and adds the typed password. A successful user
 * goes to the host's UserLoginListener, and every failure ends in showError.
 */
package com.evrovan.game.user.ui.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.DeviceUtil;
import com.evrovan.game.common.utils.LoadingDialogHelper;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.util.LoginHelper;
import com.evrovan.singlegame.sdk.bean.SingleGameDeviceInfo;

/**
 * 账号注册；单机游转网游时注册并绑定单机账号
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_SINGLE = "single";
    private static final String ARG_BIND_UID = "bind_uid";

    /**
     * The host must implement RegisterCallback for the back button; the success path looks up
     * UserLoginListener separately.
     */
    private RegisterCallback mCallback;
    private EditText accountEt;
    private EditText passwordEt;
    private TextView errorTv;

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        // The empty Bundle keeps getArguments non-null, and a missing ARG_SINGLE reads as false,
        // so this form always uses the plain register call.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * @param isSingle 是否绑定单机账号
     * @param bindUid  单机账号uid，0 时取sdcard上单机游戏的uid
     */
    public static RegisterFragment singleNewInstance(boolean isSingle, int bindUid) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SINGLE, isSingle);
        args.putInt(ARG_BIND_UID, bindUid);
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = getActivityCallback(RegisterCallback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_register_fragment"), container, false);
        accountEt = v.findViewById(ResUtils.getId(mContext, "register_account"));
        passwordEt = v.findViewById(ResUtils.getId(mContext, "register_password"));
        errorTv = v.findViewById(ResUtils.getId(mContext, "register_error"));
        v.findViewById(ResUtils.getId(mContext, "register_btn")).setOnClickListener(this);
        v.findViewById(ResUtils.getId(mContext, "register_back")).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getId(mContext, "register_back")) {
            mCallback.onRegBack();
        } else if (v.getId() == ResUtils.getId(mContext, "register_btn")) {
            // The user name is trimmed; the password is kept exactly as typed.
            checkAndRegister(accountEt.getText().toString().trim(), passwordEt.getText().toString());
        }
    }

    private void checkAndRegister(final String userName, final String password) {
        errorTv.setText("");
        LoadingDialogHelper.show(mContext);
        UserServerServiceClient.getUserService().checkUserName(userName).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> responseObj) {
                // Code 0 means the name passed the check. Any other code shows the server message
                // and skips registration.
                if (responseObj != null && responseObj.getCode() == 0) {
                    register(userName, password);
                } else {
                    showError(responseObj == null ? "网络错误" : responseObj.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showError("网络错误");
            }
        });
    }

    private void register(String userName, String password) {
        // The typed password is passed in so the returned User carries it. The loading dialog from
        // checkAndRegister is still open here and is closed in both branches.
        SdkCallback<JsonDataBaseResponse<Object>> callback = LoginHelper.userCallback(password, new UserLoginListener() {
            @Override
            public void loginSuccess(int code, User user) {
                LoadingDialogHelper.dismiss();
                UserLoginListener host = getActivityCallback(UserLoginListener.class);
                if (host != null) {
                    // If the host does not implement UserLoginListener, a success only closes the
                    // dialog.
                    host.loginSuccess(0, user);
                }
            }

            @Override
            public void loginFail(int code, String msg) {
                showError(msg);
            }
        });
        Bundle args = getArguments();
        if (args.getBoolean(ARG_SINGLE)) {
            int bindUid = args.getInt(ARG_BIND_UID);
            // Worked case: singleNewInstance(true, 0) reads the uid from the sdcard device info,
            // and when there is no info the request still goes out with bindUid 0.
            if (bindUid == 0) {
                SingleGameDeviceInfo info = DeviceUtil.getSingleGameDeviceInfoSDCard();
                bindUid = info == null ? 0 : Integer.parseInt(info.getUid());
            }
            UserServerServiceClient.getUserService().singleNormalRegister(bindUid, null, null, password, userName).enqueue(callback);
        } else {
            UserServerServiceClient.getUserService().normalRegister(null, null, password, userName).enqueue(callback);
        }
    }

    /**
     * Single exit for failures: it closes the dialog opened in checkAndRegister and shows the
     * message.
     */
    private void showError(String msg) {
        LoadingDialogHelper.dismiss();
        errorTv.setText(msg);
    }

    public interface RegisterCallback {
        void onRegBack();
    }
}
