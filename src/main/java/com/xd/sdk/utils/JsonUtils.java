package com.xd.sdk.utils;

/** JSON to and from model objects. (skeleton: the mapper is being written) */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static String toJson(Object obj) {
        throw new UnsupportedOperationException("mapper not written yet");
    }

    public static <T> T getJson(String json, Class<T> type) {
        throw new UnsupportedOperationException("mapper not written yet");
    }
}
