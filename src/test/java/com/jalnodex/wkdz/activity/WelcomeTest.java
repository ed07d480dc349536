/*
 * Follows the launcher into the app. Welcome starts the login chooser after a short delay and
 * closes itself. The chooser animates its two top images and shows its QQ and WeChat buttons with
 * visible icons. Its account and register entries each start a screen that can be set up.
 */
package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class WelcomeTest extends ServerTest {

    @Test
    public void launcherOpensTheLoginChooser() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertNotNull(welcome.findViewById(R.id.welcome));
        // Two seconds of main-looper time let Welcome's delayed start of the chooser run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(XWPrepareBgActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The chooser is built from the exact intent Welcome sent, so any extras it carries take
        // effect.
        XWPrepareBgActivity chooser = Robolectric.buildActivity(XWPrepareBgActivity.class, next).setup().get();
        assertNotNull(chooser.findViewById(R.id.animation_top_left).getAnimation());
        assertNotNull(chooser.findViewById(R.id.animation_top_right).getAnimation());
        assertIconStandsOnItsButton(chooser.findViewById(R.id.QQ_login));
        assertIconStandsOnItsButton(chooser.findViewById(R.id.weChat_login));
        assertTrue(chooser.findViewById(R.id.forget_password).isShown());

        chooser.findViewById(R.id.xw_count_login).performClick();
        Intent login = shadowOf(chooser).getNextStartedActivity();
        assertEquals(XWLoginActivity.class.getName(), login.getComponent().getClassName());
        // setup() runs the screen's create, start and resume steps, so this fails if the login
        // screen cannot start from that intent.
        Robolectric.buildActivity(XWLoginActivity.class, login).setup();

        chooser.findViewById(R.id.register_count).performClick();
        Intent register = shadowOf(chooser).getNextStartedActivity();
        assertEquals(XWRegisterActivity.class.getName(), register.getComponent().getClassName());
        Robolectric.buildActivity(XWRegisterActivity.class, register).setup();
    }

    /**
     * Expects the button to be a ViewGroup whose first child is an ImageView holding a bitmap,
     * with a plain colour as the button's background. The icon's centre pixel must be fully opaque
     * and differ from that colour, or the icon would not stand out on the button.
     */
    private static void assertIconStandsOnItsButton(View button) {
        assertTrue(button.isShown());
        ImageView icon = (ImageView) ((ViewGroup) button).getChildAt(0);
        Bitmap art = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        int center = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
        assertEquals(255, Color.alpha(center));
        assertNotEquals(((ColorDrawable) button.getBackground()).getColor(), center);
    }
}
