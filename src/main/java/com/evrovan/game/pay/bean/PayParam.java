/*
 * Carries one payment's details from SogouPayManager to the pay screens, in a Serializable form so
 * it fits in a Bundle.
 */
package com.evrovan.game.pay.bean;

import java.io.Serializable;

/**
 * One payment as the pay screens need it; handed to them as an Intent extra and fragment argument.
 */
public class PayParam implements Serializable {

    /**
     * "1" hides the Alipay QR button and "2" the WeChat one; null shows both.
     */
    public String qrcodePay;

    /**
     * The account name shown on the screen.
     */
    public String user;

    /**
     * In yuan, as the game passes it to pay.
     */
    public int amount;

    /**
     * Never null when built by SogouPayManager, which turns null into an empty string.
     */
    public String productName;

    /**
     * Sent back to the server with each order; it follows the same null rule as productName.
     */
    public String appData;
}
