/*
 * Checks that analytics calls are logged under the FirebaseAnalytics tag only after
 * firebase_isOpen(true). It also checks which calls produce events and how their parameters
 * appear.
 */
package com.syviria.firebase;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Script;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FireBaseAnalyticsHelperTest {

    /**
     * Reads everything logged so far under the tag, in order, so each check counts from the start
     * of the test.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void eventsReachFirebaseOnlyOnceOpened() {
        Script.start();
        AppActivity.firebase_isOpen(false);
        AppActivity.firebase_login("u1", "g1", "c1");
        // While closed, a login leaves no entry at all.
        assertEquals(0, events().size());

        AppActivity.firebase_isOpen(true);
        AppActivity.firebase_login("u1", "g1", "c1");
        AppActivity.firebase_regular("u2", "g2", "c2");
        AppActivity.firebase_share("u3", "g3", "c3");
        AppActivity.firebase_invite("i4", "g4");
        AppActivity.firebase_purchase("u5", "c5", "g5", "USD", "0.99");
        // Five calls give three events: the regular call is logged as sign_up, and the invite and
        // purchase calls log nothing. Parameters appear in alphabetical order.
        assertEquals("[login content_type=c1 group_id=g1 item_id=u1, sign_up content_type=c2 group_id=g2 item_id=u2, "
                + "share content_type=c3 group_id=g3 item_id=u3]", events().toString());
    }
}
