package com.dorvolin.lib.http;

import org.json.JSONObject;

/**
 * A successful answer of the server: its "data" object.
 */
public class EResponse {

    public JSONObject data;

    public EResponse(JSONObject data) {
        this.data = data == null ? new JSONObject() : data;
    }

    public String string(String key) {
        return data.optString(key);
    }
}
