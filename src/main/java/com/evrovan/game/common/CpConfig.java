/*
 * Immutable bundle of the values a game supplies when it sets up the SDK, read back through
 * getters. The app id and source id are derived on each call rather than stored.
 */
package com.evrovan.game.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * What the game gives the SDK, built by SogouGamePlatform.Builder.
 */
public class CpConfig {
    private Context context;
    private String appKey;
    private String appName;
    private int gid;
    private boolean devMode;
    private boolean showLog;

    public CpConfig(Context context, String appKey, String appName, int gid, int sdkOrientation, boolean devMode, boolean showLog) {
        // Only the application context is stored, so the config can outlive any Activity that
        // built it.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.appName = appName;
        this.gid = gid;
        this.devMode = devMode;
        this.showLog = showLog;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public int getGid() {
        return gid;
    }

    public boolean isDevMode() {
        return devMode;
    }

    public boolean isShowLog() {
        return showLog;
    }

    /**
     * The game's id serves as its app id.
     */
    public String getAppId() {
        return String.valueOf(gid);
    }

    /**
     * The host app's manifest meta-data "SOURCE_ID", or "0" when it declares none.
     */
    public String getSourceId() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The meta-data Bundle is null when the manifest declares no meta-data. A value given
            // as a number, e.g. 12, comes back as "12" through String.valueOf.
            if (metaData != null && metaData.get("SOURCE_ID") != null) {
                return String.valueOf(metaData.get("SOURCE_ID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that can't be found falls through to the default "0".
            e.printStackTrace();
        }
        return "0";
    }
}
