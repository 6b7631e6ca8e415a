/*
 * Declares the calls the SDK forwards to a host-supplied overseas SDK: init, login, switching
 * user, exit and payment, each reporting back through the platform's callback types.
 */
package com.evrovan.game.othersdk;

import android.app.Activity;
import android.content.Context;

import com.evrovan.game.common.callback.InitCallback;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.common.callback.SwitchUserListener;

/**
 * What the host app's adapter for its overseas SDK implements (with a public no-argument
 * constructor). OtherSdkProxy creates it and hands the platform's calls to it.
 */
public interface OtherSdk {
    void init(Context context, InitCallback callback);

    void login(Activity activity, LoginListener listener);

    void switchUser(Context context, SwitchUserListener listener);

    void exit();

    /**
     * currency and rate reach the adapter unchanged from SogouPayManager.otherPay, together with
     * the same product, amount and app data a normal payment carries.
     */
    void pay(Context context, String currency, float rate, String productName, int amount, String appData, boolean appmodes, PayCallback callback);
}
