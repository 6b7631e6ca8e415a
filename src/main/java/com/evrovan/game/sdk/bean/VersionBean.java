package com.evrovan.game.sdk.bean;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class VersionBean implements Serializable {
    public boolean shouldUpdate;
    public boolean isForceUpdate;
    public String updateInfo;
    public String downloadUrl;
    public String versionName;
}
