package com.evrovan.game.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evrovan.game.common.bean.AdBean;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.activity.SogouFloatActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 开屏广告弹框，点击图片打开广告链接
 */
public class StartAdDialog extends Dialog implements View.OnClickListener {
    private final Context mContext;
    private final AdBean mAdBean;
    private View mImageIv;

    public StartAdDialog(Context context, AdBean adBean) {
        super(context);
        mContext = context;
        mAdBean = adBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getLayoutId(mContext, "sogou_game_sdk_dialog_start_ad"));
        mImageIv = findViewById(ResUtils.getId(mContext, "sogou_game_sdk_start_ad_iv"));
        ImageLoader.getInstance().displayImage(mAdBean.image, (ImageView) mImageIv);
        mImageIv.setOnClickListener(this);
        findViewById(ResUtils.getId(mContext, "sogou_game_sdk_start_ad_close")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v == mImageIv && !TextUtils.isEmpty(mAdBean.link)) {
            Intent intent = new Intent(mContext, SogouFloatActivity.class);
            intent.putExtra(SogouFloatActivity.FLOAT_NAME, mAdBean.title);
            intent.putExtra(SogouFloatActivity.FLOAT_URL, mAdBean.link);
            intent.putExtra(SogouFloatActivity.FLOAT_TYPE, 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
