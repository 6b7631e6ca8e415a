/*
 * Tells the game a user switch produced the new user, or failed with a code and message.
 */
package com.evrovan.game.common.callback;

import com.evrovan.game.user.UserInfo;

public interface SwitchUserListener {
    void switchSuccess(int code, UserInfo userInfo);

    void switchFail(int code, String msg);
}
