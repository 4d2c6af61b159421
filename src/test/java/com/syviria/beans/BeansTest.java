/*
 * Checks the hand-built JSON of the product and token lists, empty and with entries. Commas must
 * come only between entries.
 */
package com.syviria.beans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BeansTest {

    @Test
    public void listsJoinEntriesWithCommas() {
        IAProductListInfo products = new IAProductListInfo();
        // An empty list gives [] with no stray comma.
        assertEquals("{\"productInfoList\":[]}", products.object2Jsonstr());
        // Constructor order is productId, description, title, originalPrice, price, which differs
        // from the output order of the title and description.
        products.add(new IAProductInfo("a", "d", "t", "1", "2"));
        products.add(new IAProductInfo("b", "d", "t", "1", "2"));
        assertEquals("{\"productInfoList\":["
                + "{\"productId\":\"a\",\"description\":\"d\",\"title\":\"t\",\"originalPrice\":\"1\",\"price\":\"2\"},"
                + "{\"productId\":\"b\",\"description\":\"d\",\"title\":\"t\",\"originalPrice\":\"1\",\"price\":\"2\"}]}",
                products.object2Jsonstr());

        IAPTokenListInfo tokens = new IAPTokenListInfo();
        assertEquals("{\"tokenInfoList\":[]}", tokens.object2Jsonstr());
        // Arguments are packageName, productId, purchaseToken and serviceOrderId; an empty order
        // id stays "" in the JSON.
        tokens.add(new IAPTokenInfo("p", "a", "t1", ""));
        assertEquals("{\"tokenInfoList\":[{\"packageName\":\"p\",\"productId\":\"a\",\"purchaseToken\":\"t1\","
                + "\"serviceOrderId\":\"\"}]}", tokens.object2Jsonstr());
    }
}
