/*
 * Host callback for the real-name form; RealNameFragment only ever calls realNameSuccess.
 */
package com.evrovan.game.user.listener;

public interface RealNameCallback {

    void realNameSuccess();

    void realNameFail(int code, String msg);
}
