package com.evrovan.game.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SoHandler;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.pay.listener.QrCodePayCallback;
import com.evrovan.game.pay.network.SogouPayServerClient;
import com.evrovan.game.pay.network.SogouPayServerService;
import com.evrovan.game.pay.payUtils.PayUtil;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.google.gson.JsonObject;

import retrofit2.Call;

/**
 * The cloud's QR payment: places the order for the channel (71 Alipay, 72 WeChat), shows the
 * server's qrCode as text (no QR image library is bundled) and asks getPayStatus every few
 * seconds until the order is paid or the fragment is gone.
 */
public class QrCodePayFragment extends BaseFragment implements View.OnClickListener {

    private static final long POLL_INTERVAL = 3000;

    private PayParam mPayParam;
    private int mChannel;
    private UserInfo mUserInfo;
    private PayCallback mPayCallback;
    private QrCodePayCallback mQrCodePayCallback;
    private SogouPayServerService mService;
    private TextView qrCodeTv;
    private String mOrderId;

    private final Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            pollPayStatus();
        }
    };

    public static QrCodePayFragment newInstance(PayParam payParam, int channel) {
        Bundle args = new Bundle();
        args.putSerializable("payParam", payParam);
        args.putInt("channel", channel);
        QrCodePayFragment fragment = new QrCodePayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPayParam = (PayParam) getArguments().getSerializable("payParam");
        mChannel = getArguments().getInt("channel");
        mUserInfo = UserManager.getInstance().getUserInfo();
        mPayCallback = getActivityCallback(PayCallback.class);
        mQrCodePayCallback = getActivityCallback(QrCodePayCallback.class);
        mService = SogouPayServerClient.getGameServerService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_pay_qrcode"), container, false);
        ((TextView) v.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_qr_title"))).setText(mChannel == 71 ? "请使用支付宝扫码支付" : "请使用微信扫码支付");
        qrCodeTv = (TextView) v.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_qr_code"));
        v.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_qr_close")).setOnClickListener(this);
        placeOrder();
        return v;
    }

    private void placeOrder() {
        Call<JsonDataBaseResponse<Object>> call = mChannel == 71
                ? mService.aliQrCodePay(mPayParam.amount, mPayParam.appData, mPayParam.productName, mUserInfo.getSessionKey(), mUserInfo.getSgid(), GameSDKConfigs.sid, mUserInfo.getUserId())
                : mService.wxQrCodePay(mPayParam.amount, mPayParam.appData, mPayParam.productName, mUserInfo.getSessionKey(), mUserInfo.getSgid(), GameSDKConfigs.sid, mUserInfo.getUserId());
        call.enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> response) {
                if (!isAdded()) {
                    return;
                }
                if (response == null) {
                    mPayCallback.payFail(-3, "网络错误");
                } else if (response.getCode() != 0) {
                    mPayCallback.payFail(response.getCode(), response.getMsg());
                } else {
                    JsonObject data = PayUtil.toJson(response.getData());
                    mOrderId = data.get("orderId").getAsString();
                    qrCodeTv.setText(data.get("qrCode").getAsString());
                    SoHandler.getInstance().postDelayed(mPollTask, POLL_INTERVAL);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (isAdded()) {
                    mPayCallback.payFail(-3, "网络错误");
                }
            }
        });
    }

    /**
     * Unpaid or no answer asks again later; only a paid order ends the polling with success.
     */
    private void pollPayStatus() {
        mService.getPayStatus(mOrderId, mUserInfo.getSessionKey(), mUserInfo.getSgid(), mUserInfo.getUserId()).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> response) {
                if (!isAdded()) {
                    return;
                }
                if (response != null && response.getCode() == 0 && PayUtil.toJson(response.getData()).get("status").getAsInt() == 1) {
                    mPayCallback.paySuccess(mOrderId);
                } else {
                    SoHandler.getInstance().postDelayed(mPollTask, POLL_INTERVAL);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (isAdded()) {
                    SoHandler.getInstance().postDelayed(mPollTask, POLL_INTERVAL);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        mQrCodePayCallback.onBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SoHandler.getInstance().removeCallbacks(mPollTask);
    }
}
