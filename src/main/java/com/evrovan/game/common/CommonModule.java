/*
 * Holds the SDK-wide context and game config in a lazily created singleton. init must run before
 * anything reads them: it keeps the application context, stores the config and copies its values
 * into GameSDKConfigs' static fields for code that reads those directly. Before init both getters
 * return null.
 */
package com.evrovan.game.common;

import android.content.Context;

import com.evrovan.game.common.constants.GameSDKConfigs;

/**
 * Keeps the application context and the game's config for the rest of the SDK.
 */
public class CommonModule {
    private Context mApplicationContext;
    private CpConfig mCpConfig;

    private static class CommonModuleHolder {
        private static final CommonModule INSTANCE = new CommonModule();
    }

    public static CommonModule getInstance() {
        return CommonModuleHolder.INSTANCE;
    }

    public void init(Context context, CpConfig config) {
        // The application context is kept rather than what was passed, so a passed Activity is not
        // held beyond its life.
        mApplicationContext = context.getApplicationContext();
        mCpConfig = config;
        GameSDKConfigs.GID = config.getGid();
        GameSDKConfigs.sid = config.getGid();
        GameSDKConfigs.APP_KEY = config.getAppKey();
        GameSDKConfigs.DEV_MODE = config.isDevMode();
        // Read from the manifest here, once; the static is not updated afterwards.
        GameSDKConfigs.SOURCE_ID = config.getSourceId();
    }

    public CpConfig getCpConfig() {
        return mCpConfig;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
