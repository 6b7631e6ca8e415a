/*
 * Contract for login, account switching, logout and session state, reached through
 * UserManager.getInstance(). Callers such as the float screen and the survey manager use a null
 * getUserInfo to mean nobody is logged in.
 */
package com.evrovan.game.user;

import android.content.Context;

import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.user.listener.LogoutCallback;

/**
 * 用户相关接口，UserManager.getInstance() 以此类型返回
 */
public interface UserInterface {

    void login(Context ctx, LoginListener loginListener);

    void switchUser(Context ctx, SwitchUserListener switchUserListener);

    boolean isLoggedIn();

    void logout(LogoutCallback callback);

    void invalidUser(LogoutCallback callback);

    UserInfo getUserInfo();

    void relogin(Context ctx, boolean refreshLogin, LoginListener loginListener);
}
