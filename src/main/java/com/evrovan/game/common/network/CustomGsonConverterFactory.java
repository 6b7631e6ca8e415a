/*
 * Gives Retrofit a JSON converter backed by a Gson with default settings.
 */
package com.evrovan.game.common.network;

import com.google.gson.GsonBuilder;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class CustomGsonConverterFactory {
    public static Converter.Factory create() {
        return GsonConverterFactory.create(new GsonBuilder().create());
    }
}
