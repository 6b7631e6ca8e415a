/*
 * Tells the game a payment ended with an order id, or failed with a code and message.
 */
package com.evrovan.game.common.callback;

public interface PayCallback {
    void paySuccess(String orderId);

    void payFail(int code, String msg);
}
