/*
 * Gathers device details: hardware name, IMEI, Wi-Fi MAC, a per-install UUID, and a record another
 * game may have left on external storage. The system readers return "" instead of failing. The
 * UUID is made once and then read back from SPUtils.
 */
package com.evrovan.game.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.constants.SPConstants;
import com.evrovan.singlegame.sdk.bean.SingleGameDeviceInfo;

import java.util.UUID;

public class DeviceUtil {

    public static String getCpuInfo() {
        return Build.HARDWARE;
    }

    /**
     * "" when the phone state can't be read.
     */
    public static String getImei() {
        // The catch covers both a missing phone-state grant, which throws SecurityException, and a
        // null TelephonyManager.
        try {
            TelephonyManager tm = (TelephonyManager) CommonModule.getInstance().getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress() {
        // The same fallback to "" applies for a missing WifiManager or connection info.
        try {
            WifiManager wm = (WifiManager) CommonModule.getInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The id this install made for itself: a UUID made once and kept under SPConstants.DEVICE_ID.
     */
    public static String getDeviceId(Context context) {
        SPUtils spUtils = SPUtils.getInstance();
        String udid = spUtils.getString(SPConstants.DEVICE_ID);
        // A new UUID is made only on the first call, or after the stored value has been cleared.
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString();
            spUtils.put(SPConstants.DEVICE_ID, udid);
        }
        return udid;
    }

    /**
     * The device record a single-player game left in singlegame/device.json on external storage,
     * or null when there is none or it can't be read.
     */
    public static SingleGameDeviceInfo getSingleGameDeviceInfoSDCard() {
        return FileUtils.readExternalJson("singlegame/device.json", SingleGameDeviceInfo.class);
    }
}
