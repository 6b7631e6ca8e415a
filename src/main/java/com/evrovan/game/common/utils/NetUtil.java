/*
 * Reports whether an active network is connected. Gives false when there is none or no
 * ConnectivityManager; CommonModule must be initialised first.
 */
package com.evrovan.game.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrovan.game.common.CommonModule;

public class NetUtil {
    public static boolean hasNet() {
        ConnectivityManager cm = (ConnectivityManager) CommonModule.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
