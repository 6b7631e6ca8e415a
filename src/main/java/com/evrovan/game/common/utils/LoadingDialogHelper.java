/*
 * Keeps the single loading dialog in a static field, so show and dismiss can be called from
 * anywhere.
 */
package com.evrovan.game.common.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time.
 */
public class LoadingDialogHelper {
    private static ProgressDialog sDialog;

    public static void show(Context context) {
        // Dismissing first means a second show never leaves an earlier dialog on screen with no
        // reference to close it.
        dismiss();
        sDialog = ProgressDialog.show(context, null, "加载中...");
    }

    public static void dismiss() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }
}
