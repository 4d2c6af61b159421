package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient{
    private Cocos2dxActivity activity = null;

    /**
     * Any context other than a Cocos2dxActivity fails the cast.
     */
    public void setContext(Context aContext){
        activity = (Cocos2dxActivity)aContext;
    }

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (message.startsWith("native://")) { // 符合自定义的协议
            // Confirming completes the page's prompt() call with this string.
            result.confirm("call natvie api success");
            Log.i("MyWebChromeClient", "符合native://协议 - " + url);
            activity.webview2native(message);
            // True marks the prompt handled, so no dialog appears.
            return true;
        }
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

}
