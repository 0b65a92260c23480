package com.obbetia.framework.skysdk.util;

import com.google.gson.Gson;

/**
 * JSON to objects, handed on to Gson.
 */
public class SkyJSONUtil {
    private static final SkyJSONUtil instance = new SkyJSONUtil();
    private final Gson gson = new Gson();

    public static SkyJSONUtil getInstance() {
        return instance;
    }

    public <T> T parseObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
