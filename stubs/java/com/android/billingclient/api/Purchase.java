/*
 * Stand-in for Google Play billing's Purchase (not served): a purchase as Play reports it, its JSON
 * (c, parsed) and signature; a() is its order id, b() its purchase token, c() the products bought.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    public final JSONObject c;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.c = new JSONObject(originalJson);
    }

    /** @return the order id, or null when the purchase has none */
    public String a() {
        String orderId = c.optString("orderId");
        return orderId.isEmpty() ? null : orderId;
    }

    /** @return the purchase token */
    public String b() {
        return c.optString("token", c.optString("purchaseToken"));
    }

    /** @return the ids of the products bought */
    public ArrayList<String> c() {
        ArrayList<String> products = new ArrayList<>();
        JSONArray list = c.optJSONArray("productIds");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                products.add(list.optString(i));
            }
        } else if (c.has("productId")) {
            products.add(c.optString("productId"));
        }
        return products;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
