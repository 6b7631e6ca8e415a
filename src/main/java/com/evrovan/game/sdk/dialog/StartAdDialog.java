/*
 * Opening ad that shows mAdBean.image. Both the image and the close button dismiss it, and an
 * image tap with a non-empty link then opens SogouFloatActivity in web mode with the bean's title
 * and link. Unlike ExitDialog it reads mAdBean with no null check, so it expects a bean carrying
 * an image.
 */
package com.evrovan.game.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.game.common.bean.AdBean;
import com.evrovan.game.sdk.activity.SogouFloatActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 开屏广告弹框，点击图片打开广告链接
 */
public class StartAdDialog extends AdDialog implements View.OnClickListener {
    private View mImageIv;

    public StartAdDialog(Context context, AdBean adBean) {
        super(context, adBean, "sogou_game_sdk_dialog_start_ad");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageIv = find("sogou_game_sdk_start_ad_iv");
        ImageLoader.getInstance().displayImage(mAdBean.image, (ImageView) mImageIv);
        mImageIv.setOnClickListener(this);
        find("sogou_game_sdk_start_ad_close").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // FLOAT_TYPE 1 selects the WebView screen in SogouFloatActivity. With an empty link, an
        // image tap acts just like close.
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
