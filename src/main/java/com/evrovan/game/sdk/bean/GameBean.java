/*
 * Plain holder that DownloadManager queues; tasks match games by object identity.
 */
package com.evrovan.game.sdk.bean;

/**
 * 可下载的游戏，apk以name命名
 */
public class GameBean {
    public String name;
    public String wapDownloadUrl;
}
