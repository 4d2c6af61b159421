/*
 * Bridges the Google Play Billing library and the game's JavaScript layer. Script calls query
 * products, start a purchase or replay cached purchases through a BillingManager, and the
 * BillingUpdatesListener callbacks turn each result into an event sent back through
 * CallJsUtils.onNativeCallScript. A normal purchase runs purchaseSku, then onPurchasesSuccess,
 * which consumes the purchase with the stored server order id, then onConsumeFinished. Cached
 * purchases run checkCachePurchaseToken, then onCacheVerifyPurchaseToken, which sends tokens to
 * script with an empty order id, then verifyCachePurchaseToken, which consumes them with isCache
 * true. The serviceOrderId field is the state shared by purchaseSku and onPurchasesSuccess, so
 * purchaseSku must run first.
 */
package com.syviria.gPlay;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.syviria.beans.IAPTokenInfo;
import com.syviria.beans.IAPTokenListInfo;
import com.syviria.beans.IAProductInfo;
import com.syviria.beans.IAProductListInfo;
import com.syviria.beans.NativeMethodErrorCode;
import com.syviria.beans.NativeMethodType;
import com.syviria.myTools.CallJsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBillingHelper implements BillingUpdatesListener {
    final String TAG = "GameBillingHelper+js";
    private BillingManager billingManager = null;
    /**
     * Set by purchaseSku and read by onPurchasesSuccess; nothing here clears it, so a later
     * successful purchase uses whichever id was set last.
     */
    private String serviceOrderId = null;
    private final AppActivity activity;
    public GameBillingHelper(AppActivity activity) {
        Log.i(TAG, "GameBillingHelper: 初始化");
        this.activity = activity;

        // The manager receives this helper as its listener, so its results arrive in the callback
        // methods below.
        if (billingManager == null) {
            billingManager = new BillingManager(activity, this);
        }
    }

    /**
     * Does nothing when no manager exists.
     */
    public void destroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
    }


    public void resume() {
    }



    /**
     * The outcome comes back through the listener, in onCacheVerifyPurchaseToken, instead of being
     * returned.
     */
    public void checkCachePurchaseToken() {
        //把缓存的订单异步发给js
        billingManager.queryCachePurchases();
    }

    /**
     * Expects JSON such as {"skuList":["a","b"]}, which queries products a and b; the product data
     * returns later in onQuerySkuDetailsFinished.
     */
    public void querySkuDetails(String querySkuDetailsJSON) {
        // 如果api的连接状态不对,直接提示失败,并中断流程
        if (billingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            // Only BILLING_UNAVAILABLE stops early here; any other connection code still lets the
            // query proceed.
            String result = NativeMethodErrorCode.int2String(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
            CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onQuerySkuDetailsEvent, NativeMethodErrorCode.googlePlayQuerySkuDetailsError, result);
            return;
        }
        Log.i(TAG, "querySkuDetailsJSON字符串" + querySkuDetailsJSON);
        //json解析
        try {
            JSONObject object = new JSONObject(querySkuDetailsJSON);
            // getJSONArray throws JSONException when skuList is missing or is not an array, which
            // lands in the catch below; an empty array still passes an empty list to the manager.
            JSONArray productsJsonArray = object.getJSONArray("skuList");

            List<String> productIdList = new ArrayList<>();
            for (int j = 0; j < productsJsonArray.length(); j++) {
                String sku = productsJsonArray.getString(j);
                productIdList.add(sku);
                Log.i(TAG, "querySkuDetails: 请求商品" + sku);
            }
            //开始请求json中的product
            billingManager.querySkuDetailsAsync(productIdList);
        } catch (JSONException e) {
            Log.e(TAG, "querySkuDetails: json解析出错了", e);
            // A parse failure sends the same query error event as an unavailable service; only the
            // code string differs.
            String result = NativeMethodErrorCode.int2String(5);
            CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onQuerySkuDetailsEvent, NativeMethodErrorCode.googlePlayQuerySkuDetailsError, result);
        }
    }


    public void purchaseSku(String productId, String serOrderIdStr) {
        //通知原生的购买请求事件
        Log.i(TAG, "请求购买商品skuId: " + productId + "serviceOrderId:" + serOrderIdStr);
        // Stored before the billing flow starts because onPurchasesSuccess needs it when the
        // purchase returns; a second call before then overwrites the first id.
        serviceOrderId = serOrderIdStr;
        billingManager.handlePurchase(productId);

    }


    /**
     * Maps a consume result to a script event. isCache chooses the cached-purchase event or the
     * normal purchase event, and the result code chooses success, timeout or error. A timeout
     * (SERVICE_DISCONNECTED or SERVICE_TIMEOUT) sends a JSON object with packName, serviceOrderId,
     * productId, purchaseToken and errorCode, while any other failure sends only the code as a
     * string.
     */
    @Override
    public void onConsumeFinished(String sku, String purchaseToken, int resultCode, boolean isCache, String servOrderIdStr) {
        String packageName = activity.getPackageName();

        if (isCache) { //缓存的订单
            if (resultCode == BillingClient.BillingResponseCode.OK) {
                // The order id reported is the one given to the consume call, not the
                // serviceOrderId field.
                IAPTokenInfo iapTokenInfo = new IAPTokenInfo(packageName,sku, purchaseToken, servOrderIdStr);
                String tokenInfoStr = iapTokenInfo.object2Jsonstr();
                IAPActionLogger.ipaLog(IAPActionLogger.consumeSuccess,sku,null);
                Log.i(TAG, "消耗型商品购买确认事件 缓存订单:确认消耗成功 丢给js:" + tokenInfoStr);
                CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onVerityCachePurchasesEvent, NativeMethodErrorCode.success, tokenInfoStr);

            }
            else { //其他的导致消耗失败的状态码
                String resultCodeStr = Integer.toString(resultCode);
                if (resultCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ||   //-1
                        resultCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {   //-3
                    Log.i(TAG, "缓存订单 消耗商品超时了: " + sku);
                    Map<String, Object> des = new HashMap<>();
                    des.put("packName", packageName);
                    des.put("serviceOrderId", servOrderIdStr);
                    des.put("productId", sku);
                    des.put("purchaseToken", purchaseToken);
                    des.put("errorCode", resultCode);
                    String desjson = Utils.map2json(des);
                    CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onVerityCachePurchasesEvent, NativeMethodErrorCode.googlePlayCachePurchasesTimeOut, desjson);
                } else {
                    Log.i(TAG, "消耗型商品购买确认事件 缓存订单:确认消耗出错:" + resultCodeStr);
                    CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onVerityCachePurchasesEvent, NativeMethodErrorCode.googlePlayCachePurchasesError, resultCodeStr);
                }
                // Logged for both the timeout case and other errors, after the event has been
                // sent.
                IAPActionLogger.ipaLog(IAPActionLogger.cacheConsumeFail,sku,resultCodeStr);
            }
        }
        else {
            if (resultCode == BillingClient.BillingResponseCode.OK) {

                IAPTokenInfo iapTokenInfo = new IAPTokenInfo(packageName,sku, purchaseToken, servOrderIdStr);
                String tokenInfoStr = iapTokenInfo.object2Jsonstr();

                Log.i(TAG, "消耗型商品购买确认事件 普通订单:确认消耗成功 丢给js:" + tokenInfoStr);
                IAPActionLogger.ipaLog(IAPActionLogger.consumeSuccess,sku,null);
                CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onPurchasesEvent, NativeMethodErrorCode.success, tokenInfoStr);

            }
            else {
                String resultCodeStr = Integer.toString(resultCode);
                if (resultCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ||   //-1
                        resultCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {   //-3
                    Log.i(TAG, "普通订单 消耗商品超时了: " + sku);
                    Map<String, Object> des = new HashMap<>();
                    des.put("packName", packageName);
                    des.put("serviceOrderId", servOrderIdStr);
                    des.put("productId", sku);
                    des.put("purchaseToken", purchaseToken);
                    des.put("errorCode", resultCode);
                    String desjson = Utils.map2json(des);
                    CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onPurchasesEvent, NativeMethodErrorCode.googlePlayPurchasesTimeOut, desjson);
                } else {
                    Log.i(TAG, "消耗型商品购买确认事件 普通订单:确认消耗出错 丢给js:" + resultCodeStr);
                    CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onPurchasesEvent, NativeMethodErrorCode.googlePlayPurchasesError, resultCodeStr);
                }
                // Failures of a normal purchase are logged as consumeFail rather than
                // cacheConsumeFail.
                IAPActionLogger.ipaLog(IAPActionLogger.consumeFail,sku, resultCodeStr);

            }
        }
    }

    /**
     * Every purchase in the list is consumed with the single stored serviceOrderId, and only the
     * first SKU of each purchase is used. If no order id was stored, the first purchase sends an
     * error event and the method returns, so no purchase in the list is consumed.
     */
    @Override
    public void onPurchasesSuccess(List<Purchase> purchases) {
        //通知原生内购事件/回调
        if (purchases.size() <= 0) {
            return;
        }


        for (Purchase purchase: purchases) {
            String productId = purchase.getSkus().get(0);
            String purchaseToken = purchase.getPurchaseToken();
            if (serviceOrderId == null) {
                Log.e(TAG, "购买商品成功事件: 没有订单号 skuID:" + productId);

                IAPActionLogger.ipaLog(IAPActionLogger.purchased,productId,IAPActionLogger.loseServiceOrderId);
                CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onPurchasesEvent, NativeMethodErrorCode.googlePlayPurchasesError, "service orderID lose");
                return;
            } else {
                // The false flag marks this as a normal purchase, so onConsumeFinished reports on
                // googleplay_onPurchasesEvent.
                IAPActionLogger.ipaLog(IAPActionLogger.purchased,productId,null);
                //开始消耗商品
                billingManager.purConsumeAsync(productId, purchaseToken, serviceOrderId, false);

            }
        }

    }

    @Override
    public void onPurchasesCancel() {
        //通知原生取消支付
        Log.i(TAG, "商品交易用户取消了");
        IAPActionLogger.ipaLog(IAPActionLogger.userCanceled,null,null);
        String resultStr = NativeMethodErrorCode.int2String(BillingClient.BillingResponseCode.USER_CANCELED);
        CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onPurchasesEvent, NativeMethodErrorCode.googlePlayPurchasesCancel, resultStr);
    }

    /**
     * Unlike the cancel path, the raw billing response code is passed through int2String to both
     * the action log and script.
     */
    @Override
    public void onPurchasesError(int responseCode) {
        Log.e(TAG, "商品交易出错了");
        String resultStr = NativeMethodErrorCode.int2String(responseCode);
        IAPActionLogger.ipaLog(IAPActionLogger.purchasedError,null,resultStr);
        CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onPurchasesEvent, NativeMethodErrorCode.googlePlayPurchasesError, resultStr);

    }

    /**
     * Turns each SkuDetails into an IAProductInfo (sku, description, title, original price, price)
     * and sends the whole list as JSON. A null result or null list sends the fixed code string
     * "500" instead.
     */
    @Override
    public void onQuerySkuDetailsFinished(BillingResult result, List<SkuDetails> skuDetails) {
        if (skuDetails == null || result == null) {
            Log.e(TAG, "查询商品失败 返回数据为null ");
            String resultCodeStr = "500";
            CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onQuerySkuDetailsEvent, NativeMethodErrorCode.googlePlayQuerySkuDetailsError, resultCodeStr);
            return;
        }

        //通知js产品结果
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            IAProductListInfo productList = new IAProductListInfo();

            for (SkuDetails skuDetail : skuDetails) {
                productList.add(new IAProductInfo(skuDetail.getSku(),skuDetail.getDescription(),skuDetail.getTitle(),
                        skuDetail.getOriginalPrice(),skuDetail.getPrice()));
            }
            String productListJson = productList.object2Jsonstr();
            Log.i(TAG, " 通知js 查询商品信息成功:" + productListJson);
            CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onQuerySkuDetailsEvent, NativeMethodErrorCode.success, productListJson);
        } else {
            // A non-OK response is converted with int2String before it is sent as the error
            // payload.
            Log.e(TAG, "查询商品失败: " + result.getResponseCode());
            String resultCodeStr = NativeMethodErrorCode.int2String(result.getResponseCode());
            CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onQuerySkuDetailsEvent, NativeMethodErrorCode.googlePlayQuerySkuDetailsError, resultCodeStr);
        }

    }

    /**
     * Gathers all cached purchases into one token list and sends it to script in a single event; a
     * null or empty list sends an error event instead. verifyCachePurchaseToken is the entry that
     * takes such a list back, with order ids, for consumption.
     */
    @Override
    public void onCacheVerifyPurchaseToken(List<Purchase> cachePurchase) {
        //判断有没有需要消耗的订单
        if (cachePurchase != null && cachePurchase.size() > 0) {
            IAPTokenListInfo iapTokenList = new IAPTokenListInfo();
            for (Purchase purchase : cachePurchase) {
                String productId = purchase.getSkus().get(0);
                String purchaseToken = purchase.getPurchaseToken();
                // The package name comes from the purchase itself; verifyCachePurchaseToken later
                // compares it with the app's own package.
                String packageName = purchase.getPackageName();
                Log.i(TAG, "处理缓存的未确认的订单,productId:" + productId + ",purchaseToken:" + purchaseToken);
                //缓存订单没有serviceOrderId
                IAPTokenInfo info = new IAPTokenInfo(packageName,productId,purchaseToken,"");
                iapTokenList.add(info);

            }
            String cachePurchaseJSON = iapTokenList.object2Jsonstr();
            Log.i(TAG, "发送未处理的订单给js端,请求服务器补全订单号 " + cachePurchaseJSON);
            CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onCachePurchaseTokenEvent, NativeMethodErrorCode.success, cachePurchaseJSON);


        } else {
            CallJsUtils.onNativeCallScript(activity, NativeMethodType.googleplay_onCachePurchaseTokenEvent, NativeMethodErrorCode.googlePlayCachePurchasesError,  "product list is empty");
        }
    }

    /**
     * Expects {"tokenInfoList":[{productId, packageName, purchaseToken, serviceOrderId}, ...]}.
     * Each entry whose packageName equals this app's package is consumed as a cached purchase;
     * other entries are only logged as a 6d signature error. Entries before a malformed one have
     * already been submitted when a JSON exception stops the loop.
     */
    public void verifyCachePurchaseToken(String tokenListJSON) {
        //json 字符串解析,重新开始消耗
        Log.i(TAG, "从js拿到的缓存订单jsonStr:" + tokenListJSON);
        //json解析
        try {
            JSONObject object = new JSONObject(tokenListJSON);
            JSONArray productsJsonArray = object.getJSONArray("tokenInfoList");
            ArrayList<IAPTokenInfo> tokenList = new ArrayList<IAPTokenInfo>();
            for (int j = 0; j < productsJsonArray.length(); j++) {
                JSONObject item = productsJsonArray.getJSONObject(j);

                //productId,purchaseToken,serviceOrderId,packageName
                String productId = item.getString("productId");
                String packageName = item.getString("packageName");
                String purchaseToken = item.getString("purchaseToken");
                // This local shadows the serviceOrderId field, so cached consumption leaves the
                // field untouched.
                String serviceOrderId = item.getString("serviceOrderId");

                String selfPackage = activity.getPackageName();
                // The comparison is exact and case-sensitive, and a missing key has already thrown
                // before this point.
                if (packageName.equals(selfPackage)) {
                    Log.i(TAG, "从js拿到的缓存订单:" + productId );
                    //请求消耗
                    billingManager.purConsumeAsync(productId, purchaseToken, serviceOrderId, true);

                } else {
                    Log.e(TAG, "从js拿到的缓存订单包名错误:" + packageName);
                    IAPActionLogger.ipaLog(IAPActionLogger.signatureError,"packageNameError!"+productId,activity.getPackageName());
                }

            }
        } catch (JSONException e) {
            // A parse failure logs the whole input string as the description and sends no event to
            // script.
            IAPActionLogger.ipaLog(IAPActionLogger.cacheConsumeFail,tokenListJSON,"jsonError");
            Log.e(TAG, "querySkuDetails: json解析出错了", e);

        }

    }
}
