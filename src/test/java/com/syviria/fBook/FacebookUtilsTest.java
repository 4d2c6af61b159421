/*
 * Drives Facebook login and sharing through the activity's static methods. Each screen the app
 * starts is answered by hand, and the test waits for the matching script call. Login codes are 0
 * for success, 1 for cancel and 2 for error. Share codes are 0 for success, 1 for cancel and 2 for
 * error, plus 3 when the camera permission is refused and 4 when no image is picked. The token is
 * kept until logout or expiry.
 */
package com.syviria.fBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Script;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FacebookUtilsTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Script.start();
        // Logging out first stops a token from an earlier test turning the first login into a
        // re-login.
        FacebookUtils.logoutByFacebook();
    }

    /** The screen the app started last answers with resultCode and data; returns what it was started with. */
    private Intent answer(int resultCode, Intent data) {
        // Answers the oldest started screen, which is why the photo test answers the picker before
        // the share dialog.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    private static Intent signedIn(String uid, String token) {
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, uid).putExtra(LoginManager.EXTRA_TOKEN, token);
    }

    @Test
    public void loginGivesTheTokenUntilLogout() throws Exception {
        AppActivity.loginByFacebook();
        answer(Activity.RESULT_OK, signedIn("1001", "tok-a"));
        // The data is JSON inside a JavaScript string literal, so its quotes appear escaped twice
        // here.
        assertEquals("facebook_onLoginEvent(\"0\", \"{\\\"facebookUid\\\":\\\"1001\\\",\\\"facebookToken\\\":\\\"tok-a\\\"}\")",
                Script.await("facebook_onLoginEvent("));
        assertEquals("tok-a", FacebookUtils.getFaceBookToken());

        AppActivity.loginByFacebook();
        Intent relogin = answer(Activity.RESULT_CANCELED, null);
        // With a token already held, the second login asks only for public_profile.
        assertEquals(Collections.singletonList("public_profile"),
                relogin.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        Script.await("facebook_onLoginEvent(\"1\"");

        FacebookUtils.logoutByFacebook();
        // After logout the token reads as "" rather than null.
        assertEquals("", FacebookUtils.getFaceBookToken());
    }

    @Test
    public void loginErrorsAndExpiredTokens() throws Exception {
        AppActivity.loginByFacebook();
        // A success result without user id or token counts as an error, code 2.
        answer(Activity.RESULT_OK, new Intent());
        Script.await("facebook_onLoginEvent(\"2\"");

        AppActivity.loginByFacebook();
        // An expiry of 1000 ms since the epoch lies long past, so the token is not kept.
        answer(Activity.RESULT_OK, signedIn("1002", "old").putExtra(LoginManager.EXTRA_EXPIRES, 1000L));
        assertEquals("", FacebookUtils.getFaceBookToken());
        AppActivity.loginByFacebook();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The expired token leads to a login with an empty permission list, unlike the re-login
        // above.
        assertTrue("an expired token signs in anew", login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS).isEmpty());
    }

    @Test
    public void shareAnswersSuccessCancelAndError() throws Exception {
        AppActivity.shareText("https://example.org/invite");
        Intent link = answer(Activity.RESULT_OK, new Intent());
        assertEquals(Uri.parse("https://example.org/invite"), link.getParcelableExtra(ShareLinkContent.EXTRA_CONTENT_URL));
        // A successful share sends code 0 with empty data.
        assertEquals("facebook_share_content(\"0\", \"\")", Script.await("facebook_share_content("));

        AppActivity.shareFromImgPath("/sdcard/shot.jpg");
        Intent photo = answer(Activity.RESULT_CANCELED, null);
        assertEquals(Uri.parse("file:///sdcard/shot.jpg"),
                photo.getParcelableArrayListExtra(SharePhotoContent.EXTRA_PHOTOS).get(0));
        Script.await("facebook_share_content(\"1\", \"user cancel share\")");

        AppActivity.shareText("https://example.org/x");
        answer(Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_ERROR, "no network"));
        // The dialog's error text is passed on as the data of code 2.
        Script.await("facebook_share_content(\"2\"", "no network");
    }

    @Test
    public void shareFromPhotosNeedsCameraAndAPickedImage() throws Exception {
        String[] asked = {Manifest.permission.CAMERA};
        AppActivity.shareFromPhotos();
        // Request code 4 with grant -1 (PERMISSION_DENIED) refuses the camera, which answers code
        // 3.
        activity.onRequestPermissionsResult(4, asked, new int[]{-1});
        Script.await("facebook_share_content(\"3\"");

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppActivity.shareFromPhotos();
        // With the camera granted, cancelling the picker answers code 4.
        answer(Activity.RESULT_CANCELED, null);
        Script.await("facebook_share_content(\"4\"");

        AppActivity.shareFromPhotos();
        answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        // The picked content URI is shared as is, in a second screen that must be answered
        // separately.
        Intent share = answer(Activity.RESULT_OK, new Intent());
        assertEquals(Uri.parse("content://media/external/images/media/9"),
                share.getParcelableArrayListExtra(SharePhotoContent.EXTRA_PHOTOS).get(0));
        Script.await("facebook_share_content(\"0\"");
    }
}
