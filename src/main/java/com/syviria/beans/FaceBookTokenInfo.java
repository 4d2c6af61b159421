/*
 * Carries a Facebook user id and access token for the login result.
 */
package com.syviria.beans;

public class FaceBookTokenInfo extends BaseInfo {

    String facebookUid = null;
    String facebookToken = null;

    public FaceBookTokenInfo(String facebookUid, String facebookToken) {
        this.facebookUid = facebookUid;
        this.facebookToken = facebookToken;
    }


    @Override
    public String object2Jsonstr() {
        // Values go between quotes as they are, so a null field appears as the text null.
        return "{" +
                "\"facebookUid\":\"" + facebookUid + "\"," +
                "\"facebookToken\":\"" + facebookToken + "\"" +
                "}";
    }
}
