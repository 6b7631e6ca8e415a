/*
 * Base for the untitled dialogs. Each subclass passes a layout name, and onCreate removes the
 * title and inflates that layout. find resolves view ids by name through ResUtils. Subclasses must
 * call super.onCreate before using find, since views exist only after setContentView.
 */
package com.evrovan.game.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evrovan.game.common.bean.AdBean;
import com.evrovan.game.common.utils.ResUtils;

/**
 * 公告、广告弹框共用：无标题，按名字加载布局和控件
 */
abstract class AdDialog extends Dialog {
    protected final Context mContext;
    protected final AdBean mAdBean;
    private final String mLayoutName;

    AdDialog(Context context, AdBean adBean, String layoutName) {
        super(context);
        mContext = context;
        mAdBean = adBean;
        mLayoutName = layoutName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; calling it after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getLayoutId(mContext, mLayoutName));
    }

    protected View find(String idName) {
        return findViewById(ResUtils.getId(mContext, idName));
    }
}
