/*
 * Exit confirmation with continue and quit buttons: any click dismisses, and only quit calls the
 * subclass's exit. The ad image is loaded from mAdBean.image by Universal Image Loader, and the ad
 * text comes from mAdBean.text. Each is hidden when the bean is null or that field is empty, so a
 * null bean gives a plain dialog.
 */
package com.evrovan.game.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.game.common.bean.AdBean;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 退出游戏弹框，有退出广告时展示广告图片和文字
 */
public abstract class ExitDialog extends AdDialog implements View.OnClickListener {
    private View mExitBtn;

    public ExitDialog(Context context, AdBean adBean) {
        super(context, adBean, "sogou_game_sdk_dialog_exit");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView adIv = (ImageView) find("sogou_game_sdk_exit_ad_iv");
        TextView adTv = (TextView) find("sogou_game_sdk_exit_ad_tv");
        mExitBtn = find("sogou_game_sdk_exit_quit");
        find("sogou_game_sdk_exit_continue").setOnClickListener(this);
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
        // Dismissed before exit runs, so exit sees the dialog already gone.
        dismiss();
        if (v == mExitBtn) {
            exit();
        }
    }

    public abstract void exit();
}
