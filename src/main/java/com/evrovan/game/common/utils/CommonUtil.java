/*
 * Small helpers: the logged-in user's id as text, and a check on the device maker.
 */
package com.evrovan.game.common.utils;

import android.os.Build;

import com.evrovan.game.user.UserInfo;

public class CommonUtil {

    /**
     * The user's id as text, "" when no one is logged in.
     */
    public static String getHostId(UserInfo userInfo) {
        return userInfo == null ? "" : String.valueOf(userInfo.getUserId());
    }

    /**
     * True on the cloud-gaming devices, which report their maker as "haima".
     */
    public static boolean isInHaimaCloud() {
        // The literal is the receiver, so a null MANUFACTURER gives false instead of throwing, and
        // case is ignored.
        return "haima".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
