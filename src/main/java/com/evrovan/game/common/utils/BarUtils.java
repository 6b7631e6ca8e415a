/*
 * Reads the platform's status bar height in pixels by resource name, or 0 when the resource is
 * missing. CommonModule must be initialised first, as the context comes from there.
 */
package com.evrovan.game.common.utils;

import android.content.res.Resources;

import com.evrovan.game.common.CommonModule;

public class BarUtils {

    /**
     * 0 in full screen, where no status bar is shown.
     */
    public static int getStatusBarHeight(boolean isFullscreen) {
        return isFullscreen ? 0 : getStatusBarHeight();
    }

    public static int getStatusBarHeight() {
        Resources res = CommonModule.getInstance().getApplicationContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
