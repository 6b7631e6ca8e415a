/*
 * Turns VersionUtil's version check into the init callback. VersionUtil.UPDATE_SUCCESS continues
 * initialization through initSuccess; every other code becomes initFail carrying that code. With a
 * null callback the check still runs, but its result is ignored.
 */
package com.evrovan.game.sdk.manager;

import android.content.Context;

import com.evrovan.game.common.callback.InitCallback;

/**
 * 初始化时的版本更新检查
 */
public class UpdateAndSubscribeDownloadManager {

    private UpdateAndSubscribeDownloadManager() {
    }

    private static class UpdateAndSubscribeDownloadManagerHolder {
        private final static UpdateAndSubscribeDownloadManager INSTANCE = new UpdateAndSubscribeDownloadManager();
    }

    public static UpdateAndSubscribeDownloadManager getInstance() {
        return UpdateAndSubscribeDownloadManagerHolder.INSTANCE;
    }

    /**
     * 无需更新（或取消更新）时初始化继续
     */
    public void checkUpdate(Context context, final InitCallback callback) {
        VersionUtil.getVersionInfo(context, new VersionUtil.VersionListener() {
            @Override
            public void checkVersionProcess(int code) {
                if (callback == null) {
                    return;
                }
                // The game receives the VersionUtil code itself in initFail, with a fixed message.
                if (code == VersionUtil.UPDATE_SUCCESS) {
                    callback.initSuccess();
                } else {
                    callback.initFail(code, "更新出错");
                }
            }
        });
    }
}
