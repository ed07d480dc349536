package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(XWPrepareBgActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        XWPrepareBgActivity chooser = Robolectric.buildActivity(XWPrepareBgActivity.class, next).setup().get();
        assertNotNull(chooser.findViewById(R.id.animation_top_left).getAnimation());
        assertNotNull(chooser.findViewById(R.id.animation_top_right).getAnimation());
        assertTrue(chooser.findViewById(R.id.QQ_login).isShown());
        assertTrue(chooser.findViewById(R.id.weChat_login).isShown());
        assertTrue(chooser.findViewById(R.id.forget_password).isShown());

        chooser.findViewById(R.id.xw_count_login).performClick();
        Intent login = shadowOf(chooser).getNextStartedActivity();
        assertEquals(XWLoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(XWLoginActivity.class, login).setup();

        chooser.findViewById(R.id.register_count).performClick();
        Intent register = shadowOf(chooser).getNextStartedActivity();
        assertEquals(XWRegisterActivity.class.getName(), register.getComponent().getClassName());
        Robolectric.buildActivity(XWRegisterActivity.class, register).setup();
    }
}
