/*
 * Reports events to a server by sending one map of string fields per call through
 * sendPBTrancation. A single lazily created instance fills the map once with app, config and
 * device fields, then each sendPbRequest overload writes its event fields into that same map and
 * sends it. Because the map is shared and never cleared, keys set by one call, such as op, tag,
 * error_info or extra params, stay in it and go out again with later calls unless overwritten. The
 * send is asynchronous and its result is ignored.
 */
package com.evrovan.game.common.manager;

import android.os.Build;
import android.provider.Settings;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.network.CommonServerClient;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.DeviceUtil;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PVManager {
    private static final String MOBILEWAN_SDK = "mobilewan_sdk";
    private static final String SHOU_YOU = "shouyou";
    private static final String GIF = "gif";
    /**
     * Shared by every call on the single instance; holds the constructor's fixed fields plus
     * whatever event fields earlier calls wrote.
     */
    private HashMap<String, String> dataMap = new HashMap<>();

    /**
     * Runs once, on the first getInstance call, so config, device values and the time field are
     * read then and reused for every later report.
     */
    private PVManager() {
        //公共部分
        dataMap.put("gid", String.valueOf(CommonModule.getInstance().getCpConfig().getGid()));
        dataMap.put("uigs_productid", SHOU_YOU);
        dataMap.put("productid", MOBILEWAN_SDK);
        dataMap.put("ptype", MOBILEWAN_SDK);
        dataMap.put("appid", CommonModule.getInstance().getCpConfig().getAppId());
        dataMap.put("img", GIF);
        dataMap.put("sdkVersion", BuildConfig.SDK_VERSION);
        dataMap.put("cpu", DeviceUtil.getCpuInfo());
        dataMap.put("androidid", Settings.Secure.getString(CommonModule.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        String idRequest = SPUtils.getInstance().getString("idRequest");
        // The getImei value is included only when the stored idRequest string is exactly "true";
        // otherwise the imei key is still sent, with an empty value.
        if (idRequest.equals("true")){
            dataMap.put("imei",DeviceUtil.getImei());
        }else {
            dataMap.put("imei","");
        }
        dataMap.put("mac", DeviceUtil.getMacAddress());
        dataMap.put("source", CommonModule.getInstance().getCpConfig().getSourceId());
        dataMap.put("time", String.valueOf(System.currentTimeMillis()));
        dataMap.put("deviceId", DeviceUtil.getDeviceId(CommonModule.getInstance().getApplicationContext()));
    }

    /**
     * The JVM initializes this nested holder only when getInstance first touches it, giving lazy,
     * one-time creation without explicit locking.
     */
    private static class PVManagerHolder {
        private static final PVManager INSTANCE = new PVManager();
    }

    public static final PVManager getInstance() {
        return PVManagerHolder.INSTANCE;
    }

    /**
     * Both callbacks are empty, so neither a server reply nor a network failure reaches the
     * caller.
     */
    private void pbTranscation(HashMap<String, String> dataMap) {
        CommonServerClient.getCommonServerService().sendPBTrancation(dataMap).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {

            @Override
            public void onResponse(JsonDataBaseResponse<Object> resp) {

            }

            @Override
            public void onFailure(Throwable t) {

            }

        });
    }

    public void sendPbRequest(String userId, String pcode, String module, String op, String tag) {
        // hostid and uid both carry the same userId.
        dataMap.put("hostid", userId);
        dataMap.put("uid", userId);
        dataMap.put("pcode", pcode);
        dataMap.put("module", module);
        dataMap.put("op", op);
        dataMap.put("tag", tag);
        pbTranscation(dataMap);
    }

    public void sendPbRequest(String userId, String pcode, String module) {
        dataMap.put("hostid", userId);
        dataMap.put("uid", userId);
        dataMap.put("pcode", pcode);
        dataMap.put("module", module);
        //添加android机型和操作系统信息
        dataMap.put("android_module", Build.MODEL);
        dataMap.put("android_version", Build.VERSION.RELEASE);
        pbTranscation(dataMap);
    }


    public void sendPbRequest(String userId, String pcode, String module, String error) {
        dataMap.put("hostid", userId);
        dataMap.put("uid", userId);
        dataMap.put("pcode", pcode);
        dataMap.put("module", module);
        dataMap.put("error_info", error);
        pbTranscation(dataMap);
    }

    /**
     * Extra params are written over the fixed fields, so a param named gid or time replaces that
     * field. Each value is URL-encoded as UTF-8, e.g. "a b" becomes "a+b", while keys are left as
     * they are. Each value must be non-null, since encode is called on it directly. A null or
     * empty params map adds nothing.
     */
    public void sendPbRequest(String userId, String pcode, String module, String error, HashMap<String, String> params) {
        dataMap.put("hostid", userId);
        dataMap.put("uid", userId);
        dataMap.put("pcode", pcode);
        dataMap.put("module", module);
        dataMap.put("error_info", error);
        if (params != null && params.size() > 0) {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    dataMap.put(key, URLEncoder.encode(value,"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        pbTranscation(dataMap);
    }

    /**
     * Same as the five-argument params overload, plus the op field.
     */
    public void sendPbRequest(String userId, String pcode, String module, String op, String error, HashMap<String, String> params) {
        dataMap.put("hostid", userId);
        dataMap.put("uid", userId);
        dataMap.put("pcode", pcode);
        dataMap.put("module", module);
        dataMap.put("op", op);
        dataMap.put("error_info", error);
        if (params != null && params.size() > 0) {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    dataMap.put(key, URLEncoder.encode(value,"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        pbTranscation(dataMap);
    }

    /**
     * Same param handling as above but without error_info; an error_info left by an earlier call
     * is still sent.
     */
    public void sendPbRequest(String userId, String pcode, String module, HashMap<String, String> params) {
        dataMap.put("hostid", userId);
        dataMap.put("uid", userId);
        dataMap.put("pcode", pcode);
        dataMap.put("module", module);
        if (params != null && params.size() > 0) {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    dataMap.put(key, URLEncoder.encode(value,"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        pbTranscation(dataMap);
    }
}
