/*
 * Holds one Handler bound to the main looper, created on the first getInstance, so any thread can
 * post work to run on the UI thread through it.
 */
package com.evrovan.game.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main thread.
 */
public class SoHandler extends Handler {

    private SoHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * The JVM initializes this holder class once, on first access, so the instance is created a
     * single time without locks.
     */
    private static class SoHandlerHolder {
        private static final SoHandler INSTANCE = new SoHandler();
    }

    public static SoHandler getInstance() {
        return SoHandlerHolder.INSTANCE;
    }
}
