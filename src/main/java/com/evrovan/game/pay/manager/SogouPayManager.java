/*
 * Entry point for payments. pay checks for a logged-in user, packs the arguments into a PayParam
 * and opens the pay screen. otherPay sends overseas purchases to the host's other SDK through
 * OtherSdkProxy. Both fail at once through the host's PayCallback with code -4 when their
 * precondition is missing.
 */
package com.evrovan.game.pay.manager;

import android.content.Context;

import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.othersdk.OtherSdkProxy;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.pay.ui.SogouPayActivity;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

public class SogouPayManager {

    private static class SogouPayManagerHolder {
        private static final SogouPayManager INSTANCE = new SogouPayManager();
    }

    public static SogouPayManager getInstance() {
        return SogouPayManagerHolder.INSTANCE;
    }

    /**
     * Opens the pay screen for the logged-in user. amount is in whole yuan; appmodes is taken as
     * the platform passes it and the pay screen does not use it.
     */
    public void pay(Context context, String productName, int amount, String appData, boolean appmodes, PayCallback payCallback) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Without a user there is no session to place orders with, so nothing is opened.
        if (userInfo == null) {
            payCallback.payFail(-4, "请先登录");
            return;
        }
        PayParam payParam = new PayParam();
        payParam.user = userInfo.getUserName();
        payParam.amount = amount;
        // Nulls become empty strings, so the screen text and the order form never carry null for
        // these fields.
        payParam.productName = productName == null ? "" : productName;
        payParam.appData = appData == null ? "" : appData;
        // qrcodePay is left null here, which shows both QR buttons.
        SogouPayActivity.pay(context, payParam, payCallback);
    }

    /**
     * The overseas purchase exists only in the other SDK the host app bundles.
     */
    public void otherPay(Context context, String currency, float rate, String productName, int amount, String appData, boolean appmodes, PayCallback payCallback) {
        // isOtherSDK reads the manifest and may build the adapter; otherPay then reads the
        // manifest again before forwarding.
        if (OtherSdkProxy.getInstance().isOtherSDK()) {
            OtherSdkProxy.getInstance().otherPay(context, currency, rate, productName, amount, appData, appmodes, payCallback);
        } else {
            payCallback.payFail(-4, "未接入海外SDK");
        }
    }
}
