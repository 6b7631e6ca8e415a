/*
 * Shows a payment screen that fills in the game name, account and amount from a PayParam, then
 * lets the user pick one of two QR payment buttons. The host activity must implement
 * QrCodePayCallback; this fragment uses it to go back or to swap itself for a QrCodePayFragment.
 * Setup runs in a fixed order: onAttach takes the callback, onCreate reads the PayParam from the
 * arguments, and onCreateView finds the views, hides a disallowed channel, fills the labels and
 * wires the clicks. Page-view events go through PVManager when the fragment resumes and on each
 * handled click.
 */
package com.evrovan.game.pay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.pay.listener.QrCodePayCallback;
import com.evrovan.game.pay.payUtils.PayUtil;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

public class HaiMaWanPayFragment extends BaseFragment implements View.OnClickListener {

    private ImageView closeBtn;
    private ImageView alipayBtn;
    private ImageView wechatPayBtn;
    private TextView appNameTv;
    private TextView accountTv;
    private TextView payNumTv;

    private String appNameFormat;
    private String accountFormat;
    private String payNumformat;

    /**
     * Set by casting the host activity in onAttach, and used for every navigation out of this
     * screen.
     */
    private QrCodePayCallback mQrCodePayCallback;
    /**
     * Read back in onCreate from the "payParam" argument, so it is set before onCreateView and
     * checkPayChannel use it.
     */
    private PayParam mPayParam;
    private UserInfo mUserInfo;

    /**
     * Stores the param under the same "payParam" key that onCreate reads; creating the fragment
     * any other way leaves getArguments() null and onCreate fails.
     */
    public static HaiMaWanPayFragment newInstance(PayParam payParam) {
        Bundle args = new Bundle();
        args.putSerializable("payParam",payParam);
        HaiMaWanPayFragment fragment = new HaiMaWanPayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement QrCodePayCallback.
        mQrCodePayCallback = (QrCodePayCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPayParam = (PayParam) getArguments().getSerializable("payParam");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResUtils.getLayoutId(mContext,"sogo_game_sdk_fragment_haimawan_pay"), container,  false);

        // Order matters: initView runs checkPayChannel on the found buttons, and initListener
        // needs the views that initView assigned.
        initView(v);
        initData();
        initListener();

        return v;
    }

    private void initView(View v){
        // View ids are looked up by resource name at runtime, and onClick compares against the
        // same names.
        closeBtn = v.findViewById(ResUtils.getId(mContext,"qr_code_pay_close"));
        alipayBtn = v.findViewById(ResUtils.getId(mContext,"qr_code_pay_alipay"));
        wechatPayBtn = v.findViewById(ResUtils.getId(mContext,"qr_code_pay_wechat"));
        appNameTv = v.findViewById(ResUtils.getId(mContext,"qr_code_pay_game_name"));
        accountTv = v.findViewById(ResUtils.getId(mContext,"qr_code_pay_account"));
        payNumTv = v.findViewById(ResUtils.getId(mContext,"qr_code_pay_num"));

        checkPayChannel();
    }

    /**
     * 如果禁止使用某个支付方式就隐藏
     */
    private void checkPayChannel(){
        // The value is parsed as an int, so "2" hides the WeChat button, "1" hides Alipay, and any
        // other number leaves both visible; a non-numeric string throws NumberFormatException.
        if(!TextUtils.isEmpty(mPayParam.qrcodePay)){
            Integer payWay = Integer.valueOf(mPayParam.qrcodePay);
            if(payWay.intValue() == 2){
                wechatPayBtn.setVisibility(View.GONE);
            }else if(payWay.intValue() == 1){
                alipayBtn.setVisibility(View.GONE);
            }
        }
    }

    private void initData(){
        mUserInfo = UserManager.getInstance().getUserInfo();
        appNameFormat = getResources().getString(ResUtils.getStringId(mContext,"sogou_game_sdk_pay_game_name"));
        accountFormat = getResources().getString(ResUtils.getStringId(mContext,"qr_code_pay_account"));
        payNumformat = getResources().getString(ResUtils.getStringId(mContext,"qr_code_pay_number"));

        // Each label is filled only when its value is present, otherwise the layout's default text
        // stays.
        if(!TextUtils.isEmpty(CommonModule.getInstance().getCpConfig().getAppName())){
            appNameTv.setText(String.format(appNameFormat,CommonModule.getInstance().getCpConfig().getAppName()));
        }

        if(mPayParam != null){

            if(!TextUtils.isEmpty(mPayParam.user)){
                accountTv.setText(String.format(accountFormat,mPayParam.user));
            }

            // Only a positive amount is shown; the formatted text goes through Html.fromHtml, so
            // any markup from PayUtil.redFontString is rendered rather than shown literally.
            if(mPayParam.amount > 0 ){
                payNumTv.setText(Html.fromHtml(String.format(payNumformat, PayUtil.redFontString(mPayParam.amount))));
            }
        }

    }

    private void initListener(){
        closeBtn.setOnClickListener(this);
        alipayBtn.setOnClickListener(this);
        wechatPayBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires on every resume, so coming back to this screen logs the show event again.
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo),"gnx","gnx_haimawan_pay_show");
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ResUtils.getId(mContext,"qr_code_pay_close")){
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo),"gnx","gnx_haimawan_pay_cancel","click");
            // The host decides what back means; this fragment does not remove itself.
            mQrCodePayCallback.onBack();
        }else if(v.getId() == ResUtils.getId(mContext,"qr_code_pay_alipay")){
            // A tap for which isFastClick(500) returns true is ignored, so a quick double tap does
            // not open two QR screens.
            if(!GameUtils.isFastClick(500)){
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo),"gnx","gnx_haimawan_pay_ali","click");
                // Replaces this screen with a QR fragment given the same PayParam and code 71; the
                // wechat branch passes 72 instead.
                mQrCodePayCallback.onReplace(QrCodePayFragment.newInstance(mPayParam, 71),false);
            }
        }else if(v.getId() == ResUtils.getId(mContext,"qr_code_pay_wechat")){
            if(!GameUtils.isFastClick(500)){
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo),"gnx","gnx_haimawan_pay_wechat","click");
                mQrCodePayCallback.onReplace(QrCodePayFragment.newInstance(mPayParam, 72),false);
            }
        }
    }

    /**
     * This and the remaining lifecycle overrides only delegate to super.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
