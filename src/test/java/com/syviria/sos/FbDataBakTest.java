/*
 * Tests FbDataBak, which keeps a backup text in a file under external storage and answers the
 * script's onFbDataBakCallbackResult with the session number it was given: a write answers a
 * boolean, a read the stored text. Script.answer waits for the answer of one session. Storage is
 * set as mounted before each test, and permission is granted through the shadow application or
 * denied through onRequestPermissionsResult with request code 100.
 */
package com.syviria.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Script;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FbDataBakTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Script.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void backupIsWrittenEncryptedAndReadBack() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FbDataBak.write(1, "{\"uid\":\"fb-77\",\"coins\":120}");
        assertTrue(Script.answer("onFbDataBakCallbackResult", 1).get("result").getAsBoolean());
        File stored = new File(Environment.getExternalStorageDirectory(), "fbdata/0f1I.data");
        String content = new String(Files.readAllBytes(stored.toPath()));
        // The stored file must not hold the plain uid, so the backup is kept encrypted.
        assertFalse(content.contains("fb-77"));

        FbDataBak.read(2);
        // The read answer comes back with its double quotes turned into single quotes.
        assertEquals("{'uid':'fb-77','coins':120}",
                Script.answer("onFbDataBakCallbackResult", 2).get("result").getAsString());
        // Logs under FbDataBak.TAG must hold neither the plain uid nor the stored file's text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FbDataBak.TAG)) {
            assertFalse(item.msg, item.msg.contains("fb-77") || item.msg.contains(content));
        }

        // A folder in place of the file makes the next write fail, which must answer false.
        assertTrue(stored.delete() && stored.mkdir());
        FbDataBak.write(5, "{\"uid\":\"fb-78\"}");
        assertFalse(Script.answer("onFbDataBakCallbackResult", 5).get("result").getAsBoolean());
    }

    @Test
    public void deniedStorageAnswersFalseAndEmpty() throws Exception {
        String[] both = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        FbDataBak.write(3, "secret");
        // Without a grant, write asks for storage; denying both answers false for a write and an
        // empty string for a read.
        activity.onRequestPermissionsResult(100, both, denied);
        assertFalse(Script.answer("onFbDataBakCallbackResult", 3).get("result").getAsBoolean());
        FbDataBak.read(4);
        activity.onRequestPermissionsResult(100, both, denied);
        assertEquals("", Script.answer("onFbDataBakCallbackResult", 4).get("result").getAsString());
    }

    @Test
    public void aesRoundTripsAndRejectsGarbage() {
        String text = "存档 {\"level\":9}";
        String encrypted = FbDataBak.encryptAES(text);
        assertNotEquals(text, encrypted);
        assertEquals(text, FbDataBak.decryptAES(encrypted));
        assertEquals("", FbDataBak.decryptAES("bm90IGFlcw=="));
    }
}
