/*
 * Stand-in for an overseas SDK that a host app may bundle; no vendor SDK is added. A host declares
 * it with the manifest meta-data OTHER_SDK = com.evrovan.stub.othersdk.StandInOtherSdk.
 * Its login and switch answer the account set in StandInOtherSdk.account (what its own login page
 * would take), its purchase always answers unpaid, and exit does nothing.
 */
package com.evrovan.stub.othersdk;

import android.app.Activity;
import android.content.Context;

import com.evrovan.game.common.callback.InitCallback;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.othersdk.OtherSdk;
import com.evrovan.game.user.UserInfo;

import java.util.UUID;

public class StandInOtherSdk implements OtherSdk {

    /**
     * The account the player gives; null or "" means none was given.
     */
    public static String account;

    @Override
    public void init(Context context, InitCallback callback) {
        callback.initSuccess();
    }

    @Override
    public void login(Activity activity, LoginListener listener) {
        if (account == null || account.isEmpty()) {
            listener.loginFail(1, "未登录");
        } else {
            listener.loginSuccess(0, userInfo());
        }
    }

    @Override
    public void switchUser(Context context, SwitchUserListener listener) {
        if (account == null || account.isEmpty()) {
            listener.switchFail(1, "未登录");
        } else {
            listener.switchSuccess(0, userInfo());
        }
    }

    @Override
    public void exit() {
    }

    @Override
    public void pay(Context context, String currency, float rate, String productName, int amount, String appData, boolean appmodes, PayCallback callback) {
        callback.payFail(-2, "未支付");
    }

    private static UserInfo userInfo() {
        return new UserInfo(account.hashCode() & 0x7fffffffL, account, UUID.randomUUID().toString(), "other-" + account, 1, true);
    }
}
