/*
 * Manages a floating menu view placed over the activity through the WindowManager. show builds the
 * view and its layout params on first use, attaches the view if it is not already attached, and
 * shows the start dialog on the first show only. hide detaches the view, and release tears
 * everything down and drops every reference. After release the context is null, so show only sends
 * its report and attaches nothing. A volatile showing flag keeps addView and removeView paired,
 * and the saved position is restored from preferences or falls back to a fixed default.
 */
package com.evrovan.game.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.ActivityUtil;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.manager.AdManager;
import com.evrovan.game.sdk.views.FloatMenuView;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.UserSurveyManager;
import com.evrovan.game.user.bean.SurveyBean;

public class FloatMenuManager implements FloatMenu {

    private final static String TAG = "FloatMenuManager";
    private Context mActvity;
    private FloatMenuView mFloatMenuView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mFloatMenuViewParams;
    /**
     * Static, so each new manager replaces the listener that every instance sees.
     */
    public static SwitchUserListener mSwitchUserListener;
    /**
     * Set true only after addView succeeds, and cleared by hide and release.
     */
    private volatile boolean isFloatMenuShowing;
    private boolean isFullscreen;
    /**
     * Starts true and is cleared after the first show, so the start dialog appears once per
     * manager.
     */
    private boolean isShowNotice;

    /**
     * Default position, used when no saved position exists.
     */
    private static final int INIT_POS_X = 0;
    private static final int INIT_POS_Y = 100;

    public FloatMenuManager(Context activity, SwitchUserListener listener, boolean isFull) {
        // The context must pass the activity check, because showFloatMenu later casts it to
        // Activity.
        ActivityUtil.checkActivityContext(activity);
        this.mActvity = activity;
        this.mSwitchUserListener = listener;
        this.isFloatMenuShowing = false;
        this.isFullscreen = isFull;
        this.isShowNotice = true;
        this.mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void show() {
        // The report is sent on every call, even when nothing gets shown.
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "gnx", "xfcd_show");
        // The view and params are built lazily, so a manager that is never shown creates no view.
        if (mActvity != null && (mFloatMenuView == null || mFloatMenuViewParams == null)) {
            createFloatMenuView(mActvity, mSwitchUserListener, isFullscreen);
        }
        if (mActvity != null) {
            showFloatMenu(mActvity);
            if (isShowNotice) {
                AdManager.getInstance().showStartDialog(mActvity);
                isShowNotice = false;
            }
        }
    }

    @Override
    public void hide() {
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "gnx", "xfcd_hide");
        // getParent is checked because removeView on a view that is not attached to the window
        // manager throws.
        if (mActvity != null && isFloatMenuShowing) {
            mFloatMenuView.onHideFloatMenu();
            if (mFloatMenuView.getParent() != null) {
                mWindowManager.removeView(mFloatMenuView);
            }
            isFloatMenuShowing = false;
        }
    }

    @Override
    public void release() {
        releaseFloatMenu();
    }

    @Override
    public boolean isShowing() {
        return isFloatMenuShowing;
    }

    /**
     * An application-type window that is not focusable and not touch-modal, so touches outside the
     * menu still reach the activity. No layout limits apply, so the menu may sit partly off
     * screen. Its size comes from the view itself.
     */
    private void createFloatMenuView(final Context activity, final SwitchUserListener listener,final boolean isFull) {
        mFloatMenuView = new FloatMenuView(activity, listener,isFull);
        mFloatMenuViewParams = new WindowManager.LayoutParams();
        mFloatMenuViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mFloatMenuViewParams.format = PixelFormat.RGBA_8888;
        mFloatMenuViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mFloatMenuViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        mFloatMenuViewParams.width = mFloatMenuView.getViewWidth();
        mFloatMenuViewParams.height = mFloatMenuView.getViewHeight();

        // 显示自身浮动窗口的位置
        int lastX = SPUtils.getInstance().getInt("float_menu_pos_x", Integer.MIN_VALUE);
        int lastY = SPUtils.getInstance().getInt("float_menu_pos_y", Integer.MIN_VALUE);

        if (lastX == Integer.MIN_VALUE || lastY == Integer.MIN_VALUE) {
            mFloatMenuViewParams.x = INIT_POS_X;
            mFloatMenuViewParams.y = INIT_POS_Y;
        } else {
            mFloatMenuViewParams.x = lastX;
            mFloatMenuViewParams.y = lastY;
        }

        // The view holds the same params object that is later passed to addView.
        mFloatMenuView.setParams(mFloatMenuViewParams);
    }

    /**
     * The view is added only when it is not showing, has no parent and the activity is not
     * finishing. The survey listener is registered on every call, even when the view is already
     * shown.
     */
    private synchronized void showFloatMenu(Context activity) {
        if (!isFloatMenuShowing && mFloatMenuView.getParent() == null && !((Activity) activity).isFinishing()) {
            mWindowManager.addView(mFloatMenuView, mFloatMenuViewParams);
            isFloatMenuShowing = true;
        }
        UserSurveyManager.getInstance().setSurveyListener(new UserSurveyManager.UserSurveyCallback() {
            @Override
            public void onSuccess(SurveyBean surveyBean) {
                // The view may already be released when the survey result arrives.
                if (mFloatMenuView != null) {
                    mFloatMenuView.updateUnreadView();
                }
            }
        },false);
    }

    /**
     * Shares the instance lock with showFloatMenu, so an add and this teardown cannot interleave.
     */
    private synchronized void releaseFloatMenu() {
        if (mFloatMenuView != null) {
            mFloatMenuView.release();
            if (mWindowManager != null && mFloatMenuView.getParent() != null) {
                mWindowManager.removeView(mFloatMenuView);
            }
        }
        isFloatMenuShowing = false;
        mWindowManager = null;
        mFloatMenuView = null;
        mFloatMenuViewParams = null;
        mActvity = null;
    }

}
