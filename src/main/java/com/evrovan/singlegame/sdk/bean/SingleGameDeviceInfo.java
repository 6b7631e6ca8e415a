/*
 * Holds a device id and a uid behind getters only; the class has no setters or constructor to fill
 * them.
 */
package com.evrovan.singlegame.sdk.bean;

/**
 * Device record a single-player game leaves on external storage; read by
 * DeviceUtil.getSingleGameDeviceInfoSDCard for the move to an online account.
 */
public class SingleGameDeviceInfo {
    private String deviceid;
    private String uid;

    public String getDeviceid() {
        return deviceid;
    }

    public String getUid() {
        return uid;
    }
}
