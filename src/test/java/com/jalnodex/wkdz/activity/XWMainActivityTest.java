/*
 * Follows a launch from the welcome screen into the main screen, then exercises the main screen's
 * tabs. A signed-in user's channels are loaded into the local database first, because the home
 * fragment builds one strip tab per stored channel. The welcome intent's index and uri must reach
 * the main activity, which opens the uri as a view intent and selects the tab at that index. The
 * main looper is idled after every tab switch so the fragment transaction has run before the
 * fragment is looked up.
 */
package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.fragment.XWHomeFragment;
import com.jalnodex.wkdz.model.ChannelManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class XWMainActivityTest extends ServerTest {

    @Test
    public void signedInWelcomeOpensMainScreenOnTheGivenTab() throws Exception {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        AppPreference.setUserId(app, "10001");
        // Channel data loads asynchronously, so the test polls until the user channel list is
        // non-empty; otherwise the home strip could be built with no channels.
        app.initUserChannelData();
        waitFor(() -> !ChannelManage.getManage(app.getSQLHelper()).getUserChannel().isEmpty());

        Intent push = new Intent(app, Welcome.class).putExtra("index", 1).putExtra("uri", "http://a.newsapp.example/aid/101.html");
        Welcome welcome = Robolectric.buildActivity(Welcome.class, push).setup().get();
        // Two seconds of fake time on the main looper let the welcome screen's delayed start of
        // the main screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(XWMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index", -1));

        // The main activity receives the exact intent the welcome screen built, so its index and
        // uri extras carry through unchanged.
        XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class, next).setup().get();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://a.newsapp.example/aid/101.html"), view.getData());
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        // Index 1 from the intent selects the second tab, whose tag is that tab's label.
        assertEquals("排行", tabHost.getCurrentTabTag());
        main.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(home instanceof XWHomeFragment);

        // home tab: one tab per stored channel, a tap switches the page
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.tabStrip)).getChildAt(0);
        // Child 0 of the strip view holds one text tab per channel, so three children means three
        // stored channels for user 10001.
        assertEquals(3, strip.getChildCount());
        TextView second = (TextView) strip.getChildAt(1);
        assertEquals("科技", second.getText().toString());
        second.performClick();
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(second.isSelected());
        // Selection is shown by text color and size. The selected and unselected tabs carry
        // different color values, and the selected size is 15 times the screen density, allowed to
        // differ by one pixel for rounding.
        assertEquals(0xffd43c33, second.getCurrentTextColor());
        assertEquals(0xff333333, ((TextView) strip.getChildAt(0)).getCurrentTextColor());
        assertEquals(15 * main.getResources().getDisplayMetrics().density, second.getTextSize(), 1f);

        // For tabs 2 and 3, the fragment shown must be tagged with the current tab tag, which
        // keeps the tab host and the content in step. The loop ends on the last tab.
        for (int i = 2; i < 4; i++) {
            main.setCurrentTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabHost.getCurrentTabTag(), main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getTag());
        }
        assertEquals("我的", tabHost.getCurrentTabTag());
    }
}
