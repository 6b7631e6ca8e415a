/*
 * Server-sent switches for the SDK, mapped from JSON. InitConfigManager caches the last one
 * fetched and stores it as JSON.
 */
package com.evrovan.game.common.bean;

/**
 * The SDK's switches from the server. "1" turns login or payment on; interval is in minutes.
 */
public class SDKInitConfig {
    public String loginSwitch;
    public String paymentSwitch;
    public int interval;
    public boolean gameClose;
    public boolean oneKeyLogin;
    public FloatHide floatHide;

    public static class FloatHide {
        /**
         * Comma-separated codes of the float menu buttons to hide, e.g. "2,5".
         */
        public String hideChannel;
    }
}
