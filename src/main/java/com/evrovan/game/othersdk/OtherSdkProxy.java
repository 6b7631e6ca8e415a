/*
 * Finds, creates and caches the host's OtherSdk adapter, then forwards init, login, user switch,
 * exit and payment to it unchanged. Every call, isOtherSDK included, rereads the application's
 * manifest meta-data, compares the declared class name with the cached one, and builds a new
 * adapter by reflection only when the name differs. The adapter and its class name are shared
 * fields of the singleton. Callers check isOtherSDK first, because the forwarding methods call the
 * adapter directly.
 */
package com.evrovan.game.othersdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.callback.InitCallback;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.utils.Logger;

/**
 * The SDK's door to an overseas SDK the host app bundles. The host declares its OtherSdk adapter
 * in its manifest: meta-data android:name="OTHER_SDK" android:value="the adapter's class name".
 * Without it (or when the class does not load) isOtherSDK() is false. The other
 * methods are called only when it is true.
 */
public class OtherSdkProxy {
    private static final String TAG = "OtherSdkProxy";

    /**
     * The class name the cached adapter was built from; null while none is declared.
     */
    private String mClassName;
    /**
     * The current adapter; null when no name is declared or the class failed to load.
     */
    private OtherSdk mOtherSdk;

    private static class OtherSdkProxyHolder {
        private static final OtherSdkProxy INSTANCE = new OtherSdkProxy();
    }

    public static OtherSdkProxy getInstance() {
        return OtherSdkProxyHolder.INSTANCE;
    }

    public boolean isOtherSDK() {
        return getOtherSdk() != null;
    }

    /**
     * Reads the declaration each time; the adapter is created again only when the declared class
     * changes.
     */
    private OtherSdk getOtherSdk() {
        String className = null;
        Context context = CommonModule.getInstance().getApplicationContext();
        try {
            // metaData is null when the application declares no meta-data at all, which reads the
            // same as a missing OTHER_SDK entry.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            className = metaData == null ? null : metaData.getString("OTHER_SDK");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.toString());
        }
        // A null name always resets the cache. An unchanged name keeps whatever is cached,
        // including null after a failed load, so a class that failed once is not tried again until
        // the declared name changes.
        if (className == null || !className.equals(mClassName)) {
            mClassName = className;
            mOtherSdk = null;
            if (className != null) {
                try {
                    // newInstance needs a public no-argument constructor; a class that does not
                    // implement OtherSdk fails the cast, and the catch turns that into a null
                    // adapter too.
                    mOtherSdk = (OtherSdk) Class.forName(className).newInstance();
                } catch (Exception e) {
                    Logger.e(TAG, "OTHER_SDK " + className + " does not load: " + e);
                }
            }
        }
        return mOtherSdk;
    }

    /**
     * Each forwarder goes through getOtherSdk again and does not read the mOtherSdk field
     * directly.
     */
    public void init(Context context, InitCallback callback) {
        getOtherSdk().init(context, callback);
    }

    public void login(Activity activity, LoginListener listener) {
        getOtherSdk().login(activity, listener);
    }

    public void switchUser(Context context, SwitchUserListener listener) {
        getOtherSdk().switchUser(context, listener);
    }

    public void onExit() {
        getOtherSdk().exit();
    }

    public void otherPay(Context context, String currency, float rate, String productName, int amount, String appData, boolean appmodes, PayCallback callback) {
        getOtherSdk().pay(context, currency, rate, productName, amount, appData, appmodes, callback);
    }
}
