package com.evrovan.game.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.game.common.bean.AdBean;
import com.evrovan.game.common.utils.ResUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 退出游戏弹框，有退出广告时展示广告图片和文字
 */
public abstract class ExitDialog extends Dialog implements View.OnClickListener {
    private final Context mContext;
    private final AdBean mAdBean;
    private View mContinueBtn;
    private View mExitBtn;

    public ExitDialog(Context context, AdBean adBean) {
        super(context);
        mContext = context;
        mAdBean = adBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getLayoutId(mContext, "sogou_game_sdk_dialog_exit"));
        ImageView adIv = (ImageView) findViewById(ResUtils.getId(mContext, "sogou_game_sdk_exit_ad_iv"));
        TextView adTv = (TextView) findViewById(ResUtils.getId(mContext, "sogou_game_sdk_exit_ad_tv"));
        mContinueBtn = findViewById(ResUtils.getId(mContext, "sogou_game_sdk_exit_continue"));
        mExitBtn = findViewById(ResUtils.getId(mContext, "sogou_game_sdk_exit_quit"));
        mContinueBtn.setOnClickListener(this);
        mExitBtn.setOnClickListener(this);
        if (mAdBean != null && !TextUtils.isEmpty(mAdBean.image)) {
            ImageLoader.getInstance().displayImage(mAdBean.image, adIv);
        } else {
            adIv.setVisibility(View.GONE);
        }
        if (mAdBean != null && !TextUtils.isEmpty(mAdBean.text)) {
            adTv.setText(mAdBean.text);
        } else {
            adTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v == mExitBtn) {
            exit();
        }
    }

    public abstract void exit();
}
