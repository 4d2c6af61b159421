/*
 * Stand-in for the Cocos2d-x engine's activity. The engine itself (GL view, script VM) is not
 * rebuilt here: the UI thread stands in for the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public abstract void webview2native(String message);
}
