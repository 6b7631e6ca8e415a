/*
 * Shows toasts from any thread by posting them to the main-thread SoHandler, using CommonModule's
 * application context so no Activity is needed.
 */
package com.evrovan.game.common.utils;

import android.widget.Toast;

import com.evrovan.game.common.CommonModule;

public class ToastUtil {

    public static void showShortMessage(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongMessage(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        // Posting instead of calling Toast directly lets background callbacks use these methods;
        // the toast appears on a later turn of the main loop.
        SoHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CommonModule.getInstance().getApplicationContext(), msg, duration).show();
            }
        });
    }
}
