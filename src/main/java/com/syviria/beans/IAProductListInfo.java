/*
 * Collects product beans and renders them as a JSON object with one productInfoList array.
 */
package com.syviria.beans;

import java.util.ArrayList;
import java.util.List;

public class IAProductListInfo extends BaseInfo {

    List<IAProductInfo> productInfoList = null;

    public IAProductListInfo() {
        productInfoList = new ArrayList<IAProductInfo>();
    }

    public void add(IAProductInfo iaProductInfo) {
        productInfoList.add(iaProductInfo);
    }

    @Override
    public String object2Jsonstr() {
        String tmpStr = "";
        // Commas go only between entries. Three products give {…},{…},{…}, and none gives an empty
        // array.
        for (int i = 0; i < productInfoList.size(); i++) {
            tmpStr += productInfoList.get(i).object2Jsonstr();

            if (i < productInfoList.size() - 1) {
                tmpStr += ",";
            }
        }

        return "{" +
                "\"productInfoList\":[" + tmpStr + "]" +
                "}";
    }
}
