/*
 * All three helpers share one Gson instance. A failure prints its stack trace, and the caller sees
 * null or whatever list was built up to that point.
 */
package com.pelraria.lib.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson helpers that answer null (or an empty list) instead of throwing on bad input.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try {
            // Input that is not a JSON array throws at getAsJsonArray and yields an empty list. An
            // element that fails part-way keeps the ones before it, so "[{},{},5]" parsed into an
            // object class yields two items.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(gson.fromJson(element, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
