/*
 * Tests the static Tools calls the game script makes on a started AppActivity. Calls that touch
 * the UI are checked only after idling the main looper, where their effect lands; calls that
 * answer the script are checked through Script.await or Script.calls, which read the engine
 * bridge's log. A temporary folder holds the files for the copy checks, and one test rewrites the
 * app's own APK file and restores it afterward.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppActivity activity;

    @Before
    public void start() {
        activity = Script.start();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceToolsActOnTheDevice() throws Exception {
        // toast is called from a thread other than the main one, and the toast only shows once the
        // main looper idles.
        Thread glThread = new Thread(() -> Tools.toast("saved"));
        glThread.start();
        glThread.join();
        idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        Tools.copyToClipboard("code 42");
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Tools.changedActivityOrientation(Tools.ORIENTATION_LANDSCAPE);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Tools.changedActivityOrientation(Tools.ORIENTATION_PORTRAIT);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", Tools.getAndroidID());
        // With external storage not mounted the sdcard dir is empty; once mounted it is the
        // external storage path.
        assertEquals("", Tools.getSdcardDir());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), Tools.getSdcardDir());
        assertTrue(Tools.isPackageInstalled(activity.getPackageName()));
        assertFalse(Tools.isPackageInstalled("com.example.absent"));

        File src = tmp.newFolder("src");
        Files.write(new File(src, "f.txt").toPath(), "data".getBytes());
        // copyFile makes the missing "one" folder of its target; copyFolder copies the folder's
        // content into "two".
        Tools.copyFile(src + "/f.txt", tmp.getRoot() + "/one/f.txt");
        Tools.copyFolder(src.getPath(), tmp.getRoot() + "/two");
        assertEquals("data", new String(Files.readAllBytes(new File(tmp.getRoot(), "one/f.txt").toPath())));
        assertTrue(new File(tmp.getRoot(), "two/f.txt").isFile());
    }

    @Test
    public void saveImgToPhotosAnswersInsertedOrNot() throws Exception {
        File png = new File(activity.getFilesDir(), "shot.png");
        Files.copy(activity.getResources().openRawResource(com.syviria.game.R.drawable.splash), png.toPath());
        Tools.saveImgToPhotos(png.getPath());
        // A saved image answers onSaveToPhotosCallback("0"); a missing file answers "2".
        assertEquals("onSaveToPhotosCallback(\"0\")", Script.await("onSaveToPhotosCallback("));
        Tools.saveImgToPhotos(tmp.getRoot() + "/none.png");
        Script.await("onSaveToPhotosCallback(\"2\")");
    }

    @Test
    public void wechatShareSendsTheImageToWechat() {
        // Each share starts ACTION_SEND aimed at a fixed component of another app, with a file Uri
        // for the image path.
        Tools.shareWechatFriend("/sdcard/a.jpg");
        Intent friend = shadowOf(activity).getNextStartedActivity();
        Tools.shareWechatTimeline("/sdcard/b.jpg");
        Intent timeline = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, friend.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File("/sdcard/a.jpg")), friend.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File("/sdcard/b.jpg")), timeline.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void streamNoticesReachTheScript() throws Exception {
        Tools.notifyRtmpInfo(3);
        Tools.notifyRtmpError(-5);
        Tools.notifyRtmpPrepared();
        Tools.notifyRtmpCompletion();
        // Waiting for the last notice is enough; the calls must then show all four in order, int
        // arguments as strings and no argument as null.
        Script.await("notifyRtmpCompletion(null)");
        assertEquals("[notifyRtmpInfo(\"3\"), notifyRtmpError(\"-5\"), notifyRtmpPrepared(null), "
                + "notifyRtmpCompletion(null)]", Script.calls().toString());
    }

    @Test
    public void apkCommentIsReadOrEmpty() throws Exception {
        // A zip ends with a two-byte little-endian comment length followed by the comment; with no
        // comment those last two bytes are zero, so writing 12, the length of "channel=play", into
        // the low byte at length-2 and appending the text gives a valid comment.
        Path apk = Paths.get(activity.getPackageCodePath());
        byte[] original = Files.readAllBytes(apk);
        byte[] comment = "channel=play".getBytes();
        byte[] commented = Arrays.copyOf(original, original.length + comment.length);
        commented[original.length - 2] = (byte) comment.length;
        System.arraycopy(comment, 0, commented, original.length, comment.length);
        try {
            assertEquals("", Tools.readPropertyInZipComment());
            Files.write(apk, commented);
            assertEquals("channel=play", Tools.readPropertyInZipComment());
            // A file too short to be a zip answers an empty string rather than failing.
            Files.write(apk, new byte[]{1, 2, 3});
            assertEquals("", Tools.readPropertyInZipComment());
        } finally {
            // The original APK is restored even on failure, so later tests read the real file.
            Files.write(apk, original);
        }
    }
}
