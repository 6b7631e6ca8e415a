/*
 * Singleton that fetches the current user's survey and stores its four fields through SPUtils for
 * screens to read, then passes the bean to one optional listener. setSurveyBean does nothing
 * without a logged-in user. A failed or empty response writes nothing, so stored values keep their
 * last good state. setSurveyListener replaces any earlier listener and can trigger a fetch at
 * once.
 */
package com.evrovan.game.user;

import com.evrovan.game.common.constants.SPConstants;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.user.bean.SurveyBean;
import com.evrovan.game.user.network.UserServerServiceClient;

/**
 * 用户概况（未读消息、实名、绑定手机、消息），保存到SP供悬浮窗和用户中心读取
 */
public class UserSurveyManager {

    private static final String TAG = UserSurveyManager.class.getSimpleName();

    /**
     * One listener at a time; passing null to setSurveyListener turns the callback off.
     */
    private UserSurveyCallback mSurveyCallback;

    private UserSurveyManager() {
    }

    public static UserSurveyManager getInstance() {
        return UserSurveyManagerHolder.INSTANCE;
    }

    private static final class UserSurveyManagerHolder {
        private static final UserSurveyManager INSTANCE = new UserSurveyManager();
    }

    /**
     * 请求当前用户的概况，存入SP后通知监听
     */
    public void setSurveyBean() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        UserServerServiceClient.getUserService().getUserSurvey(userInfo.getSessionKey(), userInfo.getSgid(), userInfo.getUserId()).enqueue(new SdkCallback<JsonDataBaseResponse<SurveyBean>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<SurveyBean> responseObj) {
                // Code 0 with non-null data is the only case that writes anything.
                if (responseObj == null || responseObj.getCode() != 0 || responseObj.getData() == null) {
                    Logger.d(TAG, "getUserSurvey fail");
                    return;
                }
                SurveyBean surveyBean = responseObj.getData();
                // All four values are stored before the listener runs, so a listener that reads
                // them from SPUtils sees the new ones.
                SPUtils.getInstance().put(SPConstants.SP_KEY_UNREAD_MSG_COUNT, surveyBean.unreadMsgCount);
                SPUtils.getInstance().put(SPConstants.SP_KEY_IS_AUTHED, surveyBean.authed);
                SPUtils.getInstance().put(SPConstants.SP_KEY_IS_BIND_PHONE, surveyBean.bindPhone);
                SPUtils.getInstance().put(SPConstants.SP_KEY_MESSAGE_CONTENT, surveyBean.message);
                if (mSurveyCallback != null) {
                    mSurveyCallback.onSuccess(surveyBean);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Network failures are only logged; nothing is retried.
                Logger.d(TAG, "getUserSurvey network error");
            }
        });
    }

    /**
     * @param refresh true 时立即请求一次概况
     */
    public void setSurveyListener(UserSurveyCallback callback, boolean refresh) {
        // Set before the optional fetch, so that fetch's result already reaches the new listener.
        mSurveyCallback = callback;
        if (refresh) {
            setSurveyBean();
        }
    }

    public interface UserSurveyCallback {
        void onSuccess(SurveyBean surveyBean);
    }
}
