/*
 * Rewrites an outgoing request so it carries the common fields and a sign. GET fields go into the
 * query string; POST fields go into a rebuilt form body. generatePostRequest needs a form body,
 * while generateGetRequest works from the URL alone.
 */
package com.evrovan.game.common.utils;

import com.evrovan.game.common.network.HttpHeaderManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Adds the common fields of HttpHeaderManager to a request, then a "sign" over all its fields.
 * A field the request already has keeps the request's value.
 */
public class OkHttpUtils {

    public static Request generateGetRequest(Request request) {
        Map<String, String> common = HttpHeaderManager.getParamMap();
        // all is what the sign covers: every common field, overridden by the request's own. The
        // sign itself is never part of it.
        Map<String, String> all = new HashMap<>(common);
        HttpUrl url = request.url();
        for (String name : url.queryParameterNames()) {
            all.put(name, url.queryParameter(name));
            // Removing the name stops the common value from being added a second time. E.g. with
            // common gid=1001 and query gid=5, the URL keeps gid=5 and the sign uses 5.
            common.remove(name);
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : common.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        builder.addQueryParameter("sign", HttpHeaderManager.makeSign(all));
        return request.newBuilder().url(builder.build()).build();
    }

    public static Request generatePostRequest(Request request) {
        // The body must be a FormBody; any other body type fails this cast.
        FormBody form = (FormBody) request.body();
        Map<String, String> common = HttpHeaderManager.getParamMap();
        Map<String, String> all = new HashMap<>(common);
        FormBody.Builder builder = new FormBody.Builder();
        // The form is rebuilt because a FormBody can't be changed. The request's own fields keep
        // their order and come first.
        for (int i = 0; i < form.size(); i++) {
            builder.add(form.name(i), form.value(i));
            all.put(form.name(i), form.value(i));
            common.remove(form.name(i));
        }
        for (Map.Entry<String, String> entry : common.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        // The sign is added last, after all other fields.
        builder.add("sign", HttpHeaderManager.makeSign(all));
        return request.newBuilder().method(request.method(), builder.build()).build();
    }
}
