/*
 * Snapshot of a user whose fields are set only in the constructor and read only through getters.
 * The session key and sgid, together with the user id, are what the bind-phone and survey requests
 * send. toString leaves out sessionKey and sgid.
 */
package com.evrovan.game.user;

/**
 * 游戏方拿到的用户信息
 */
public class UserInfo {

    private long userId;
    private String userName;
    private String sessionKey;
    private String sgid;
    private int userType;
    private boolean authed;

    public UserInfo(long userId, String userName, String sessionKey, String sgid, int userType, boolean authed) {
        this.userId = userId;
        this.userName = userName;
        this.sessionKey = sessionKey;
        this.sgid = sgid;
        this.userType = userType;
        this.authed = authed;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSgid() {
        return sgid;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isAuthed() {
        return authed;
    }

    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", userName='" + userName + "', userType=" + userType
                + ", authed=" + authed + "}";
    }
}
