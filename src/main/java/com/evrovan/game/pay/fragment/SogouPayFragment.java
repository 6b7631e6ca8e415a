/*
 * Drives the main pay screen. onCreateView shows the product, the red amount and the account,
 * wires five buttons by resource name and loads the S-coin balance. An app payment places an
 * order, passes an optional real-name step, opens the payment app and stores the order id;
 * onResume then asks for its status once and reports paySuccess or payFail. S-coin payment sends
 * the typed password, first saving it as the new password when the account has none, and checks
 * the resulting order the same way. Server answers go through PayStep, so refusals and network
 * errors end as payFail.
 */
package com.evrovan.game.pay.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.pay.bean.UnionPayBean;
import com.evrovan.game.pay.bean.WxApiPayBean;
import com.evrovan.game.pay.payUtils.PayUtil;
import com.evrovan.game.user.bean.RealNameBean;
import com.evrovan.game.user.listener.RealNameCallback;
import com.evrovan.game.user.ui.realname.RealNameActivity;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;

/**
 * The pay screen outside the cloud. Alipay, WeChat and UnionPay create an order whose order info
 * goes to the payment app as an ACTION_VIEW Intent; when the screen is back, getPayStatus decides
 * what the game hears. S-coin pays from the balance with the S-coin password, set first when
 * there is none.
 */
public class SogouPayFragment extends BasePayFragment implements View.OnClickListener {

    private TextView balanceTv;
    private EditText pwdEt;
    /**
     * Set from getScoinMessage and false until that answer arrives, so a tap before then takes the
     * set-password path.
     */
    private boolean mHasPassword;

    /**
     * The order handed to the payment app; its status is asked for when the screen resumes.
     */
    private String mWaitOrderId;

    public static SogouPayFragment newInstance(PayParam payParam) {
        SogouPayFragment fragment = new SogouPayFragment();
        fragment.setArguments(payArgs(payParam));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_pay_main"), container, false);
        ((TextView) find(v, "sogou_game_sdk_pay_product")).setText("商品：" + mPayParam.productName);
        ((TextView) find(v, "sogou_game_sdk_pay_amount")).setText(Html.fromHtml(String.format("金额：%s 元", PayUtil.redFontString(mPayParam.amount))));
        ((TextView) find(v, "sogou_game_sdk_pay_account")).setText("账号：" + mPayParam.user);
        balanceTv = (TextView) find(v, "sogou_game_sdk_pay_scoin_balance");
        pwdEt = (EditText) find(v, "sogou_game_sdk_pay_scoin_pwd");
        // All five buttons share onClick, which tells them apart by id.
        for (String name : new String[]{"sogou_game_sdk_pay_close", "sogou_game_sdk_pay_alipay", "sogou_game_sdk_pay_wechat", "sogou_game_sdk_pay_unionpay", "sogou_game_sdk_pay_scoin"}) {
            find(v, name).setOnClickListener(this);
        }
        // Loaded each time the view is created; the balance and hint stay blank until it answers.
        loadScoin();
        return v;
    }

    /**
     * Looks the id up by name on every call.
     */
    private View find(View v, String name) {
        return v.findViewById(ResUtils.getId(mContext, name));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on returns that have nothing to do with payment; only a stored id
        // triggers a check.
        if (mWaitOrderId != null) {
            String orderId = mWaitOrderId;
            // Cleared before the request, so a second resume does not ask about the same order
            // again.
            mWaitOrderId = null;
            checkPayStatus(orderId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids come from getIdentifier and not compiled constants, so each branch looks its id up
        // again.
        if (id == ResUtils.getId(mContext, "sogou_game_sdk_pay_close")) {
            getActivity().onBackPressed();
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_pay_alipay")) {
            // The boolean picks the answer type in placeOrder; only WeChat passes true.
            placeOrder(mService.aliPay(formMap()), false);
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_pay_wechat")) {
            placeOrder(mService.apiPay(formMap()), true);
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_pay_unionpay")) {
            placeOrder(mService.unionPay(formMap()), false);
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_pay_scoin")) {
            scoinPay();
        }
    }

    /**
     * Built fresh for each tap; amount, sid and userId go as decimal strings, so 6 yuan is sent as
     * "6".
     */
    private HashMap<String, String> formMap() {
        HashMap<String, String> formMap = new HashMap<>();
        formMap.put("amount", String.valueOf(mPayParam.amount));
        formMap.put("appData", mPayParam.appData);
        formMap.put("productName", mPayParam.productName);
        formMap.put("sessionKey", mUserInfo.getSessionKey());
        formMap.put("sgid", mUserInfo.getSgid());
        formMap.put("sid", String.valueOf(GameSDKConfigs.sid));
        formMap.put("userId", String.valueOf(mUserInfo.getUserId()));
        return formMap;
    }

    /**
     * WeChat answers a WxApiPayBean; Alipay and UnionPay answer a UnionPayBean.
     */
    private void placeOrder(Call<JsonDataBaseResponse<Object>> call, final boolean weixin) {
        call.enqueue(new PayStep() {
            @Override
            void onOk(Object data) {
                if (weixin) {
                    WxApiPayBean bean = PayUtil.toBean(data, WxApiPayBean.class);
                    // Both bean types expose orderId, params.orderInfo and springWindowVo, so the
                    // rest of the flow is the same for all three apps.
                    checkRealName(bean.orderId, bean.params.orderInfo, bean.springWindowVo);
                } else {
                    UnionPayBean bean = PayUtil.toBean(data, UnionPayBean.class);
                    checkRealName(bean.orderId, bean.params.orderInfo, bean.springWindowVo);
                }
            }
        });
    }

    /**
     * A real-name window of a type other than 0 comes first; only its success goes on with the order.
     */
    private void checkRealName(final String orderId, final String orderInfo, RealNameBean springWindowVo) {
        // A null window is treated like type 0 and skips the real-name step.
        if (springWindowVo != null && springWindowVo.getType() != 0) {
            RealNameActivity.realName(mContext, new RealNameCallback() {
                @Override
                public void realNameSuccess() {
                    openPayApp(orderId, orderInfo);
                }

                @Override
                public void realNameFail(int code, String msg) {
                    // A failed real-name step reports its own code and message, and the payment
                    // app is not opened.
                    mPayCallback.payFail(code, msg);
                }
            }, springWindowVo);
        } else {
            openPayApp(orderId, orderInfo);
        }
    }

    private void openPayApp(String orderId, String orderInfo) {
        // orderInfo is parsed as is, so it must be a URI that some payment app can open.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(orderInfo));
        // When no app claims the URI, nothing is stored, so no status check follows.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            // Stored before the app starts, so the onResume that runs on return finds it.
            mWaitOrderId = orderId;
            mContext.startActivity(intent);
        } else {
            ToastUtil.showShortMessage("未安装支付应用");
        }
    }

    private void checkPayStatus(final String orderId) {
        payStatus(orderId).enqueue(new PayStep() {
            @Override
            void onOk(Object data) {
                // An answer whose status is not 1 reports -2; network failures report -3 through
                // PayStep.
                if (isPaid(data)) {
                    mPayCallback.paySuccess(orderId);
                } else {
                    mPayCallback.payFail(-2, "未支付");
                }
            }
        });
    }

    private void loadScoin() {
        mService.getScoinMessage(mUserInfo.getSessionKey(), mUserInfo.getSgid(), mUserInfo.getUserId()).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> response) {
                // Any failure leaves the balance blank and mHasPassword false.
                if (isAdded() && response != null && response.getCode() == 0) {
                    JsonObject data = PayUtil.toJson(response.getData());
                    // Both hasPassword and balance must be present; toJson gives an empty object
                    // when the data is not an object.
                    mHasPassword = data.get("hasPassword").getAsBoolean();
                    balanceTv.setText("S币余额：" + data.get("balance").getAsInt());
                    pwdEt.setHint(mHasPassword ? "请输入S币支付密码" : "请设置S币支付密码");
                }
            }

            // A failed lookup is silent, and the pay buttons still respond.
            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    private void scoinPay() {
        final String password = pwdEt.getText().toString();
        // An empty field only shows a toast, and no request is sent.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShortMessage(mHasPassword ? "请输入S币支付密码" : "请设置S币支付密码");
        } else if (mHasPassword) {
            sendScoinPay(password);
        } else {
            // The typed password becomes the new S-coin password and, once the server accepts it,
            // is used at once for this payment.
            mService.setScoinPayPwd(password, mUserInfo.getSessionKey(), mUserInfo.getSgid(), mUserInfo.getUserId()).enqueue(new PayStep() {
                @Override
                void onOk(Object data) {
                    // Set so a later tap pays directly without setting the password again.
                    mHasPassword = true;
                    sendScoinPay(password);
                }
            });
        }
    }

    private void sendScoinPay(String password) {
        // The amount goes as a string on this route, while the QR routes send an int.
        mService.scoinPay(String.valueOf(mPayParam.amount), mPayParam.appData, password, mUserInfo.getSessionKey(), mUserInfo.getSgid(), GameSDKConfigs.sid, mUserInfo.getUserId()).enqueue(new PayStep() {
            @Override
            void onOk(Object data) {
                // The order id from the S-coin answer is checked once, the same way as on return
                // from a payment app.
                checkPayStatus(PayUtil.toJson(data).get("orderId").getAsString());
            }
        });
    }
}
