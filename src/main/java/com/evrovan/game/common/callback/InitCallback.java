/*
 * Reports how a setup step ended: success, or a failure code and message.
 */
package com.evrovan.game.common.callback;

public interface InitCallback {
    void initSuccess();

    void initFail(int code, String msg);
}
