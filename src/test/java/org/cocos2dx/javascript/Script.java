package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Starts AppActivity as Android does, and reads the calls that reached the game's script.
 */
public final class Script {

    /**
     * setup() runs create, start, postCreate, resume and visible, as a launch does.
     */
    public static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Every script call that reached the engine so far. */
    public static List<String> calls() {
        List<String> calls = new ArrayList<>();
        // Calls are read back from the log under the bridge's tag, so each call made so far is
        // listed, oldest first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Runs the main looper until a script call that matches has come, and returns it. */
    public static String await(Predicate<String> match) throws InterruptedException {
        // Polls every 5 ms for up to 10 s, running the main looper each time so posted calls get
        // delivered; earlier calls match too, so the first match wins.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : calls()) {
                if (match.test(call)) {
                    return call;
                }
            }
        }
        throw new AssertionError("no such script call in " + calls());
    }

    /** The first script call that holds every part. */
    public static String await(String... parts) throws InterruptedException {
        return await(call -> Arrays.stream(parts).allMatch(call::contains));
    }

    /** The argument of a one-argument script call such as name("{...}"), as the script reads it. */
    public static String arg(String call) {
        // The text between the first '(' and the final ')' is a JSON string literal, whose escapes
        // Gson undoes: name("{\"a\":1}") gives {"a":1}.
        return new Gson().fromJson(call.substring(call.indexOf('(') + 1, call.length() - 1), String.class);
    }

    /** The second argument of a script call such as name("0", "data"), as the script reads it. */
    public static String arg2(String call) {
        // Starts at the quote after the first `", `, so the first argument must not contain that
        // sequence.
        return new Gson().fromJson(call.substring(call.indexOf("\", ") + 2, call.length() - 1), String.class);
    }

    /** The JSON answer {"session":session,...} given to the script function callback. */
    public static JsonObject answer(String callback, int session) throws InterruptedException {
        // Every call to this callback is parsed, so each must carry a JSON object with a session.
        String call = await(c -> c.startsWith(callback + "(")
                && JsonParser.parseString(arg(c)).getAsJsonObject().get("session").getAsInt() == session);
        return JsonParser.parseString(arg(call)).getAsJsonObject();
    }
}
