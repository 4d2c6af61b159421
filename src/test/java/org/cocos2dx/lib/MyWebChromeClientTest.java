package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Script;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyWebChromeClientTest {

    @Test
    public void nativePromptsReachTheScript() throws Exception {
        AppActivity activity = Script.start();
        MyWebChromeClient client = new MyWebChromeClient();
        client.setContext(activity);
        WebView view = new WebView(activity);
        List<JsResult> confirmed = new ArrayList<>();
        // JsPromptResult hands itself to this receiver when confirmed or cancelled, so the list
        // counts completed results.
        JsPromptResult result = new JsPromptResult(confirmed::add);

        assertTrue(client.onJsPrompt(view, "file:///page.html", "native://pay?id=3", "", result));
        assertEquals(1, confirmed.size());
        assertEquals("webview2native(\"native://pay?id=3\")", Script.await("webview2native("));
        assertFalse(client.onJsPrompt(view, "file:///page.html", "hello", "", new JsPromptResult(confirmed::add)));
        // Only the single webview2native call reached the script.
        assertEquals(1, Script.calls().size());
        assertEquals(1, confirmed.size());
    }
}
