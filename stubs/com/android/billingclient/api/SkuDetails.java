/*
 * Stand-in for Play Billing's product details, as the Play Store stand-in stores them.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String description;
    private final String originalPrice;
    private final String price;

    /**
     * Built from separate fields here, unlike Play Billing, which builds SkuDetails from a JSON
     * string.
     */
    SkuDetails(String sku, String type, String title, String description, String originalPrice, String price) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.originalPrice = originalPrice;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " (" + type + ") " + price;
    }
}
