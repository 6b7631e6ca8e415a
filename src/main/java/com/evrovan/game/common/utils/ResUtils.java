/*
 * Turns a resource name into its integer id at run time through Resources.getIdentifier, so
 * screens can find layouts, views, strings, drawables and animations by name. Each public method
 * only fixes the resource type and passes the name to one private lookup.
 */
package com.evrovan.game.common.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; 0 when there is none.
 */
public class ResUtils {

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getAnim(Context context, String name) {
        return getResId(context, name, "anim");
    }

    /**
     * The search is limited to the package returned by getPackageName, so a name must exist in the
     * host app's merged resources to be found.
     */
    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
