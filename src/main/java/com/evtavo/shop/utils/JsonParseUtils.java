/*
 * Parses a shop reply once with fastjson, then reads its status flag and its data object.
 */
package com.evtavo.shop.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * 商城接口返回：{"status": true/1, "data": {...}}
 */
public class JsonParseUtils {
    private final JSONObject object;

    private JsonParseUtils(String json) {
        // Malformed JSON throws here, and getInstance builds a fresh parser on every call.
        object = JSONObject.parseObject(json);
    }

    public static JsonParseUtils getInstance(String json) {
        return new JsonParseUtils(json);
    }

    public boolean parseStatus() {
        // getBooleanValue reads a missing status as false and accepts 1 as well as true.
        return object.getBooleanValue("status");
    }

    public JSONObject parseData() {
        // Returns null when the reply has no data object.
        return object.getJSONObject("data");
    }

    public JSONObject getObject() {
        return object;
    }
}
