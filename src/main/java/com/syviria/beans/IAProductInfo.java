/*
 * Holds one store product's id, description, title, original price and price, all as text, and
 * renders them as a flat JSON object.
 */
package com.syviria.beans;

public class IAProductInfo extends BaseInfo {

    String productId = null;
    String description = null;
    String title = null;
    String originalPrice = null;
    String price = null;

    public IAProductInfo(String productId, String description, String title, String originalPrice, String price) {
        this.productId = productId;
        this.description = description;
        this.title = title;
        this.originalPrice = originalPrice;
        this.price = price;
    }

    @Override
    public String object2Jsonstr() {

        // Prices stay strings, so they reach script quoted exactly as passed in, and a null field
        // becomes the text null.
        return "{" +
                "\"productId\":\"" + productId + "\"," +
                "\"description\":\"" + description + "\"," +
                "\"title\":\"" + title + "\"," +
                "\"originalPrice\":\"" + originalPrice + "\"," +
                "\"price\":\"" + price + "\"" +
                "}";
    }
}
