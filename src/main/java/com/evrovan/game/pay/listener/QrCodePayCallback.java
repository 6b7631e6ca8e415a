/*
 * Lets QR fragments ask the hosting pay screen to go back or to show another fragment, optionally
 * added to the back stack.
 */
package com.evrovan.game.pay.listener;

import com.evrovan.game.common.base.BaseFragment;

/**
 * Implemented by the pay screen that hosts the cloud QR fragments.
 */
public interface QrCodePayCallback {
    void onBack();

    void onReplace(BaseFragment fragment, boolean addToBackStack);
}
