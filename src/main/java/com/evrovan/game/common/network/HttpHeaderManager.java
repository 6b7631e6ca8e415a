/*
 * Keeps a shared map of common request fields, filled when the class first loads and extendable at
 * runtime, and builds request signatures. getParamMap hands out a copy of that map, and makeSign
 * turns any parameter map into a digest that includes the app key.
 */
package com.evrovan.game.common.network;

import android.text.TextUtils;

import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.manager.DeviceManager;
import com.evrovan.game.common.utils.MD5;
import com.evrovan.game.sdk.BuildConfig;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class HttpHeaderManager {

    private static Map<String, String> mainHeaderMap = new HashMap<>(10);

    static {
        initCommHeader();
    }

    public static synchronized void addComHeaderItem(String key, String value) {
        // An empty key or value is ignored, so this can add or replace an item but never blank one
        // out.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        mainHeaderMap.put(key, value);
    }

    public static synchronized Map<String, String> getParamMap() {
        // The copy lets callers add request-specific fields without changing the shared map.
        final HashMap<String, String> resultMap = new HashMap<>(mainHeaderMap);
        updateMap(resultMap);
        return resultMap;
    }

    private static synchronized void initCommHeader() {
        mainHeaderMap.put("sdkVersion", String.valueOf(BuildConfig.SDK_VERSION_CODE));
        mainHeaderMap.put("gid",String.valueOf(GameSDKConfigs.GID));
        // The device id is read once at class load; a later change in DeviceManager shows up only
        // if re-added through addComHeaderItem.
        mainHeaderMap.put("deviceId",DeviceManager.getInstance().getDeviceId());
        mainHeaderMap.put("source", GameSDKConfigs.SOURCE_ID);
    }


    private static void updateMap(Map<String, String> map) {
    }

    public static String makeSign(Map<String, String> params) {
        // Sorting the key=value strings makes the signature independent of map order; e.g. {b:"2",
        // a:"x y"} yields "a=x+y&b=2&" followed by the app key, which is then hashed.
        SortedSet<String> allParams = new TreeSet<>();

        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                allParams.add(key + "=" + URLEncoder.encode(value, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return getSign(allParams);
    }

    public static String getSign(Set<String> params) {
        StringBuffer str = new StringBuffer();
        for (String string : params) {
            str.append(string).append("&");
        }
        str.append(GameSDKConfigs.APP_KEY);
        return MD5.crypt(str.toString());
    }
}
