/*
 * Registers this install with the server and remembers the result. registerDeviceId sends the
 * locally generated udid. On a code-0 reply with data it stores deviceId and seq through SPUtils
 * and adds deviceId to the common request fields, then reports success. The getters read those
 * stored values back.
 */
package com.evrovan.game.common.manager;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.callback.InitCallback;
import com.evrovan.game.common.constants.SPConstants;
import com.evrovan.game.common.network.CommonServerClient;
import com.evrovan.game.common.network.HttpHeaderManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.DeviceUtil;
import com.evrovan.game.common.utils.SPUtils;

import java.util.Map;

/**
 * Registers this install with the server and keeps the deviceId and seq it hands out.
 */
public class DeviceManager {

    private static class DeviceManagerHolder {
        private static final DeviceManager INSTANCE = new DeviceManager();
    }

    public static DeviceManager getInstance() {
        return DeviceManagerHolder.INSTANCE;
    }

    public String getDeviceId() {
        return SPUtils.getInstance().getString(SPConstants.KEY_DEVICE_ID_FROM_SERVER);
    }

    public String getSeq() {
        return SPUtils.getInstance().getString(SPConstants.KEY_SEQ_FROM_SERVER);
    }

    public void registerDeviceId(final InitCallback callback) {
        // The udid is this install's own UUID from DeviceUtil, made on first use, so repeated
        // registrations send the same value.
        String udid = DeviceUtil.getDeviceId(CommonModule.getInstance().getApplicationContext());
        CommonServerClient.getCommonServerService().registerDevice(udid).enqueue(new SdkCallback<JsonDataBaseResponse<Map<String, String>>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Map<String, String>> responseObj) {
                // Three cases fail. No body gives -1 with the registration-failed text; a non-zero
                // code passes the server's code and msg; code 0 without data passes 0 and msg.
                if (responseObj == null || responseObj.getCode() != 0 || responseObj.getData() == null) {
                    callback.initFail(responseObj == null ? -1 : responseObj.getCode(),
                            responseObj == null ? "设备注册失败" : responseObj.getMsg());
                    return;
                }
                String deviceId = responseObj.getData().get("deviceId");
                // deviceId and seq are stored before success is reported, so a caller reacting to
                // initSuccess can already read them through the getters.
                SPUtils.getInstance().put(SPConstants.KEY_DEVICE_ID_FROM_SERVER, deviceId);
                SPUtils.getInstance().put(SPConstants.KEY_SEQ_FROM_SERVER, responseObj.getData().get("seq"));
                // The common request fields were read when the first request was made, before
                // this id existed.
                HttpHeaderManager.addComHeaderItem("deviceId", deviceId);
                callback.initSuccess();
            }

            @Override
            public void onFailure(Throwable t) {
                // Network errors and HTTP error statuses both arrive here, because SdkCallback
                // turns the latter into an HttpException. The code passed on is then -1.
                callback.initFail(-1, t.getMessage());
            }
        });
    }
}
