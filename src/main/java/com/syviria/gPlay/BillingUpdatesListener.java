/*
 * Callbacks through which BillingManager reports purchase outcomes, sku query results,
 * cached-purchase checks and consume results to its owner.
 */
package com.syviria.gPlay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Callback to be executed when Activity receive response from the Billing library
 */
public interface BillingUpdatesListener {
    void onPurchasesSuccess(List<Purchase> purchases);
    void onPurchasesCancel();
    void onPurchasesError(int billingResultCode);
    void onQuerySkuDetailsFinished(BillingResult result, List<SkuDetails> skuDetailsList);
    /**
     * purchases is null when the cached query failed and empty when nothing passed verification.
     */
    void onCacheVerifyPurchaseToken(List<Purchase> purchases);
    void onConsumeFinished(String skuItemId,String purchaseToken, int resultCode, boolean isCacheToken, String serviceOrderId);
}
