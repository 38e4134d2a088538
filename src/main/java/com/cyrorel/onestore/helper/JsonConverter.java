package com.cyrorel.onestore.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ONE store plugin's replies.
 */
public class JsonConverter {

    /**
     * Null when the text is not a JSON object with a "result" object; a missing field reads as "".
     */
    public Response fromJson(String json) {
        try {
            // getJSONObject throws when result is missing or not an object, which ends in null.
            JSONObject result = new JSONObject(json).getJSONObject("result");
            Response response = new Response();
            response.result = new Response.Result();
            // optString gives "" for a missing field, so callers can compare code without a null
            // check.
            response.result.code = result.optString("code");
            response.result.txid = result.optString("txid");
            response.result.receipt = result.optString("receipt");
            return response;
        } catch (JSONException e) {
            return null;
        }
    }
}
