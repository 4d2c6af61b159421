/*
 * Drives AppActivity's album and camera photo flows under Robolectric: each test starts the
 * activity, calls openPhotos, openCamera or initPermission, answers the intent the activity
 * started through its shadow, and waits for the event the script then receives. A temporary folder
 * is the target directory, and assertSize decodes the returned JPEG to check scaling.
 * RealMediaShadow makes MediaStore decode the bytes registered for the picked Uri, so the true
 * picture size reaches the code under test.
 */
package com.syviria.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Script;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealMediaShadow.class)
public class PhotoHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppActivity activity;
    private String dir;

    @Before
    public void start() {
        activity = Script.start();
        dir = tmp.getRoot().getPath();
    }

    /**
     * Builds a JPEG of the given size in one colour; with noise every pixel comes from a Random
     * seeded with 1, so the picture is the same on every run and compresses poorly, which the
     * size-bound test needs.
     */
    private static byte[] jpeg(int width, int height, boolean noise) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        if (noise) {
            int[] pixels = new Random(1).ints(width * height).toArray();
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The JPEG sent to the script, after checking that it is saved in dir under its MD5. */
    private byte[] sent(String event) throws Exception {
        // The event is found by its name and first argument "0", the code that carries a photo
        // here; the second argument is name$$base64, split on "$$" escaped because split takes a
        // regex.
        String[] parts = Script.arg2(Script.await(event + "(\"0\"")).split("\\$\\$");
        byte[] jpg = Base64.decode(parts[1], Base64.NO_WRAP);
        File saved = new File(dir, parts[0]);
        assertArrayEquals(jpg, Files.readAllBytes(saved.toPath()));
        // %032x pads to 32 hex digits, so a digest starting with a byte below 0x10 still matches
        // the name; signum 1 keeps the BigInteger positive.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(jpg)));
        assertEquals(md5 + ".jpg", parts[0]);
        return jpg;
    }

    private static void assertSize(int width, int height, byte[] jpg) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private void pick(byte[] image) {
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        AppActivity.openPhotos(dir);
        ShadowActivity.IntentForResult pick = started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void albumPhotoIsScaledToLongSide640() throws Exception {
        // 1600x1200 has long side 1600; scaled by 640/1600 = 0.4 it becomes 640x480.
        pick(jpeg(1600, 1200, false));
        assertSize(640, 480, sent("openPhotos_event"));

        AppActivity.openPhotos(dir);
        // A cancelled pick must still answer the script, here with code 15.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        Script.await("openPhotos_event(\"15\"");
    }

    @Test
    public void noisyPhotoIsCompressedUnderTheBound() throws Exception {
        pick(jpeg(640, 480, true));
        byte[] jpg = sent("openPhotos_event");
        // The bound is in whole KiB, so integer division lets up to 205823 bytes pass.
        assertTrue(jpg.length + " bytes", jpg.length / 1024 <= 200);
        // Already at long side 640, so only compression may shrink it, not scaling.
        assertSize(640, 480, jpg);
    }

    @Test
    public void cameraPhotoIsRotatedToLandscape() throws Exception {
        AppActivity.openCamera(dir);
        Intent capture = started().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is told to write to a content Uri of the app's provider; the test writes the
        // shot itself to the file that Uri names, under Pictures/OriPicture in external files.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.syviria.game.provider", output.getAuthority());
        File shot = new File(activity.getExternalFilesDir("Pictures"), "OriPicture/" + output.getLastPathSegment());
        Files.write(shot.toPath(), jpeg(900, 1200, false));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // A 900x1200 portrait shot turns to 1200x900, then 640/1200 scales it to 640x480.
        assertSize(640, 480, sent("openCamera_event"));

        AppActivity.openCamera(dir);
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        Script.await("openCamera_event(\"13\"");

        // A recreated activity's PhotoHelper has no capture file when the camera answers.
        new PhotoHelper(activity).onActivityResult_PhotoHelper(1, Activity.RESULT_OK, null);
        Script.await("openCamera_event(\"14\"");
    }

    @Test
    public void permissionsAreRequestedAndDenialOpensSettings() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        AppActivity.initPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // initPermission asks for all three permissions with request code 4; denying all (-1 is
        // PERMISSION_DENIED) opens this app's details settings page.
        assertEquals(4, request.requestCode);
        assertArrayEquals(asked, request.requestedPermissions);

        activity.onRequestPermissionsResult(4, asked, new int[]{-1, -1, -1});
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());

        // With camera granted, a second initPermission records no new request, so the last one
        // stays the same object.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppActivity.initPermission();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
