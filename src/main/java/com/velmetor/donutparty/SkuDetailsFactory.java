/*
 * Builds a SkuDetails from a JSON string, keeping the raw text. Missing fields become empty
 * strings, and malformed JSON throws JSONException.
 */
package com.velmetor.donutparty;

import com.velmetor.donutparty.core.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsFactory {
    public static SkuDetails createSkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        return new SkuDetails(itemType, jsonSkuDetails,
                        json.optString("productId"), json.optString("type"), json.optString("price"),
                        json.optString("title"), json.optString("description"));
    }
}
