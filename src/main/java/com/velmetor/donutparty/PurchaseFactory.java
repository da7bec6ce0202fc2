/*
 * Builds a Purchase from a purchase JSON string and its signature. It keeps the raw JSON, and any
 * missing field reads as an empty string or zero. Malformed JSON throws JSONException from the
 * JSONObject constructor.
 */
package com.velmetor.donutparty;

import com.velmetor.donutparty.core.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFactory {
    public static Purchase createPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        String orderId = json.optString("orderId");
        String packageName = json.optString("packageName");
        String sku = json.optString("productId");
        long purchaseTime = json.optLong("purchaseTime");
        int purchaseState = json.optInt("purchaseState");
        String developerPayload = json.optString("developerPayload");
        // When "token" is absent, the value of "purchaseToken" is used, and if both are missing
        // the token is an empty string.
        String token = json.optString("token", json.optString("purchaseToken"));

        return new Purchase(itemType, jsonPurchaseInfo, orderId, packageName, sku,
                purchaseTime, purchaseState, developerPayload, token, signature);
    }
}
