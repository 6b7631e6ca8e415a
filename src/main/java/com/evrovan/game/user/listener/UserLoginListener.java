/*
 * Outcome callback for the login and register paths: success carries the User, failure a code (-1
 * for network errors) and a message.
 */
package com.evrovan.game.user.listener;

import com.evrovan.game.user.data.User;

public interface UserLoginListener {

    void loginSuccess(int code, User user);

    void loginFail(int code, String msg);
}
