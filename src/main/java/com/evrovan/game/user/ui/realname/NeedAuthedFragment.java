/*
 * Shows one of several prompt dialogs picked by the RealNameBean's type. Each button tap then
 * reports a result, closes the host activity, pushes a follow-up fragment, switches the account or
 * ends the process. newInstance stores a copy of the bean in the arguments, and onCreate reads it
 * back and looks up the host's two callback interfaces. onCreateView inflates one of three layouts
 * and runs the matching init pair, which binds the views and fills in the text. onClick reads the
 * same type and closeType again, so the layout picked at creation and the branch taken on a tap
 * always come from one bean.
 */
package com.evrovan.game.user.ui.realname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.sdk.core.FloatMenuManager;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.bean.RealNameBean;
import com.evrovan.game.user.listener.RealNameCallback;

public class NeedAuthedFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Host-side result receiver looked up in onCreate; onClick reports a code and a message to it
     * when the dialog is dismissed.
     */
    private RealNameCallback mRealNameCallback;

    private Button realNameBtn;
    private TextView backTv;
    private TextView sogou_game_sdk_tv_title;
    private TextView sogou_game_sdk_tv_context;
    private TextView switch_account;
    /**
     * This instance's bean, read from its arguments, which Android keeps with saved state.
     */
    private RealNameBean currentRealNameBean;
    /**
     * Host fragment navigation; onClick uses it to push a RealNameFragment when the confirm button
     * is tapped for any type other than 2 or 3.
     */
    private CallBackListener listener;
    private TextView backTvAmount;
    private Button sogou_game_sdk_btn_ok_amount;
    private TextView sogou_game_sdk_tv_title_amount;
    private TextView sogou_game_sdk_tv_context_amount;
    /**
     * Root of the inflated layout. initViewBind reads this field directly, so it must be assigned
     * before that call, while initView and initViewAmount take the root as a parameter.
     */
    private View view;
    private TextView sogou_game_sdk_migration_tv_title;
    private TextView sogou_game_sdk_migration_tv_context;
    private Button sogou_game_sdk_migration_btn_ok;
    private TextView login_line;

    /**
     * Builds the fragment around a new RealNameBean made from the caller's closeType, content,
     * title and type. Only these four values are carried, and later changes to the caller's object
     * do not reach this dialog.
     */
    public static NeedAuthedFragment newInstance(RealNameBean realbean) {
        Bundle args = new Bundle();
        NeedAuthedFragment fragment = new NeedAuthedFragment();
        args.putSerializable("realbean", new RealNameBean(realbean.getCloseType(), realbean.getContent(), realbean.getTitle(), realbean.getType()));
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentRealNameBean = (RealNameBean) getArguments().getSerializable("realbean");
        // Both host callbacks are resolved once here and kept for the fragment's lifetime.
        mRealNameCallback = getActivityCallback(RealNameCallback.class);
        listener = getActivityCallback(CallBackListener.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // closeType only matters in the fallback branch below, where 0 hides the skip link.
        int closeType = currentRealNameBean.getCloseType();

        // Layout by type: 7 uses the migration layout, 5 the pay-amount layout, and every other
        // value the shared need-auth layout. For example, type 3 inflates need-auth with
        // switch_account and login_line hidden, while type 1 with closeType 0 inflates need-auth
        // with the skip link hidden.
        if (currentRealNameBean.getType() == 7) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_user_migration"), container, false);
            initViewBind();
            initDataBind();
        } else if (currentRealNameBean.getType() == 6) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_need_auth"), container, false);
            initView(view);
            initData();
        } else if (currentRealNameBean.getType() == 5) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_pay_amount_alert"), container, false);
            initViewAmount(view);
            initDataAmount();
        } else if (currentRealNameBean.getType() == 4) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_need_auth"), container, false);
            initView(view);
            initData();
        } else if (currentRealNameBean.getType() == 3 || currentRealNameBean.getType() == 2) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_need_auth"), container, false);
            // Hidden before initView runs; initView finds the same view again by id and attaches
            // the click listener, so it stays invisible but wired.
            TextView switch_account = view.findViewById(ResUtils.getId(mContext, "switch_account"));
            login_line = view.findViewById(ResUtils.getId(mContext, "login_line"));
            login_line.setVisibility(View.GONE);
            switch_account.setVisibility(View.GONE);
            initView(view);
            initData();
        } else {
            if (closeType == 0) {
                view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_need_auth"), container, false);
                // Looked up here only to hide it; initView then assigns backTv again from the same
                // id.
                backTv = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_skip"));
                backTv.setVisibility(View.GONE);
                initView(view);
                initData();
            } else {
                view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_need_auth"), container, false);
                initView(view);
                initData();
            }
        }
        return view;
    }

    private void initDataBind() {
        if (currentRealNameBean != null) {
            sogou_game_sdk_migration_tv_context.setText(currentRealNameBean.getContent());
            sogou_game_sdk_migration_tv_title.setText(currentRealNameBean.getTitle());
            sogou_game_sdk_migration_btn_ok.setText("去绑定");
        }
    }

    private void initViewBind() {
        sogou_game_sdk_migration_tv_title = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_migration_tv_title"));
        sogou_game_sdk_migration_tv_context = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_migration_tv_context"));
        sogou_game_sdk_migration_btn_ok = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_migration_btn_ok"));
        // Only the button is clickable in this layout, and its tap reports code 1 to
        // mRealNameCallback.
        sogou_game_sdk_migration_btn_ok.setOnClickListener(this);
    }

    private void initView(View view) {

        realNameBtn = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_btn_ok"));
        backTv = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_skip"));
        sogou_game_sdk_tv_title = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_title"));
        sogou_game_sdk_tv_context = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_context"));
        switch_account = view.findViewById(ResUtils.getId(mContext, "switch_account"));
        // All three views share the fragment as their click handler, and onClick tells them apart
        // by resolved id.
        switch_account.setOnClickListener(this);
        realNameBtn.setOnClickListener(this);
        backTv.setOnClickListener(this);
    }

    private void initViewAmount(View view) {
        backTvAmount = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_skip_amount"));
        sogou_game_sdk_btn_ok_amount = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_btn_ok_amount"));
        sogou_game_sdk_tv_title_amount = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_title_amount"));
        sogou_game_sdk_tv_context_amount = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_context_amount"));
        backTvAmount.setOnClickListener(this);
        sogou_game_sdk_btn_ok_amount.setOnClickListener(this);
    }

    private void initDataAmount() {
        // Only this layout passes the content through Html.fromHtml, so markup in the bean's
        // content renders here but shows as raw text in the other two layouts.
        sogou_game_sdk_tv_context_amount.setText(Html.fromHtml(currentRealNameBean.getContent()));
        sogou_game_sdk_tv_title_amount.setText(currentRealNameBean.getTitle());
    }

    private void initData() {
        int type = currentRealNameBean.getType();
        // Types 2 and 3 get the 确定 label, which matches onClick, where their confirm tap closes
        // the dialog instead of pushing RealNameFragment. Types 4 and 6 and the fallback types get
        // 去填写.
        if (type == 2) {
            realNameBtn.setText("确定");
        } else if (type == 3) {
            realNameBtn.setText("确定");
        } else {
            realNameBtn.setText("去填写");
        }
        String content = currentRealNameBean.getContent();
        String title = currentRealNameBean.getTitle();
        sogou_game_sdk_tv_title.setText(title);
        sogou_game_sdk_tv_context.setText(content);
    }


    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Resource ids are resolved by name through ResUtils on every tap. A switch-account tap
        // finishes the host activity and then starts the platform's account switch with the
        // fragment's context.
        if (id == ResUtils.getId(mContext, "switch_account")) {


            getActivity().finish();
            switchUser();

        }
        if (id == ResUtils.getId(mContext, "sogou_game_sdk_migration_btn_ok")) {
            mRealNameCallback.realNameFail(1, "已点击");
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_btn_ok")) {
            // For types 2 and 3, closeType 0 ends the whole process with System.exit(0) without
            // reporting, and any other closeType reports -1 and finishes the host.
            if (currentRealNameBean.getType() == 2 || currentRealNameBean.getType() == 3) {
                int closeType = currentRealNameBean.getCloseType();
                if (closeType == 0) {
                    System.exit(0);
                } else {
                    if (mRealNameCallback != null) {
                        mRealNameCallback.realNameFail(-1, "关闭实名弹框");
                    }
                    getActivity().finish();

                }
            } else if (listener != null) {
                listener.onAddFragment(RealNameFragment.newInstance(false, 0));
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_tv_skip")) {
            // The skip link mirrors the confirm button for types 2 and 3.
            if (currentRealNameBean.getType() == 2 || currentRealNameBean.getType() == 3) {
                int closeType = currentRealNameBean.getCloseType();
                if (closeType == 0) {
                    System.exit(0);
                } else {
                    if (mRealNameCallback != null) {
                        mRealNameCallback.realNameFail(-1, "关闭实名弹框");
                    }
                    getActivity().finish();
                }
            } else if (currentRealNameBean.getType() == 6) {
                int closeType = currentRealNameBean.getCloseType();
                if (closeType == 0) {
                    if (mRealNameCallback != null) {
                        mRealNameCallback.realNameFail(-1, "关闭支付");
                    }
                    getActivity().finish();
                } else {
                    if (mRealNameCallback != null) {
                        mRealNameCallback.realNameFail(-1, "关闭实名弹框");
                    }
                    getActivity().finish();
                }
            } else if (currentRealNameBean.getType() == 4) {
                int closeType = currentRealNameBean.getCloseType();
                if (closeType == 0) {
                    getActivity().finish();
                } else {
                    if (mRealNameCallback != null) {
                        mRealNameCallback.realNameFail(-2, "关闭实名弹框");
                    }
                    getActivity().finish();
                }
            } else {
                if (mRealNameCallback != null) {
                    mRealNameCallback.realNameFail(-1, "关闭实名弹框");
                }
                getActivity().finish();
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_btn_ok_amount")) {
            int closeType = currentRealNameBean.getCloseType();
            if (closeType == 0) {
                if (mRealNameCallback != null) {
                    mRealNameCallback.realNameFail(-1, "关闭支付");
                }
                getActivity().finish();

            } else {
                if (mRealNameCallback != null) {
                    mRealNameCallback.realNameFail(-1, "关闭实名弹框");
                }
                getActivity().finish();
            }
            getActivity().finish();
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_tv_skip_amount")) {
            int closeType = currentRealNameBean.getCloseType();
            if (closeType == 0) {
                if (mRealNameCallback != null) {
                    mRealNameCallback.realNameFail(-1, "关闭支付");
                }
                getActivity().finish();
            } else {
                if (mRealNameCallback != null) {
                    mRealNameCallback.realNameFail(-1, "关闭实名弹框");
                }
                getActivity().finish();
            }
        }
    }

    /**
     * The switch result is not acted on here. It is relayed to FloatMenuManager's static listener
     * when one is set, and it is logged either way.
     */
    private void switchUser() {
        SogouGamePlatform.getInstance().switchUser(mContext, new SwitchUserListener() {


            @Override
            public void switchSuccess(int code, UserInfo userInfo) {
                if (FloatMenuManager.mSwitchUserListener != null) {
                    FloatMenuManager.mSwitchUserListener.switchSuccess(code, userInfo);
                }

                Log.d(TAG, "switchSuccess code:" + code + " userInfo:" + userInfo);
            }

            @Override
            public void switchFail(int code, String msg) {
                if (FloatMenuManager.mSwitchUserListener != null) {
                    FloatMenuManager.mSwitchUserListener.switchFail(code, msg);
                }
                Log.e(TAG, "switchFail code:" + code + " msg:" + msg);
            }
        });
    }

}
