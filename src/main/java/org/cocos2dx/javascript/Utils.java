package org.cocos2dx.javascript;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.io.File;
import java.util.Map;

/**
 * Answers to the game's script: every call is evaluated through the engine on its GL thread.
 */
public class Utils {

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Calls the script function name with arg as its one string argument, e.g.
     * onAsyncIoCallback("{...}"); a null arg is passed as null.
     */
    public static void onNativeCallScript(String name, String arg) {
        evalOnGLThread(AppActivity.getContext(), name + "(" + toJsString(arg) + ")");
    }

    /**
     * A JavaScript string literal of text, quoted and escaped; null gives null.
     */
    public static String toJsString(String text) {
        return gson.toJson(text);
    }

    public static void evalOnGLThread(AppActivity activity, final String script) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static String map2json(Map map) {
        return gson.toJson(map);
    }

    public static void copyFile(String srcPath, String dstPath) {
        org.cocos2dx.javascript.asyncio.Tools.copyTarget(new File(srcPath), new File(dstPath));
    }

    public static void copyFolder(String srcPath, String dstPath) {
        org.cocos2dx.javascript.asyncio.Tools.copyTarget(new File(srcPath), new File(dstPath));
    }
}
