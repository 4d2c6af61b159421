/*
 * Drives the billing helper against PlayStoreStandIn through the activity's static methods, and
 * checks the script calls it makes. Each test starts from an empty store holding two products,
 * after a product query has been answered. The tests cover queries, purchases that are cancelled,
 * unknown or paid, and checks of cached purchase tokens by package and token, which end with the
 * purchases consumed.
 */
package com.syviria.gPlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonParser;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Script;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameBillingHelperTest {
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // Clears products, purchases and the paying flag, so each test starts from the same store.
        PlayStoreStandIn.reset();
        PlayStoreStandIn.addProduct("gems_100", "100 gems", "A pouch", "$0.99", "$0.99");
        PlayStoreStandIn.addProduct("gems_500", "500 gems", "A chest", "$4.99", "$3.99");
        activity = Script.start();
        // "absent" is not in the store, so the answer leaves it out.
        AppActivity.querySkuDetails("{\"skuList\":[\"gems_100\",\"gems_500\",\"absent\"]}");
        Script.await("googleplay_onQuerySkuDetailsEvent(");
    }

    private static List<Purchase> owned() {
        return PlayStoreStandIn.ownedPurchases(BillingClient.SkuType.INAPP);
    }

    @Test
    public void queryAnswersStoredProductsOrBadJson() throws Exception {
        String call = Script.await("googleplay_onQuerySkuDetailsEvent(");
        assertTrue(call.startsWith("googleplay_onQuerySkuDetailsEvent(\"0\", "));
        // Strips the call down to its second argument, a JavaScript string literal, and parses it
        // to get the JSON text; the products keep the order of the request.
        assertEquals("{\"productInfoList\":["
                + "{\"productId\":\"gems_100\",\"description\":\"A pouch\",\"title\":\"100 gems\",\"originalPrice\":\"$0.99\",\"price\":\"$0.99\"},"
                + "{\"productId\":\"gems_500\",\"description\":\"A chest\",\"title\":\"500 gems\",\"originalPrice\":\"$4.99\",\"price\":\"$3.99\"}]}",
                JsonParser.parseString(call.substring(call.indexOf(", ") + 2, call.length() - 1)).getAsString());

        AppActivity.querySkuDetails("{\"skus\":[]}");
        // JSON without skuList answers code 3 with data 5.
        Script.await("googleplay_onQuerySkuDetailsEvent(\"3\", \"5\")");
    }

    @Test
    public void purchaseIsCanceledUnpaidAndRefusedWithoutSignature() throws Exception {
        AppActivity.purchaseSku("gems_100", "order-1");
        // When the store doesn't pay, the purchase is cancelled with code 4 and data 1, and an
        // ipaLog with action 4b follows.
        Script.await("googleplay_onPurchasesEvent(\"4\", \"1\")");
        Script.await("ipaLog(", "{\\\"errcode\\\":\\\"errcode\\\",\\\"des\\\":\\\"des\\\",\\\"action\\\":\\\"4b\\\"}");

        AppActivity.purchaseSku("absent", "order-2");
        // An unknown product answers code 5 with data 5.
        Script.await("googleplay_onPurchasesEvent(\"5\", \"5\")");

        PlayStoreStandIn.setPays(true);
        AppActivity.purchaseSku("gems_500", "order-3");
        Script.await("ipaLog(", "6d", "gems_500");
        assertEquals(1, owned().size());
        // The paid purchase sends an ipaLog and stays owned, but no third purchases event follows.
        assertEquals(2, Script.calls().stream().filter(c -> c.startsWith("googleplay_onPurchasesEvent(")).count());
    }

    @Test
    public void cachedPurchasesAreCheckedAndConsumed() throws Exception {
        PlayStoreStandIn.setPays(true);
        AppActivity.purchaseSku("gems_100", "order-4");
        Script.await("ipaLog(", "6d");
        AppActivity.checkCachePurchaseToken();
        // With no product list sent yet, the check answers code 6 with "product list is empty".
        Script.await("googleplay_onCachePurchaseTokenEvent(\"6\", \"product list is empty\")");

        String token = owned().get(0).getPurchaseToken();
        String entry = "{\"productId\":\"gems_100\",\"packageName\":\"%s\",\"purchaseToken\":\"%s\",\"serviceOrderId\":\"o-9\"}";
        AppActivity.verifyCachePurchaseToken("{\"tokenInfoList\":[" + String.format(entry, "com.other.app", token) + "]}");
        // A token listed under another package is refused with packageNameError and is not
        // consumed.
        Script.await("ipaLog(", "6d", "packageNameError!gems_100");
        assertEquals(1, owned().size());

        String pkg = activity.getPackageName();
        AppActivity.verifyCachePurchaseToken("{\"tokenInfoList\":[" + String.format(entry, pkg, token) + ","
                + String.format(entry, pkg, "unknown-token") + "]}");
        // The known token is verified and answered with its token and order id o-9, and the
        // unknown one answers code 6 with data 8.
        Script.await("googleplay_onVerityCachePurchasesEvent(\"0\", ", token, "o-9");
        Script.await("googleplay_onVerityCachePurchasesEvent(\"6\", \"8\")");
        // After verification the purchase is consumed, so the store owns nothing.
        assertFalse(owned().iterator().hasNext());
    }
}
