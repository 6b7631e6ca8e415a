/*
 * Per-game download record shared between DownloadManager and its worker thread. The constructor
 * creates the download directory and fixes the apk path from the game's name. Resume offset,
 * progress, speed and state are volatile, so values written by one thread are seen by the others.
 */
package com.evrovan.game.sdk.download;

import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.sdk.bean.GameBean;

import java.io.File;

/**
 * 一个游戏的下载任务
 */
public class DownloadTask {
    public static final int STATE_WAITING = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_FAILED = 3;

    public final GameBean mGameBean;
    /**
     * 已下载的字节数，续传时从这里开始
     */
    public volatile long endPostion;
    public final String path;
    public String etag;
    public int retryCount;
    public volatile float progress;
    public volatile String speed;
    public volatile int state = STATE_WAITING;

    public DownloadTask(GameBean gameBean) {
        mGameBean = gameBean;
        String dir = GameUtils.getDownLoadDir();
        new File(dir).mkdirs();
        path = dir + gameBean.name + ".apk";
    }
}
