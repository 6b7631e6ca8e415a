/*
 * Plain holder returned inside the checkUpdate response of GameSDKServerService.
 */
package com.evrovan.game.sdk.bean;

/**
 * 版本更新信息
 */
public class VersionBean {
    public boolean shouldUpdate;
    public boolean isForceUpdate;
    public String updateInfo;
    public String downloadUrl;
    public String versionName;
}
