/*
 * Shows a draggable floating icon in its own window and a popup menu bar beside it, with red-dot
 * badges and a timed half-hide at the screen edge. Touch events decide between a tap, which opens
 * or closes the menu bar, and a drag, which moves the window and then snaps and saves it at the
 * nearest side. FloatMenuHandler, startFadeMenuIcon and cancelFadeMenuIcon share mParams and
 * mIsFadeCanceled to slide the icon partly off screen after five idle seconds and to pull it back.
 * The popup is built lazily once, its buttons log a click event and open a page, and the animation
 * listeners restore the icon and re-enable taps. setParams must be called before the first touch
 * and before the first fade message arrives, because those paths write mParams directly.
 */
package com.evrovan.game.sdk.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.manager.InitConfigManager;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.network.UpdateTimeGameSDKServerClient;
import com.evrovan.game.common.utils.BarUtils;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.activity.SogouFloatActivity;
import com.evrovan.game.sdk.bean.UpdateTimeBean;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

/**
 * 悬浮窗菜单view
 */
public class FloatMenuView extends LinearLayout implements View.OnClickListener {

    /**
     * Message codes for mHandler; the handler acts only on MESSAGE_WHAT_FADE, which
     * startFadeMenuIcon posts and cancelFadeMenuIcon removes.
     */
    public static final int MESSAGE_WHAT_LEFT = 1;
    public static final int MESSAGE_WHAT_RIGHT = 2;
    public static final int MESSAGE_WHAT_FADE = 5;
    public static final int MESSAGE_WHAT_NO_MOVE = 4;
    private static final String TAG = "FloatMenuView";
    /**
     * Idle time after which the fade message moves the icon mostly off the edge of the screen.
     */
    private static final long FADE_DELAY_TIME_MILLIS = 5000L;
    /**
     * Pixel distance from the down point that splits a tap from a drag: moving 6 right and 8 down
     * gives sqrt(36 + 64) = 10, more than 8, so it counts as a drag.
     */
    private final float MOVE_DELTA = 8.0f;
    private final Context mActivityContext;
    private final View mRootView;
    private final ImageView mUnreadIv;
    private final View mFloatIconView;
    /**
     * 回调
     */
    private final SwitchUserListener mSwitchUserListener;
    /**
     * Created on the thread that builds the view, so fade messages are handled on that thread's
     * looper.
     */
    private Handler mHandler = new FloatMenuHandler();
    /**
     * Cleared by startFadeMenuIcon and set by cancelFadeMenuIcon; the handler checks it, so a
     * cancel stops a fade even alongside the removal of queued messages.
     */
    private volatile boolean mIsFadeCanceled = false;
    private UserInfo mUserinfo;

    /**
     * 是否靠左显示
     */
    private boolean isOnLeft;

    /**
     * 悬浮图标当前是否可点击
     */
    private boolean isCanClick = true;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;
    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;
    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;
    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;
    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float xInView;
    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float yInView;
    private int screenWidth;
    private int screenHeight;
    /**
     * 记录悬浮窗
     */
    private WindowManager windowManager;
    /**
     * Window layout params given by the caller and changed in place by dragging, snapping, fading
     * and cancelling; every change is pushed with updateViewLayout.
     */
    private WindowManager.LayoutParams mParams;
    /**
     * True from the start of showFloatMenuBar until a hide begins; while true, finger moves do not
     * move the icon.
     */
    private boolean isMenuOn = false;

    /**
     * 自定义view宽度
     */
    private int viewWidth;
    /**
     * 自定义view高度
     */
    private int viewHeight;

    /**
     * Built once by createPopUpWindow and reused; release sets it to null, so the next opening
     * inflates the bar and wires its buttons again.
     */
    private PopupWindow popUpWindow;

    private View menuBarView;
    private View menuBarContent;
    private ImageView newsIv;
    private boolean isFullscreen = true;
    private LinearLayout btnMe;
    private LinearLayout btnWelfare;
    private LinearLayout btnQA;
    private LinearLayout btnActivity;
    private LinearLayout btnNews;
    private LinearLayout btnNewGame;
    private LinearLayout btnSvip;
    private ImageView sogou_game_sdk_news_game_iv;

    public FloatMenuView(final Context context, SwitchUserListener switchUserListener, boolean isFullscreen) {
        super(context);
        mUserinfo = UserManager.getInstance().getUserInfo();
        mActivityContext = context;
        this.isFullscreen = isFullscreen;
        mSwitchUserListener = switchUserListener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // With this view as root the layout is attached as a child and inflate returns the root,
        // so mRootView is this FloatMenuView itself.
        mRootView = LayoutInflater.from(context).inflate(ResUtils.getLayoutId(context, "sogou_game_sdk_float_menu_icon"), this);
        mFloatIconView = mRootView.findViewById(ResUtils.getId(context, "sogou_game_sdk_float_menu_icon"));
        mUnreadIv = mRootView.findViewById(ResUtils.getId(context, "sogou_game_sdk_news_iv"));
        if (GameSDKConfigs.DEV_MODE) {
            mFloatIconView.setBackgroundResource(ResUtils.getDrawableId(context, "sogou_game_sdk_float_icon_dev"));
        } else {
            mFloatIconView.setBackgroundResource(ResUtils.getDrawableId(context, "sogou_game_sdk_float_icon"));
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(layoutParams);
        //获取布局高度和宽度
        viewWidth = mRootView.getLayoutParams().width;
        viewHeight = mRootView.getLayoutParams().height;
        // Screen size is read only here, so snapping, clamping and fading use the size at
        // construction time.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        updateUnreadView();
        // The five-second half-hide countdown starts as soon as the view is created.
        startFadeMenuIcon();
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.mParams = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d(TAG, "onTouchEvent");
        // Returning true for every event keeps the whole gesture, down through up, coming to this
        // view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录在view上的位置，
                xInView = event.getX();
                yInView = event.getY();
                //记录在window上的位置
                xDownInScreen = event.getRawX();
                // The same BarUtils height is taken off raw Y at down and on each move, so the
                // down and current points are measured alike and the drag distance is not skewed.
                yDownInScreen = event.getRawY() - BarUtils.getStatusBarHeight(this.isFullscreen);
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - BarUtils.getStatusBarHeight(this.isFullscreen);
                // Touching brings a half-hidden icon fully back to its edge and stops the
                // countdown while the finger is down.
                cancelFadeMenuIcon();
                break;
            case MotionEvent.ACTION_UP: {
                // Distance between the down point and the last moved point; with no ACTION_MOVE
                // the two are equal, the distance is 0 and the release is a tap.
                double deltaUp = Math.sqrt((xDownInScreen - xInScreen) * (xDownInScreen - xInScreen) + (yDownInScreen - yInScreen) * (yDownInScreen - yInScreen));
                if (deltaUp <= MOVE_DELTA) {
                    //记录在view上的位置，
                    xInView = event.getX();
                    yInView = event.getY();
                    float curX = xInScreen - xInView;
                    // curX is the icon's left edge: with a 1080 px screen, a left edge of 300 is
                    // below 540, so the menu opens as the left-side variant.
                    isOnLeft = curX < screenWidth / 2;
                    // A tap that comes too fast after the last one is dropped; a drag always snaps
                    // and is saved.
                    if (isCanClick && !GameUtils.isFastClick(500)) {
                        if (isMenuOn) {
                            hideFloatMenuBar();
                        } else {
                            showFloatMenuBar();
                        }
                    }
                } else {
                    // 松手后吸附到左右边缘
                    int oldx = mParams.x;
                    // Snap to the nearer side using the icon's left edge: screen 1080 and icon 120
                    // give a threshold of 480, so x = 500 becomes 960 and x = 480 becomes 0.
                    if (mParams.x > (screenWidth - mRootView.getWidth()) / 2) {
                        mParams.x = screenWidth - mRootView.getWidth();
                    } else {
                        mParams.x = 0;
                    }
                    // The snapped x and the current y are stored under these keys.
                    SPUtils.getInstance().put("float_menu_pos_x", mParams.x);
                    SPUtils.getInstance().put("float_menu_pos_y", mParams.y);
                    // mParams.x already holds the edge value, but the animator rewrites it frame
                    // by frame from the release point to that edge.
                    updatePositionAnim(oldx, mParams.x);
                    startFadeMenuIcon();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // While the menu is open, moves neither update xInScreen nor move the window, so
                // the release keeps distance 0 and counts as a tap that closes the menu.
                if (!isMenuOn) {
                    // 手指移动的时候更新小悬浮窗的位置
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - BarUtils.getStatusBarHeight(this.isFullscreen);
                    double deltaMove = Math.sqrt((xDownInScreen - xInScreen) * (xDownInScreen - xInScreen) + (yDownInScreen - yInScreen) * (yDownInScreen - yInScreen));
                    if (deltaMove > MOVE_DELTA) {
                        updateViewPosition();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition() {
        // Window origin is the finger position minus where the finger first touched inside the
        // view, so the icon keeps the same grip while dragged.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        if (isFullscreen) {
            // In fullscreen the top edge is kept at or below the status bar height.
            if (mParams.y < BarUtils.getStatusBarHeight()) {
                mParams.y = BarUtils.getStatusBarHeight();
            }
        }
        // Bottom clamp keeps the whole icon on screen: screen 1920 and icon 120 cap y at 1800; x
        // is not clamped while dragging.
        if (mParams.y >= screenHeight - mRootView.getHeight()) {
            mParams.y = screenHeight - mRootView.getHeight();
        }
        windowManager.updateViewLayout(this, mParams);
    }

    private void updatePositionAnim(int start, int end) {
        // Runs 200 ms; each frame writes the animated x into mParams and lays out the window
        // again.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(200).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mParams.x = (int) animation.getAnimatedValue();
                windowManager.updateViewLayout(mRootView, mParams);
            }
        });
    }

    /**
     * 悬浮菜单栏展示
     */
    private void showFloatMenuBar() {
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "fubiao", "fubiao_zhankai", "click", "");
        isMenuOn = true;
        // Taps stay blocked until MenuShowAnimationListener ends the opening animation.
        isCanClick = false;
        this.createPopUpWindow();
        int[] locations = new int[2];
        // The icon is its own window, so its place in that window is always 0: the screen place
        // puts the popup beside it.
        mRootView.getLocationOnScreen(locations);
        // The icon width is used as the horizontal offset from the left or right screen edge,
        // matching the side chosen by isOnLeft, so the bar starts just past an icon snapped to
        // that edge.
        int px = mFloatIconView.getWidth();
        if (isOnLeft) {
            mFloatIconView.setBackgroundResource(ResUtils.getDrawableId(mActivityContext, "sogou_game_sdk_float_icon_left"));
            popUpWindow.setBackgroundDrawable(getResources().getDrawable(ResUtils.getDrawableId(mActivityContext, "sogou_game_sdk_menu_left")));
            popUpWindow.showAtLocation(mRootView, Gravity.LEFT | Gravity.TOP, px, locations[1]);
            Animation loadAnimation = AnimationUtils.loadAnimation(mActivityContext, ResUtils.getAnim(mActivityContext, "sogou_game_sdk_floatmenu_left_in"));
            loadAnimation.setAnimationListener(new MenuShowAnimationListener());
            loadAnimation.setInterpolator(new OvershootInterpolator());
            menuBarContent.startAnimation(loadAnimation);
        } else {
            mFloatIconView.setBackgroundResource(ResUtils.getDrawableId(mActivityContext, "sogou_game_sdk_float_icon_right"));
            popUpWindow.setBackgroundDrawable(getResources().getDrawable(ResUtils.getDrawableId(mActivityContext, "sogou_game_sdk_menu_right")));
            popUpWindow.showAtLocation(mRootView, Gravity.RIGHT | Gravity.TOP, px, locations[1]);
            Animation loadAnimation = AnimationUtils.loadAnimation(mActivityContext, ResUtils.getAnim(mActivityContext, "sogou_game_sdk_floatmenu_right_in"));
            loadAnimation.setAnimationListener(new MenuShowAnimationListener());
            loadAnimation.setInterpolator(new OvershootInterpolator());
            menuBarContent.startAnimation(loadAnimation);
        }
        // The icon's own red dot is refreshed from stored values each time the menu opens, and the
        // fade countdown is stopped so the icon stays fully out while the menu shows.
        updateUnreadView();
        cancelFadeMenuIcon();
    }

    /**
     * 悬浮菜单栏隐藏
     */
    private void hideFloatMenuBar() {
        // Taps are blocked until MenuHideAnimationListener.onAnimationEnd re-enables them, whether
        // it runs from the animation or directly.
        isCanClick = false;
        isMenuOn = false;
        if (isOnLeft) {
            if (popUpWindow != null && popUpWindow.isShowing()) {
                Animation loadAnimation = AnimationUtils.loadAnimation(mActivityContext, ResUtils.getAnim(mActivityContext, "sogou_game_sdk_floatmenu_left_out"));
                loadAnimation.setAnimationListener(new MenuHideAnimationListener());
                menuBarContent.startAnimation(loadAnimation);
            }
        } else {
            if (popUpWindow != null && popUpWindow.isShowing()) {
                Animation loadAnimation = AnimationUtils.loadAnimation(mActivityContext, ResUtils.getAnim(mActivityContext, "sogou_game_sdk_floatmenu_right_out"));
                loadAnimation.setAnimationListener(new MenuHideAnimationListener());
                menuBarContent.startAnimation(loadAnimation);
            }
        }
        // With no popup on screen (released, or dismissed elsewhere) no hide animation ends, so
        // its end runs at once and the icon takes taps again.
        if (popUpWindow == null || !popUpWindow.isShowing()) {
            new MenuHideAnimationListener().onAnimationEnd(null);
        }
    }

    /**
     * The bar views, button listeners and config-based hiding are set up only on the first call;
     * each call still refreshes the bar's red dot and asks the server for the new-game time.
     */
    private PopupWindow createPopUpWindow() {
        if (popUpWindow == null) {
            menuBarView = View.inflate(mActivityContext, ResUtils.getLayoutId(mActivityContext, "sogou_game_sdk_float_menu_bar"), null);
            // The bar is sized to the icon's height so both line up on the same row.
            menuBarView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, mFloatIconView.getHeight()));
            popUpWindow = new PopupWindow(menuBarView, LayoutParams.WRAP_CONTENT, mFloatIconView.getHeight());
            popUpWindow.setClippingEnabled(false);
            menuBarContent = menuBarView.findViewById(ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_bar_context"));
            newsIv = menuBarView.findViewById(ResUtils.getId(mActivityContext, "sogou_game_sdk_news_iv"));
            btnMe = menuBarView.findViewById(ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_user_tv"));
            btnWelfare = menuBarView.findViewById(ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_welfare"));
            btnQA = menuBarView.findViewById(ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_qa"));
            btnActivity = menuBarView.findViewById(ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_activity"));
            btnNews = menuBarView.findViewById(ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_news"));
            btnNewGame = menuBarView.findViewById(ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_new_game"));
            btnSvip = menuBarView.findViewById(ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_paySvip"));
            sogou_game_sdk_news_game_iv = menuBarView.findViewById(ResUtils.getId(mActivityContext, "sogou_game_sdk_news_game_iv"));
            btnSvip.setOnClickListener(this);
            btnMe.setOnClickListener(this);
            btnWelfare.setOnClickListener(this);
            btnQA.setOnClickListener(this);
            btnActivity.setOnClickListener(this);
            btnNews.setOnClickListener(this);
            btnNewGame.setOnClickListener(this);
            // Buttons are hidden from the fetched config on success, or from the last known config
            // on failure.
            InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
                @Override
                public void onGetSuccess(SDKInitConfig config) {
                    hideFloatChannel(config);
                }

                @Override
                public void onGetFail(SDKInitConfig lastConfig) {
                    hideFloatChannel(lastConfig);
                }
            }, false);
        }
        int unReadCount = SPUtils.getInstance().getInt("unread_msg_count");
        boolean isAuthed = SPUtils.getInstance().getBoolean("is_authed");
        String isBindPhone = SPUtils.getInstance().getString("is_bind_phone");

        //根据数字和认证、绑定状态判断是否显示小红点
        if (unReadCount > 0 || !isAuthed || (isBindPhone == null || isBindPhone.length() == 0)) {
            newsIv.setVisibility(View.VISIBLE);
        } else {
            newsIv.setVisibility(View.GONE);
        }
        // Runs asynchronously; on code 0 with data the server time string is parsed as a long and
        // compared with the stored new_game_time, and a larger server value shows the new-game
        // dot; a failure leaves the dot as it was.
        UpdateTimeGameSDKServerClient.getGameServerService().getUpdateTime().enqueue(new SdkCallback<JsonDataBaseResponse<UpdateTimeBean>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<UpdateTimeBean> responseObj) {
                if (responseObj != null && responseObj.getCode() == 0 && responseObj.getData() != null) {
                    UpdateTimeBean data = responseObj.getData();
                    String time = data.time;
                    Long timeMillis = Long.parseLong(time);
                    Long newGameTime = SPUtils.getInstance().getLong("new_game_time");
                    Logger.d("时间戳", timeMillis + "+0000+" + newGameTime);
                    if (timeMillis > newGameTime) {
                        sogou_game_sdk_news_game_iv.setVisibility(View.VISIBLE);
                    } else {
                        sogou_game_sdk_news_game_iv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
        return popUpWindow;
    }

    /**
     * hideChannel is a comma list of codes 1 to 7, each hiding one button: "2,5" hides welfare and
     * news. Other codes, including ones with spaces such as " 5", match no case and are ignored;
     * nothing here shows a button again.
     */
    private void hideFloatChannel(SDKInitConfig config) {
        if (config == null || config.floatHide == null) {
            return;
        }
        String hideChannel = config.floatHide.hideChannel;
        if (!TextUtils.isEmpty(hideChannel)) {
            String[] channels = hideChannel.split(",");
            for (String channel : channels) {
                switch (channel) {
                    case "1":
                        btnMe.setVisibility(View.GONE);
                        break;
                    case "2":
                        btnWelfare.setVisibility(View.GONE);
                        break;
                    case "3":
                        btnQA.setVisibility(View.GONE);
                        break;
                    case "4":
                        btnActivity.setVisibility(View.GONE);
                        break;
                    case "5":
                        btnNews.setVisibility(View.GONE);
                        break;
                    case "6":
                        btnNewGame.setVisibility(View.GONE);
                        break;
                    case "7":
                        btnSvip.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ids are matched against resource ids looked up by name; clicking a button does not close
        // the menu bar.
        int viewId = view.getId();
        if (viewId == ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_user_tv")) {
            Logger.d(TAG, "我的 clicked");
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "fubiao", "fubiao_wode", "click", "");
            // The user entry opens through the float activity's getInstance with the switch-user
            // listener instead of through openH5.
            SogouFloatActivity.getInstance(mActivityContext, mSwitchUserListener);
        } else if (viewId == ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_welfare")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "fubiao", "fubiao_fuli", "click", "");
            openH5("福利大厅", GameUtils.getUrl(0, "xuanfuchuang"));
        } else if (viewId == ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_qa")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "fubiao", "fubiao_kefu", "click", "");
            openH5("客服中心", GameUtils.getUrl(1, "xuanfuchuang"));
        } else if (viewId == ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_activity")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "fubiao", "fubiao_huodong", "click", "");
            openH5("活动大厅", GameUtils.getUrl(2, "xuanfuchuang"));
        } else if (viewId == ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_news")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "fubiao", "fubiao_qingbaozhan", "click", "");
            openH5("情报站", GameUtils.getUrl(3, "xuanfuchuang"));
        } else if (viewId == ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_new_game")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "fubiao", "fubiao_xinyou", "click", "");
            openH5("新游力荐", GameUtils.getUrl(4, "xuanfuchuang"));
            // Storing the click time hides the new-game dot on later openings until the server
            // reports a newer time.
            SPUtils.getInstance().put("new_game_time", System.currentTimeMillis());
        } else if (viewId == ResUtils.getId(mActivityContext, "sogou_game_sdk_float_menu_paySvip")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "fubiao", "fubiao_svip", "click", "");
            openH5("SVIP", GameUtils.getUrl(5, "xuanfuchuang"));
        }

    }

    /**
     * Opens the float activity with a title and URL; FLAG_ACTIVITY_NEW_TASK is required whenever
     * the given context is not an Activity.
     */
    private void openH5(String title, String url) {
        Intent intent = new Intent(mActivityContext, SogouFloatActivity.class);
        intent.putExtra(SogouFloatActivity.FLOAT_NAME, title);
        intent.putExtra(SogouFloatActivity.FLOAT_URL, url);
        intent.putExtra(SogouFloatActivity.FLOAT_TYPE, 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivityContext.startActivity(intent);
    }

    /**
     * The dismiss is posted to a new Handler on the current thread's looper, so it runs after the
     * current callback returns; nothing happens if the popup is not showing.
     */
    private void dismisPopupWindow() {
        if (popUpWindow != null && popUpWindow.isShowing()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    popUpWindow.dismiss();
                }
            });
        }
    }

    /**
     * Shows the icon's red dot when there are unread messages, the user is not authenticated, or
     * the bind-phone value is missing or empty; called at construction and on each menu opening.
     */
    public void updateUnreadView() {
        int unReadCount = SPUtils.getInstance().getInt("unread_msg_count");
        boolean isAuthed = SPUtils.getInstance().getBoolean("is_authed");
        String isBindPhone = SPUtils.getInstance().getString("is_bind_phone");
        //未读数字、认证及绑定状态
        if (unReadCount > 0 || !isAuthed || (isBindPhone == null || isBindPhone.length() == 0)) {
            mUnreadIv.setVisibility(View.VISIBLE);
        } else {
            mUnreadIv.setVisibility(View.GONE);
        }
    }

    /**
     * 处理悬浮图标贴边半隐藏
     */
    private class FloatMenuHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Left is chosen only when x is exactly 0, the left snap; any other x takes the
                // right branch. With a 120 px icon, left gives -120/3*2 = -80, leaving 40 px
                // visible, and right on a 1080 screen gives 1040.
                case MESSAGE_WHAT_FADE:
                    if (!mIsFadeCanceled) {
                        if (mParams.x == 0) {
                            mParams.x = -mRootView.getWidth() / 3 * 2;
                        } else {
                            mParams.x = screenWidth - (mRootView.getWidth() / 3);
                        }
                        windowManager.updateViewLayout(FloatMenuView.this, mParams);
                    }
                    break;
            }
        }
    }

    /**
     * 启动悬浮窗5s隐藏倒计时
     */
    private void startFadeMenuIcon() {
        // The flag is cleared before posting so the new message is not ignored; each call queues
        // one more delayed message.
        mIsFadeCanceled = false;
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MESSAGE_WHAT_FADE), FADE_DELAY_TIME_MILLIS);
    }

    /**
     * 取消悬浮窗5s隐藏倒计时
     */
    private void cancelFadeMenuIcon() {
        // The window is moved only while the view is attached, since updateViewLayout needs it in
        // the window manager.
        if (getParent() != null) {
            // A faded icon returns to its full edge: x = -80 becomes 0, and x = 1040 on a 1080
            // screen with a 120 px icon becomes 960.
            if (mParams.x <= 0) {
                mParams.x = 0;
            } else {
                mParams.x = screenWidth - mRootView.getWidth();
            }
            windowManager.updateViewLayout(this, mParams);
        }

        mIsFadeCanceled = true;
        mHandler.removeMessages(MESSAGE_WHAT_FADE);
    }

    /**
     * Stops the countdown, dismisses the popup at once rather than posted, and drops it so the
     * next opening builds a new one.
     */
    public void release() {
        cancelFadeMenuIcon();
        if (popUpWindow != null) {
            if (popUpWindow.isShowing()) {
                popUpWindow.dismiss();
            }
            popUpWindow = null;
        }
    }

    /**
     * Closes the menu from outside without a hide animation: state is reset at once and the fade
     * is cancelled, so unlike the animated hide no new countdown is started here.
     */
    public void onHideFloatMenu() {
        dismisPopupWindow();
        if (GameSDKConfigs.DEV_MODE) {
            mFloatIconView.setBackgroundResource(ResUtils.getDrawableId(mActivityContext, "sogou_game_sdk_float_icon_dev"));
        } else {
            mFloatIconView.setBackgroundResource(ResUtils.getDrawableId(mActivityContext, "sogou_game_sdk_float_icon"));
        }
        isCanClick = true;
        isMenuOn = false;
        cancelFadeMenuIcon();
    }

    /**
     * Its end step also runs directly with a null argument from hideFloatMenuBar; the argument is
     * never read, so that call is the same as a finished animation.
     */
    private class MenuHideAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (GameSDKConfigs.DEV_MODE) {
                mFloatIconView.setBackgroundResource(ResUtils.getDrawableId(mActivityContext, "sogou_game_sdk_float_icon_dev"));
            } else {
                mFloatIconView.setBackgroundResource(ResUtils.getDrawableId(mActivityContext, "sogou_game_sdk_float_icon"));
            }
            dismisPopupWindow();
            startFadeMenuIcon();
            isCanClick = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Ends the tap block set in showFloatMenuBar, so taps made while the bar is still sliding in
     * are dropped.
     */
    private class MenuShowAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isCanClick = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
