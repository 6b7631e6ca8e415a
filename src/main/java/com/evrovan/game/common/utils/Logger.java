/*
 * Wraps android.util.Log so debug and error lines print only when allowed.
 */
package com.evrovan.game.common.utils;

import android.util.Log;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.CpConfig;
import com.evrovan.game.sdk.BuildConfig;

/**
 * Logs when the build asks for it or the game's config has showLog on.
 */
public class Logger {

    private static boolean canPrint() {
        CpConfig config = CommonModule.getInstance().getCpConfig();
        // Checked on every call, so output follows the config once CommonModule.init has run;
        // before that only the build flag decides.
        return BuildConfig.NEED_PRINT_FLAG || (config != null && config.isShowLog());
    }

    public static void d(String tag, String msg) {
        if (canPrint()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (canPrint()) {
            Log.e(tag, msg);
        }
    }
}
