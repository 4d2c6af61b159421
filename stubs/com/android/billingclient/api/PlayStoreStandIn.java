/*
 * Stand-in for the Play Store behind Play Billing: products that the caller adds, and the
 * purchases that are owned. It answers unpaid (the user cancels the purchase) unless a test's own
 * call to setPays(true) lets it pay. Purchases it records carry no Google signature.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayStoreStandIn {
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean pays;

    public static synchronized void addProduct(String sku, String title, String description, String originalPrice, String price) {
        products.put(sku, new SkuDetails(sku, BillingClient.SkuType.INAPP, title, description, originalPrice, price));
    }

    /** Only a test's own call may set the store to pay. */
    public static synchronized void setPays(boolean storePays) {
        pays = storePays;
    }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        pays = false;
    }

    static synchronized boolean pays() {
        return pays;
    }

    static synchronized boolean holds(String sku) {
        return products.containsKey(sku);
    }

    static synchronized List<SkuDetails> findProducts(List<String> skus, String type) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(type)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized Purchase buy(String sku, String packageName) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productIds", new JSONArray().put(sku))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1);
            Purchase purchase = new Purchase(json.toString(), "");
            owned.add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized List<Purchase> ownedPurchases(String type) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            SkuDetails details = products.get(purchase.getSkus().get(0));
            if (details != null && details.getType().equals(type)) {
                result.add(purchase);
            }
        }
        return result;
    }

    static synchronized boolean consume(String purchaseToken) {
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
