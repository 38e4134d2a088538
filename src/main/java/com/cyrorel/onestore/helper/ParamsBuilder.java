package com.cyrorel.onestore.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the payment request handed to the ONE store plugin: a JSON object of the pairs put, in
 * order, e.g. {"appid":"…","tid":"…","product_id":"…","product_name":"…","bpinfo":"…"}.
 */
public class ParamsBuilder {

    private final JSONObject params = new JSONObject();

    public ParamsBuilder put(String key, String value) {
        try {
            // A null value removes the key, and a repeated key keeps only the last value.
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns itself so that puts can be chained.
        return this;
    }

    public String build() {
        return params.toString();
    }
}
