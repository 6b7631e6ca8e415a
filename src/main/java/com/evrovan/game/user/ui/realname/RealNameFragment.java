/*
 * Real-name form that submits the typed name and ID number for whoever is logged in at the moment
 * of the tap. The session key, sgid and user id come from UserManager's current UserInfo, so a
 * user must be logged in before submitting. Success goes to the host through RealNameCallback,
 * while failures stay in the form as text in errorTv.
 */
package com.evrovan.game.user.ui.realname;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.LoadingDialogHelper;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.listener.RealNameCallback;
import com.evrovan.game.user.network.UserServerServiceClient;

/**
 * 填写实名信息（姓名、身份证号），提交给当前登录用户
 */
public class RealNameFragment extends BaseFragment implements View.OnClickListener {

    /** 证件类型：身份证 */
    private static final int CERT_TYPE_ID_CARD = 1;

    private EditText nameEt;
    private EditText certNumEt;
    private TextView errorTv;

    /**
     * 两个参数为调用方的状态，表单不依赖它们
     */
    public static RealNameFragment newInstance(boolean isPay, int type) {
        return new RealNameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_realname_fragment"), container, false);
        nameEt = v.findViewById(ResUtils.getId(mContext, "realname_name"));
        certNumEt = v.findViewById(ResUtils.getId(mContext, "realname_cert_num"));
        errorTv = v.findViewById(ResUtils.getId(mContext, "realname_error"));
        // Only the submit button gets this listener, so onClick needs no id check.
        v.findViewById(ResUtils.getId(mContext, "realname_submit")).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        errorTv.setText("");
        LoadingDialogHelper.show(mContext);
        // The inputs are only trimmed; any check of the name and number is left to the server,
        // whose message is shown on failure.
        UserServerServiceClient.getUserService().realName(certNumEt.getText().toString().trim(), CERT_TYPE_ID_CARD, "",
                nameEt.getText().toString().trim(), userInfo.getSessionKey(), userInfo.getSgid(), userInfo.getUserId())
                .enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
                    @Override
                    public void onResponse(JsonDataBaseResponse<Object> responseObj) {
                        LoadingDialogHelper.dismiss();
                        if (responseObj != null && responseObj.getCode() == 0) {
                            // The host is looked up when the answer arrives and may not implement
                            // the interface; then a success only dismisses the dialog.
                            RealNameCallback callback = getActivityCallback(RealNameCallback.class);
                            if (callback != null) {
                                callback.realNameSuccess();
                            }
                        } else {
                            // A null response shows the same network error text as a transport
                            // failure.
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
}
