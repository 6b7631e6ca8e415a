/*
 * A single signal that an operation the caller started has completed.
 */
package com.evrovan.game.common.callback;

public interface OnExitCallback {
    void onCompleted();
}
