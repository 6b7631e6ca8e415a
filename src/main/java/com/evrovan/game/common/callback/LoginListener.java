/*
 * Tells the game that login produced a user, or failed with a code and message.
 */
package com.evrovan.game.common.callback;

import com.evrovan.game.user.UserInfo;

public interface LoginListener {
    void loginSuccess(int code, UserInfo userInfo);

    void loginFail(int code, String msg);
}
