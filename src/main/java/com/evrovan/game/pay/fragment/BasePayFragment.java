/*
 * Gives each pay fragment its payment, session user, result callback and service, all read once in
 * onCreate, so subclasses can use them from onCreateView on. Network steps subclass PayStep. It
 * drops answers that arrive after the fragment is detached, turns a null answer, a non-zero code
 * or a failed request into payFail, and passes only a successful answer's data to onOk. payStatus
 * and isPaid are the shared way to ask whether an order is paid.
 */
package com.evrovan.game.pay.fragment;

import android.os.Bundle;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.pay.network.SogouPayServerClient;
import com.evrovan.game.pay.network.SogouPayServerService;
import com.evrovan.game.pay.payUtils.PayUtil;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

import retrofit2.Call;

/**
 * What the pay screen's order fragments share: the payment from the "payParam" argument, the
 * logged-in user, the host's PayCallback, the pay service, and the steps of an order.
 */
public abstract class BasePayFragment extends BaseFragment {

    protected PayParam mPayParam;
    protected UserInfo mUserInfo;
    protected PayCallback mPayCallback;
    protected SogouPayServerService mService;

    /**
     * Subclasses build their arguments from this, so onCreate finds the payment under the same
     * key.
     */
    protected static Bundle payArgs(PayParam payParam) {
        Bundle args = new Bundle();
        args.putSerializable("payParam", payParam);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments created without payArgs have no payParam here.
        mPayParam = (PayParam) getArguments().getSerializable("payParam");
        // Read once; a later change of user does not reach this fragment.
        mUserInfo = UserManager.getInstance().getUserInfo();
        mPayCallback = getActivityCallback(PayCallback.class);
        mService = SogouPayServerClient.getGameServerService();
    }

    protected Call<JsonDataBaseResponse<Object>> payStatus(String orderId) {
        // Uses the session fields of the user read in onCreate.
        return mService.getPayStatus(orderId, mUserInfo.getSessionKey(), mUserInfo.getSgid(), mUserInfo.getUserId());
    }

    /**
     * The data of getPayStatus says the order is paid.
     */
    protected static boolean isPaid(Object data) {
        // The data must carry a numeric status. Only 1 counts as paid, so values such as 0 or 2
        // read as unpaid.
        return PayUtil.toJson(data).get("status").getAsInt() == 1;
    }

    /**
     * A step of the payment: its data goes to onOk; a refusal or no answer ends the payment.
     */
    protected abstract class PayStep extends SdkCallback<JsonDataBaseResponse<Object>> {
        abstract void onOk(Object data);

        @Override
        public void onResponse(JsonDataBaseResponse<Object> response) {
            // A late answer to a screen the user has left touches neither the callback nor the
            // views of the detached fragment.
            if (!isAdded()) {
                return;
            }
            // A null answer and onFailure both report -3 with the same message, so the host cannot
            // tell them apart.
            if (response == null) {
                mPayCallback.payFail(-3, "网络错误");
            } else if (response.getCode() != 0) {
                // The server's own code and message reach the host unchanged.
                mPayCallback.payFail(response.getCode(), response.getMsg());
            } else {
                onOk(response.getData());
            }
        }

        @Override
        public void onFailure(Throwable t) {
            if (isAdded()) {
                mPayCallback.payFail(-3, "网络错误");
            }
        }
    }
}
