package com.evrovan.game.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.game.common.bean.AdBean;
import com.evrovan.game.common.utils.ResUtils;

/**
 * 启动公告弹框
 */
public class StartNoticeDialog extends Dialog {
    private final Context mContext;
    private final AdBean mAdBean;

    public StartNoticeDialog(Context context, AdBean adBean) {
        super(context);
        mContext = context;
        mAdBean = adBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getLayoutId(mContext, "sogou_game_sdk_dialog_start_notice"));
        TextView titleTv = (TextView) findViewById(ResUtils.getId(mContext, "sogou_game_sdk_notice_title"));
        TextView textTv = (TextView) findViewById(ResUtils.getId(mContext, "sogou_game_sdk_notice_text"));
        titleTv.setText(mAdBean.title);
        textTv.setText(mAdBean.text);
        findViewById(ResUtils.getId(mContext, "sogou_game_sdk_notice_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
