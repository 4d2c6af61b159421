package com.syviria.myTools;

import com.syviria.beans.NativeMethodErrorCode;
import com.syviria.beans.NativeMethodType;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Utils;

/**
 * Answers to the game's script in the form name("code", "data").
 */
public class CallJsUtils {

    /**
     * type is one of NativeMethodType's ids, which names the script function.
     */
    public static void onNativeCallScript(AppActivity activity, int type, int code, String data) {
        onNativeCallScriptByMethodName(activity, NativeMethodType.NativeMethodNameList[type], code, data);
    }

    public static void onNativeCallScriptByMethodName(AppActivity activity, String methodName, int code, String data) {
        String script = methodName + "(" + Utils.toJsString(NativeMethodErrorCode.int2String(code)) + ", "
                + Utils.toJsString(data) + ")";
        Utils.evalOnGLThread(activity, script);
    }
}
