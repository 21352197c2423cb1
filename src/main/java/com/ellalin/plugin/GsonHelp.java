/*
 * Wraps one shared pretty-printing Gson for turning objects into JSON text, JSON text back into
 * typed objects, and reformatting JSON object strings.
 */
package com.ellalin.plugin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

public class GsonHelp {
    private GsonHelp() {
    }

    private static Gson getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * The holder class loads only on the first getInstance call, so the Gson is built lazily and
     * once, with no explicit locking.
     */
    private static class SingletonHolder {
        private static final Gson sInstance = new GsonBuilder()
                .setPrettyPrinting().create();
    }

    public static String objToJson(final Object obj) {
        if (obj == null) {
            return null;
        } else if (obj instanceof CharSequence) {
            return obj.toString();
        } else {
            return getInstance().toJson(obj);
        }
    }

    public static <T> T jsonToBean(final String json, final Type type) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        if (type == null) return null;
        return getInstance().fromJson(json, type);
    }

    /**
     * 格式化json字符串
     */
    public static String toPrettyFormat(String uglyJson) {
        JsonObject json = new JsonParser().parse(uglyJson).getAsJsonObject();
        return getInstance().toJson(json);
    }
}
