/*
 * Manages the Google Play Billing client for in-app products. The constructor builds the client,
 * registers itself as the purchase listener and starts connecting. Each request (sku query,
 * cached-purchase query, consume, billing flow) is wrapped in a Runnable and handed to
 * executeServiceRequest. That method runs it at once when connected, or reconnects and runs it
 * from the setup callback. Results go back through BillingUpdatesListener, and purchases are
 * passed on only if their signature verifies and their state is PURCHASED. handlePurchase can only
 * buy skus returned by the most recent querySkuDetailsAsync, because it searches that cached list.
 */
package com.syviria.gPlay;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to it
 * through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager+js";

    /**
     * Set to null by destroy when the client was ready; onQueryPurchasesFinished checks for that
     * null.
     */
    private BillingClient mBillingClient;
    /**
     * Becomes true only when setup reports OK and false on disconnect; executeServiceRequest reads
     * it to decide whether to run a request now or reconnect first.
     */
    private boolean mIsServiceConnected;
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * The key passed to Security.verifyPurchase for every signature check, on both fresh and
     * cached purchases.
     */
    private final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Replaced by whatever list each sku query returns, so it holds only the products from the
     * last query.
     */
    private List<SkuDetails> querySkuDetails = new ArrayList<>();
    /**
     * Stays -1 until the first setup callback, then keeps the latest setup response code, OK or
     * not.
     */
    private int mBillingClientResponseCode = -1;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // setListener(this) routes every purchase-flow result to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        Log.i(TAG,"mBillingClient: 初始化");
        // The connection starts eagerly. A request issued before setup finishes sees
        // mIsServiceConnected false and starts a second connection attempt through
        // executeServiceRequest.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "连接google play成功");
            }
        });
    }

    /**
     * End the BillingClient connection here. Also make sure to invoke it in the corresponding
     * BillingClient methods.
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        // If the client exists but is not ready, it is neither ended nor cleared.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Handle a result of a purchase flow and report the verified purchases to the listener
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> list) {
        // Only verified, PURCHASED items are passed on, and pending ones are dropped. For example,
        // one valid purchased item plus one pending item gives a list of one. The list can be
        // empty even on OK.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> validPurchases = new ArrayList<>();
            for (Purchase purchase : list) {
                if (verifyPurchase(purchase)){
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        validPurchases.add(purchase);
                        Log.i(TAG,"交易成功的商品:"+purchase);
                    }
                }
            }
            Log.i(TAG,"用户付款成功了");
            mBillingUpdatesListener.onPurchasesSuccess(validPurchases);
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "用户取消了购买流程");
            mBillingUpdatesListener.onPurchasesCancel();
        } else {
            Log.w(TAG, "购买出错了 " + result.getResponseCode() +" 错误信息:"+ result.getDebugMessage());
            mBillingUpdatesListener.onPurchasesError(result.getResponseCode());
        }
    }


    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyPurchase(Purchase purchase) {
        // A failed check is also reported through IAPActionLogger, using only the first sku of the
        // purchase.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.w(TAG, "获取到一个签名错误的订单,不处理跳过:" + purchase);
            IAPActionLogger.ipaLog(IAPActionLogger.signatureError,purchase.getSkus().get(0),null);
            return false;
        }else {
            Log.d(TAG, "订单签名校验成功: " + purchase);
            return true;
        }
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Query sku details by sku && sku type
     */
    public void querySkuDetailsAsync(final List<String> skuList) {
        // The runnable may run now or later from the setup callback, so it reads skuList and the
        // client at execution time.
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"skuList长度:"+skuList.size());
                for (int i = 0; i < skuList.size(); i++) {
                    Log.i(TAG,"要查询的商品信息: "+skuList.get(i));
                }
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // Only INAPP products are queried; subscription skus would not be returned.
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                try {
                    mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {

                            if (skuDetailsList != null) {
                                Log.i(TAG,"商品查询错误码: " + result.getResponseCode());
                                Log.i(TAG,"商品总数量: " + skuDetailsList.size());
                                for (int i = 0; i < skuDetailsList.size(); i++) {
                                    SkuDetails skuDetails = skuDetailsList.get(i);
                                    Log.i(TAG,"商品信息: "+skuDetails.getSku());
                                }
                            }

                            // Updating cache
                            if (querySkuDetails != null) {
                                querySkuDetails.clear();
                            }
                            querySkuDetails = skuDetailsList;
                            // The listener gets the raw BillingResult even when the response code
                            // is not OK, so it must check the code itself.
                            mBillingUpdatesListener.onQuerySkuDetailsFinished(result, skuDetailsList);
                        }
                    });
                }catch (Exception e){
                    // A synchronous exception clears the cache and reports null for both the
                    // result and the list, which callers can tell apart from a real BillingResult.
                    if (querySkuDetails != null) {
                        querySkuDetails.clear();
                    }
                    Log.e(TAG,"查询商品信息出错了",e);
                    mBillingUpdatesListener.onQuerySkuDetailsFinished(null,null);
                }
            }
        };
        executeServiceRequest(queryRequest);
    }

    /**
     * Query the cached in-app purchases from the Billing library
     */
    public void queryCachePurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // This call is synchronous and reads the purchases cached by the Play Store app,
                // so the elapsed time is logged.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Log.i(TAG,"查询已经购买的商品耗时: "+ (System.currentTimeMillis() - time) + "ms");
                onQueryPurchasesFinished(purchasesResult);
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // A null list tells the listener the query failed, while an empty list means the query
        // worked but no purchase passed the checks.
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            mBillingUpdatesListener.onCacheVerifyPurchaseToken(null);
            return;
        }

        Log.i(TAG,"查询缓存订单库存成功,缓存订单数量:" + result.getPurchasesList().size());

        List<Purchase> validCachePurchases = new ArrayList<>();
        for (Purchase purchase : result.getPurchasesList()) {
            Log.i(TAG,"缓存订单合法性验证: 签名验证 " + verifyPurchase(purchase));
            Log.i(TAG,"缓存订单合法性验证: 付款完成验证 " + purchase.getPurchaseState() + Purchase.PurchaseState.PURCHASED);
            // Same filter as onPurchasesUpdated: signature first, then PURCHASED state.
            if (verifyPurchase(purchase)){
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    validCachePurchases.add(purchase);
                    Log.i(TAG,"查询缓存的有效订单:"+purchase);
                }
            }
        }
        mBillingUpdatesListener.onCacheVerifyPurchaseToken(validCachePurchases);
    }

    /**
     * skuID, serviceOrderId and isCacheToken are captured here and echoed back in
     * onConsumeFinished, letting the caller match each result to its request. The token comes from
     * the callback.
     */
    public void purConsumeAsync(final String skuID, String PToken, final String serviceOrderId, final boolean isCacheToken) {
        Log.i(TAG,"请求确认交易" + skuID);
        // The params are built immediately; only the consume call itself is deferred until the
        // client is connected.
        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(PToken).build();
        IAPActionLogger.ipaLog(IAPActionLogger.reqConsume,skuID,null);
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                mBillingUpdatesListener.onConsumeFinished(skuID, purchaseToken, billingResult.getResponseCode(), isCacheToken, serviceOrderId);
            }
        };

        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };
        executeServiceRequest(consumeRequest);
    }

    /**
     * Starts the purchase flow.
     * 根据商品id拉起google play的购买界面
     */
    public void handlePurchase(String skuId) {
        SkuDetails requestSkuDetails = null;
        // Linear search through the last query's results, where the first entry with a matching
        // sku wins.
        for (SkuDetails details:querySkuDetails){
            Log.i(TAG,"已经查询到的商品: "+ details);
            if (details.getSku().equals(skuId)) {
                requestSkuDetails = details;
                break;
            }
        }
        if (requestSkuDetails == null) {
            Log.w(TAG,"未能找到要购买的商品skuId:"+skuId);
            for (SkuDetails details:querySkuDetails){
                Log.w(TAG,"查询到的所有商品:"+details.getSku());
            }
            // A sku missing from the cache is reported as DEVELOPER_ERROR on the same callback
            // that real purchase failures use.
            mBillingUpdatesListener.onPurchasesError(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
            return;
        }

        Log.i(TAG,"想要购买的商品: "+
                requestSkuDetails.getSku()+",type:"+
                requestSkuDetails.getType());

        launchBillingFlow(requestSkuDetails);
    }


    private void launchBillingFlow(final SkuDetails skuDetails) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"请求购买的商品信息:" + skuDetails);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                // The purchase outcome does not come from this call; it arrives later in
                // onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, flowParams);
                IAPActionLogger.ipaLog(IAPActionLogger.launchBillingFlow,skuDetails.getSku(),null);
            }
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Start a connection to the billing service and run the given task once it succeeds.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        // Each call registers a new state listener, and its runnable runs at most once, on an OK
        // setup.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult);
                int billingResponseCode = billingResult.getResponseCode();
                // On a non-OK setup the pending runnable is dropped without retry, and only the
                // response code is recorded.
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared here; the next request through executeServiceRequest
                // triggers a reconnect.
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            // If the connection is gone but the flag is still true, the request runs against the
            // client anyway.
            runnable.run();
        } else {
            // If service is not connected, we try to reconnect once and run it
            startServiceConnection(runnable);
        }
    }
}
