/*
 * Gson maps login, register and renewal responses onto this class, and the same object is written
 * whole as JSON into the local user table and read back. Session key, refresh token and password
 * can be replaced after creation, while id, name, sgid and type only ever come from JSON.
 * toUserInfo builds the lighter UserInfo view, including the authed flag.
 */
package com.evrovan.game.user.data;

import android.text.TextUtils;

import com.evrovan.game.user.UserInfo;

/**
 * 登录、注册、续约接口返回的用户，也是本地保存的用户
 */
public class User {

    private long userId;
    private String userName;
    /** 服务器不返回，登录后由 LoginHelper.reGroupUser 补上 */
    private String password;
    private String sessionKey;
    private String refreshToken;
    private String sgid;
    /** 1 账号 2 QQ 3 人人 4 新浪 5 手机 6 一键登录 */
    private int userType;
    private boolean expressUser;
    private UserInfoBean userInfo;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getSgid() {
        return sgid;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isExpressUser() {
        return expressUser;
    }

    /**
     * Creates the nested bean on first access, so a User parsed from JSON without userInfo still
     * reports authed as false and toUserInfo never meets null.
     */
    public UserInfoBean getUserInfoBean() {
        if (userInfo == null) {
            userInfo = new UserInfoBean();
        }
        return userInfo;
    }

    /**
     * 有 refreshToken 和 sessionKey 才能续约
     */
    public boolean canRenewal() {
        return !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(sessionKey);
    }

    public UserInfo toUserInfo() {
        return new UserInfo(userId, userName, sessionKey, sgid, userType, getUserInfoBean().authed);
    }

    public static class UserInfoBean {
        public boolean authed;
    }
}
