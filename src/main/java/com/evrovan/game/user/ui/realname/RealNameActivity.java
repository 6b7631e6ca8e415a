/*
 * Transparent host activity for the real-name prompt. realName stores the caller's callback in a
 * static field and launches the activity with the bean as an extra. onCreate shows a
 * NeedAuthedFragment for that bean. The realNameSuccess and realNameFail overrides relay the
 * outcome to the stored callback once and then finish the activity.
 */
package com.evrovan.game.user.ui.realname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.base.BaseTransparentActivity;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.user.bean.RealNameBean;
import com.evrovan.game.user.listener.RealNameCallback;

public class RealNameActivity extends BaseTransparentActivity implements CallBackListener, RealNameCallback {

    public static boolean isAddRealName = false;

    /**
     * Static so that the activity started by the intent can reach the callback given to realName.
     * Each relay clears it, so a later result goes nowhere until realName sets a new one.
     */
    private static RealNameCallback mRealNameCallback;

    private RealNameBean realbean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Log.i("防沉迷时间到。。", "");
        if (intent != null) {
            // The bean travels as an intent extra, and NeedAuthedFragment copies it again into its
            // own arguments.
            realbean = (RealNameBean) intent.getExtras().get("realbean");
            addFragment(NeedAuthedFragment.newInstance(realbean), true);

        }
    }

    @Override
    public void getFloatWindowScale(WindowScale windowScale) {
        // The width and height scales swap between landscape and portrait.
        windowScale.landscapeWidthScale = 0.5f;
        windowScale.landscapeHeightScale = 0.8f;
        windowScale.portraitWidthScale = 0.8f;
        windowScale.portraitHeightScale = 0.5f;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity. A second call
     * before a result arrives replaces the stored callback.
     */
    public static void realName(Context context, RealNameCallback realNameCallback, RealNameBean realNamebean) {
        mRealNameCallback = realNameCallback;
        Intent intent = new Intent(context, RealNameActivity.class);
        intent.putExtra("realbean", realNamebean);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onAddFragment(BaseFragment fragment) {
        addFragment(fragment, true);
    }

    @Override
    public void onReplaceFragment(BaseFragment fragment) {

    }


    @Override
    public void realNameSuccess() {
        if (mRealNameCallback != null) {
            mRealNameCallback.realNameSuccess();
            mRealNameCallback = null;
        }
        finish();
    }

    @Override
    public void realNameFail(int code, String msg) {
        if (mRealNameCallback != null) {
            mRealNameCallback.realNameFail(code, msg);
            mRealNameCallback = null;
        }
        finish();
    }

    /**
     * Calls the superclass handler directly, so this path is not blocked by the empty override
     * below.
     */
    @Override
    public void onBackPress() {
        super.onBackPressed();
    }


    // The system back key is ignored; only onBackPress closes the dialog.
    @Override
    public void onBackPressed() {

    }

}
