package com.evrovan.game.sdk.bean;

import java.io.Serializable;

/**
 * 可下载的游戏，apk以name命名
 */
public class GameBean implements Serializable {
    public String name;
    public String wapDownloadUrl;
}
