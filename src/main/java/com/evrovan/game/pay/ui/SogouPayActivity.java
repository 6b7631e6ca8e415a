/*
 * Relays a payment outcome from whichever pay fragment is showing back to the game's PayCallback,
 * then closes. pay keeps the callback in a static field and starts the screen with the PayParam as
 * an extra. onCreate reads the PayParam back and chooses between HaiMaWanPayFragment and
 * SogouPayFragment using CommonUtil.isInHaimaCloud. The fragments later call paySuccess, payFail,
 * onBack or onReplace on this activity. The system back key goes through the same onBack path.
 */
package com.evrovan.game.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.base.BaseTransparentActivity;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.pay.fragment.HaiMaWanPayFragment;
import com.evrovan.game.pay.fragment.SogouPayFragment;
import com.evrovan.game.pay.listener.QrCodePayCallback;

/**
 * The pay screen. Its fragments report the outcome here; the game hears one outcome per pay call
 * and the screen closes with it. Codes of payFail: -1 cancelled, -2 not paid, -3 no answer from
 * the server, else the server's own code.
 */
public class SogouPayActivity extends BaseTransparentActivity implements QrCodePayCallback, PayCallback {

    /**
     * Static so pay can hand the callback to the screen it starts; cleared after one outcome.
     */
    private static PayCallback mPayCallback;

    public static void pay(Context context, PayParam payParam, PayCallback payCallback) {
        // A second pay call made before the first screen reports overwrites this, so only the
        // newest caller hears an outcome.
        mPayCallback = payCallback;
        Intent intent = new Intent(context, SogouPayActivity.class);
        intent.putExtra("payParam", payParam);
        // NEW_TASK is required when context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back under the same "payParam" key that pay writes.
        PayParam payParam = (PayParam) getIntent().getSerializableExtra("payParam");
        if (CommonUtil.isInHaimaCloud()) {
            addFragment(HaiMaWanPayFragment.newInstance(payParam), true);
        } else {
            addFragment(SogouPayFragment.newInstance(payParam), true);
        }
    }

    /**
     * Fills the WindowScale from the base class with separate width and height factors for
     * landscape and portrait.
     */
    @Override
    public void getFloatWindowScale(WindowScale windowScale) {
        windowScale.landscapeWidthScale = 0.6f;
        windowScale.landscapeHeightScale = 0.95f;
        windowScale.portraitWidthScale = 0.9f;
        windowScale.portraitHeightScale = 0.6f;
    }

    @Override
    public void paySuccess(String orderId) {
        // The field is read and cleared before the call, so the callback runs at most once even if
        // both outcomes fire. A pay started from inside the callback also keeps its new callback.
        PayCallback payCallback = mPayCallback;
        mPayCallback = null;
        if (payCallback != null) {
            payCallback.paySuccess(orderId);
        }
        // finish runs even when no callback is left, so a late outcome still closes the screen.
        finish();
    }

    @Override
    public void payFail(int code, String msg) {
        PayCallback payCallback = mPayCallback;
        mPayCallback = null;
        if (payCallback != null) {
            payCallback.payFail(code, msg);
        }
        finish();
    }

    @Override
    public void onBack() {
        payFail(-1, "取消支付");
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the system back key reports the same cancellation
        // as a fragment's onBack.
        onBack();
    }

    @Override
    public void onReplace(BaseFragment fragment, boolean addToBackStack) {
        // Fragments ask the activity to swap screens through this instead of managing transactions
        // themselves.
        replaceFragment(fragment, addToBackStack);
    }
}
