/*
 * Runs the game's activity under Robolectric and acts as the script would: each call finds a
 * static method by class and method name and invokes it by reflection. Two products are registered
 * first, so the product query has something to find. A save file is then created, written and
 * read, products are queried, and a value is encrypted. The main looper is idled until answers
 * appear under the bridge's log tag, and each answer is printed.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Starts the game's activity and plays the script's part for a few calls, as the engine's bridge
 * does: static methods found by class and method name. Prints what reached the script.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Takes the first declared method with this name and as many parameters as args, without
     * checking their types, and invokes it with no receiver, so only static methods work;
     * setAccessible lets it reach non-public ones.
     */
    static Object call(String className, String method, Object... args) throws Exception {
        for (Method m : Class.forName(className).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }

    @Test
    public void start() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        PlayStoreStandIn.addProduct("gems_100", "100 gems", "A pouch of gems", "$0.99", "$0.99");
        // Arguments are id, title, description, original price and price, so gems_500 shows $4.99
        // crossed down to $3.99.
        PlayStoreStandIn.addProduct("gems_500", "500 gems", "A chest of gems", "$4.99", "$3.99");

        String file = new File(activity.getFilesDir(), "save/slot1.txt").getPath();
        call("org.cocos2dx.javascript.Tools", "hideSplash");
        call("org.cocos2dx.javascript.asyncio.AsyncIo", "mkdirp", 1, new File(file).getParent());
        call("org.cocos2dx.javascript.asyncio.AsyncIo", "createFile", 2, file);
        call("org.cocos2dx.javascript.asyncio.AsyncIo", "writeString", 3, file, "level=7 勇者");
        call("org.cocos2dx.javascript.asyncio.AsyncIo", "readString", 4, file);
        call("org.cocos2dx.javascript.AppActivity", "querySkuDetails", "{\"skuList\":[\"gems_100\",\"gems_500\"]}");
        System.out.println("FbDataBak.encryptAES -> "
                + call("com.syviria.sos.FbDataBak", "encryptAES", "{\"coins\":120}"));

        int seen = 0;
        // Idles the main looper every 10 ms so posted work runs, and stops at five entries under
        // the bridge's tag or after five seconds.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && seen < 5; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            seen = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").size();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            System.out.println("script <- " + item.msg);
        }
    }
}
