/*
 * Caches the server's SDK config. Unless refresh is asked, getSDKInitConfig hands back a held
 * config without a request. Otherwise it fetches, and on a code-0 reply with data keeps the config
 * in memory and as JSON in SPUtils before calling back. On any failure the callback gets the best
 * fallback: the in-memory config, else the stored JSON parsed back, else null.
 */
package com.evrovan.game.common.manager;

import android.text.TextUtils;

import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.constants.SPConstants;
import com.evrovan.game.common.network.CommonServerClient;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Fetches the SDK's config from the server and keeps the last one, in memory and stored.
 */
public class InitConfigManager {
    private final Gson mGson = new GsonBuilder().create();
    private SDKInitConfig mConfig;

    public interface SDKInitConfigCallback {
        void onGetSuccess(SDKInitConfig config);

        /**
         * lastConfig is the last config fetched, null when there never was one.
         */
        void onGetFail(SDKInitConfig lastConfig);
    }

    private static class InitConfigManagerHolder {
        private static final InitConfigManager INSTANCE = new InitConfigManager();
    }

    public static InitConfigManager getInstance() {
        return InitConfigManagerHolder.INSTANCE;
    }

    /**
     * Without refresh a config already held is handed back at once, before this returns.
     */
    public void getSDKInitConfig(final SDKInitConfigCallback callback, boolean refresh) {
        // With refresh false but nothing held yet, it still goes to the server.
        if (!refresh && mConfig != null) {
            callback.onGetSuccess(mConfig);
            return;
        }
        CommonServerClient.getCommonServerService().getSDKInitConfig().enqueue(new SdkCallback<JsonDataBaseResponse<SDKInitConfig>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<SDKInitConfig> responseObj) {
                if (responseObj != null && responseObj.getCode() == 0 && responseObj.getData() != null) {
                    mConfig = responseObj.getData();
                    // Stored so that a later process, which starts with mConfig null, still has a
                    // fallback if its first fetch fails.
                    SPUtils.getInstance().put(SPConstants.LAST_SDK_INIT_CONFIG, mGson.toJson(mConfig));
                    callback.onGetSuccess(mConfig);
                } else {
                    // A reply with a non-zero code or no data is handled the same as a network
                    // failure.
                    callback.onGetFail(getLastConfig());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onGetFail(getLastConfig());
            }
        });
    }

    private SDKInitConfig getLastConfig() {
        // The held config is used before the stored copy; both come from the same most recent
        // success in this process.
        if (mConfig != null) {
            return mConfig;
        }
        String json = SPUtils.getInstance().getString(SPConstants.LAST_SDK_INIT_CONFIG);
        // A missing or empty entry gives null; malformed JSON makes Gson throw.
        return TextUtils.isEmpty(json) ? null : mGson.fromJson(json, SDKInitConfig.class);
    }
}
