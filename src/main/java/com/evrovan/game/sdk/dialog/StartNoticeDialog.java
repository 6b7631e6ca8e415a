/*
 * Notice dialog that shows mAdBean.title and mAdBean.text and closes on its OK button. Like
 * StartAdDialog, it reads the bean without a null check.
 */
package com.evrovan.game.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.game.common.bean.AdBean;

/**
 * 启动公告弹框
 */
public class StartNoticeDialog extends AdDialog {

    public StartNoticeDialog(Context context, AdBean adBean) {
        super(context, adBean, "sogou_game_sdk_dialog_start_notice");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) find("sogou_game_sdk_notice_title")).setText(mAdBean.title);
        ((TextView) find("sogou_game_sdk_notice_text")).setText(mAdBean.text);
        // OK is the only control wired here; any other way of closing is the Dialog default.
        find("sogou_game_sdk_notice_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
