/*
 * Event ids for native-to-script callbacks, plus a name table indexed by those ids.
 */
package com.syviria.beans;

public class NativeMethodType {
    public static final int facebook_onLoginEvent = 1;

    public static final int googleplay_onQuerySkuDetailsEvent = 2;
    public static final int googleplay_onPurchasesEvent = 3;
    public static final int googleplay_onCachePurchaseTokenEvent = 4;
    public static final int googleplay_onVerityCachePurchasesEvent = 5;


    /**
     * Index 0 is a null filler so each id indexes its own name directly; for example, entry 3 is
     * googleplay_onPurchasesEvent.
     */
    public final static String[] NativeMethodNameList = {
            null,//facebook_onLoginEvent对应的值是1
            "facebook_onLoginEvent",
            "googleplay_onQuerySkuDetailsEvent",
            "googleplay_onPurchasesEvent",
            "googleplay_onCachePurchaseTokenEvent",
            "googleplay_onVerityCachePurchasesEvent",
    };

}
