/*
 * Checks what tapping a push notification opens when its extras carry a tab and a uri. If the main
 * screen is already the base of a running task, it is opened directly. With no task, the welcome
 * screen starts first and forwards to the main screen. Either way the main screen must show that
 * tab and open the uri. A tab that is not a number opens nothing.
 */
package com.jalnodex.wkdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.jalnodex.wkdz.activity.Welcome;
import com.jalnodex.wkdz.activity.XWMainActivity;
import com.jalnodex.wkdz.common.AppPreference;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NotificationClickTest extends ServerTest {
    private static final String URI = "xwan://native/setting";

    /**
     * Feeds a message with these extras to the push click handler and returns the activity it
     * started, or null if none; reading the next started activity also takes it off the queue.
     */
    private static Intent click(String tab) {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("tab", tab);
        extra.put("uri", URI);
        PushAgent.getInstance(app).getNotificationClickHandler().launchApp(app, new UMessage(extra));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the main screen as asked and checks its tab and the uri it hands on. */
    private static void assertMainOn(Intent intent) {
        assertEquals(XWMainActivity.class.getName(), intent.getComponent().getClassName());
        XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class, intent).setup().get();
        assertEquals(3, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URI, view.getDataString());
    }

    @Test
    public void notificationClickOpensTheMainScreenOnItsTab() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreference.setUserId(app, "10001");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, XWMainActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A fake task whose base is the main screen makes the app count as running.
        shadowOf(am).setTasks(Collections.singletonList(task));
        Intent running = click("3");
        // Starting an activity from the application context needs the new-task flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, running.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertMainOn(running);

        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        Intent cold = click("3");
        assertEquals(Welcome.class.getName(), cold.getComponent().getClassName());
        Welcome welcome = Robolectric.buildActivity(Welcome.class, cold).setup().get();
        // Lets the welcome screen's delayed hand-off run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertMainOn(shadowOf(welcome).getNextStartedActivity());

        assertNull(click("我的"));
        assertNull(click(null));
    }
}
