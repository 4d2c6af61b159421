/*
 * Stand-in for the Cocos2d-x bridge from Java to the game's script. There is no script VM here:
 * every script handed in is written to the log under this class's name.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
