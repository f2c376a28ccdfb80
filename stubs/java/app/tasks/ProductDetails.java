/*
 * Stand-in for Google Play billing's ProductDetails (the library is not served; the tree names its
 * classes in app.tasks): a product as Play describes it in JSON (productId, type, name,
 * packageName, skuDetailsToken, serializedDocid, the offer token of its one-time purchase offer).
 */
package app.tasks;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
    public final JSONObject json;
    public final String productId;
    public final String productType;
    public final String name;
    public final String skuDetailsToken;
    public final String serializedDocid;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    public ProductDetails(String jsonText) throws JSONException {
        json = new JSONObject(jsonText);
        productId = json.optString("productId");
        productType = json.optString("type");
        name = json.optString("name");
        skuDetailsToken = json.optString("skuDetailsToken");
        serializedDocid = json.optString("serializedDocid");
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        oneTimePurchaseOfferDetails = offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        public final String offerToken;

        OneTimePurchaseOfferDetails(JSONObject json) {
            offerToken = json.optString("offerIdToken");
        }
    }
}
