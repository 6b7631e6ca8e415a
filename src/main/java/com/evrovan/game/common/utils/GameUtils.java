/*
 * Assorted helpers: the host app's version code, the external download directory, a click-rate
 * guard shared across the process, the float menu's web page URLs and a SIM check.
 */
package com.evrovan.game.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.constants.NetworkConstants;

import java.io.File;

public class GameUtils {
    private static final String[] H5_PAGES = {"welfare", "service", "activity", "news", "newgame", "svip"};
    private static long sLastClickTime = -1;

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives 0 when the package can't be found.
            return 0;
        }
    }

    /**
     * Makes sure the download directory exists.
     */
    public static boolean checkUpdateDirectory(Context context) {
        File dir = context.getExternalFilesDir("download");
        // getExternalFilesDir gives null when external storage is unavailable. An existing
        // directory passes without mkdirs.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static String getDownLoadDir() {
        return CommonModule.getInstance().getApplicationContext().getExternalFilesDir("download") + "/";
    }

    /**
     * True when less than ms have passed since the last click that was not too fast.
     */
    public static synchronized boolean isFastClick(int ms) {
        long now = SystemClock.elapsedRealtime();
        // E.g. with ms 500, a click at 1000 is recorded. One at 1300 gives 300 < 500, so true, and
        // 1000 stays stored. One at 1600 gives 600, so false, and 1600 is stored. -1 marks that no
        // click has happened yet, so the first click is never fast.
        if (sLastClickTime >= 0 && now - sLastClickTime < ms) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * Web page of the float menu: 0 welfare, 1 service, 2 activity, 3 news, 4 new games, 5 svip.
     */
    public static String getUrl(int index, String from) {
        // index must be 0 to 5 or the array access throws. E.g. 2 with from "menu" gives the base
        // URL plus "h5/activity?from=menu"; from is appended without encoding.
        return NetworkConstants.URLs.SERVRT_API_UPDATETIME_URL + "h5/" + H5_PAGES[index] + "?from=" + from;
    }

    public static boolean existSim() {
        TelephonyManager tm = (TelephonyManager) CommonModule.getInstance().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown SIM states give false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
