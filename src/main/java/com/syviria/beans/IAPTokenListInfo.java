/*
 * Collects purchase token beans and renders them as one JSON object holding an array.
 */
package com.syviria.beans;

import java.util.ArrayList;
import java.util.List;

public class IAPTokenListInfo extends BaseInfo {
    List<IAPTokenInfo> tokenInfoList = null;

    public IAPTokenListInfo() {
        tokenInfoList = new ArrayList<IAPTokenInfo>();
    }

    public void add(IAPTokenInfo iapTokenInfo) {
        tokenInfoList.add(iapTokenInfo);
    }

    @Override
    public String object2Jsonstr() {
        String tmpStr = "";
        // A comma follows every entry but the last. Two tokens give {…},{…}, and an empty list
        // gives an empty tokenInfoList array.
        for (int i = 0; i < tokenInfoList.size(); i++) {
            tmpStr += tokenInfoList.get(i).object2Jsonstr();

            if (i < tokenInfoList.size() - 1) {
                tmpStr += ",";
            }
        }

        return "{" +
                "\"tokenInfoList\":[" + tmpStr + "]" +
                "}";
    }

}
