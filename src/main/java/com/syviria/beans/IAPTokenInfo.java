/*
 * Holds one purchase's package name, product id, purchase token and service order id, and renders
 * them as a flat JSON object of four string fields.
 */
package com.syviria.beans;

public class IAPTokenInfo extends BaseInfo {
    String packageName = null;
    String productId = null;
    String purchaseToken = null;
    String serviceOrderId = null;

    public IAPTokenInfo(String packageName, String productId, String purchaseToken, String serviceOrderId) {
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.serviceOrderId = serviceOrderId;
    }


    @Override
    public String object2Jsonstr() {
        // Fields are quoted unchanged, and a null one comes out as the word null in quotes.
        return "{" +
                "\"packageName\":\"" + packageName + "\"," +
                "\"productId\":\"" + productId + "\"," +
                "\"purchaseToken\":\"" + purchaseToken + "\"," +
                "\"serviceOrderId\":\"" + serviceOrderId + "\"" +
                "}";
    }
}
