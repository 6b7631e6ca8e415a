/*
 * Callback pair that reports whether a logout succeeded or failed, without passing any data.
 */
package com.evrovan.game.user.listener;

public interface LogoutCallback {

    void logoutSuccess();

    void logoutFail();
}
