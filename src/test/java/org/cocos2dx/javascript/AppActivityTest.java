/*
 * Checks that AppActivity started through Script.start is what AppActivity.getContext returns and
 * shows only a splash image made from R.drawable.splash in its content view, and that
 * Tools.hideSplash removes it once the main looper has run its pending work.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syviria.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsWithSplashThatScriptHides() {
        AppActivity activity = Script.start();
        assertSame(activity, AppActivity.getContext());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        ImageView splash = (ImageView) content.getChildAt(0);
        assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());

        Tools.hideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
    }
}
