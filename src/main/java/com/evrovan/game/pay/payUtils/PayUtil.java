/*
 * Converts the untyped data of pay answers with one shared Gson: to a JsonObject for reading
 * single fields, or through that object into a bean class.
 */
package com.evrovan.game.pay.payUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PayUtil {

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * The amount (whole yuan) in a red font tag, for a format read with Html.fromHtml.
     */
    public static String redFontString(int amount) {
        // For 6 this gives the digit 6 wrapped in a font tag with that red color.
        return "<font color=\"#FF0000\">" + amount + "</font>";
    }

    /**
     * The data of a pay route's answer (read as Object) as a JSON object; empty when there is none.
     */
    public static JsonObject toJson(Object data) {
        // Gson turns null into JsonNull and a string or number into a primitive; all of these
        // become an empty object, so a later get(name) returns null.
        JsonElement json = GSON.toJsonTree(data);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    public static <T> T toBean(Object data, Class<T> beanClass) {
        // Goes through toJson, so data that is not an object yields a bean with default field
        // values and no error.
        return GSON.fromJson(toJson(data), beanClass);
    }
}
