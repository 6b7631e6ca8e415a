/*
 * Reads a string resource by id through CommonModule's application context, so callers need no
 * Context of their own.
 */
package com.evrovan.game.common.utils;

import com.evrovan.game.common.CommonModule;

public class ResourceUtil {
    public static String getString(int resId) {
        return CommonModule.getInstance().getApplicationContext().getString(resId);
    }
}
