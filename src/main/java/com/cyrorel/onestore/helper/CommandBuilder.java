package com.cyrorel.onestore.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the commands handed to the ONE store plugin, e.g.
 * {"method":"item_use","param":{"appid":"…","product_id":["…"]}}.
 */
public class CommandBuilder {

    /**
     * The command that uses up the purchased items, so they can be bought again.
     */
    public String itemUse(String appId, String[] productIds) {
        JSONObject command = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("appid", appId);
            JSONArray products = new JSONArray();
            // Each id becomes one array element, and an empty array gives an empty product_id
            // list. A null array throws NullPointerException.
            for (String productId : productIds) {
                products.put(productId);
            }
            param.put("product_id", products);
            command.put("method", "item_use");
            command.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return command.toString();
    }
}
