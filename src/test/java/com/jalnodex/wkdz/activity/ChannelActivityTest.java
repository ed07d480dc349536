/*
 * Tests the channel editor against the server. Channels move between the shown and other grids,
 * are saved on leaving, and the home screen rebuilds its tabs and pages in the new order. A second
 * test covers leaving without changes, which saves nothing, and a save the server refuses, which
 * shows a toast but still leaves.
 */
package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.model.ChannelManage;
import com.jalnodex.wkdz.model.XWChannelEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ChannelActivityTest extends ServerTest {

    /**
     * Signs the user in locally, asks the app for that user's channels and waits until the shown
     * list is filled; the returned manager reads the stored lists.
     */
    private static ChannelManage signIn(String uid) throws Exception {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        AppPreference.setUserId(app, uid);
        app.initUserChannelData();
        ChannelManage manage = ChannelManage.getManage(app.getSQLHelper());
        waitFor(() -> !manage.getUserChannel().isEmpty());
        return manage;
    }

    private static String names(List<XWChannelEntity.Result.Channel> channels) {
        List<String> names = new ArrayList<String>();
        for (XWChannelEntity.Result.Channel channel : channels) {
            names.add(channel.getTypename());
        }
        return names.toString();
    }

    @Test
    public void movingChannelsSavesThemAndRebuildsHomeTabsInTheNewOrder() throws Exception {
        ChannelManage manage = signIn("10001");
        XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        home.getView().findViewById(R.id.button_more_columns).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), open.getComponent().getClassName());

        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, open).setup().get();
        GridView shown = (GridView) channels.findViewById(R.id.userGridView);
        GridView others = (GridView) channels.findViewById(R.id.otherGridView);
        // The assertions show that a tapped channel moves to the end of the other grid. The first
        // shown channel goes to the others, and the first other channel, 体育, ends third among the
        // shown ones, which leaves three others.
        shadowOf(shown).performItemClick(0);
        shadowOf(others).performItemClick(0);
        assertEquals("体育", ((TextView) shown.getAdapter().getView(2, null, shown).findViewById(R.id.text_item)).getText().toString());
        assertEquals(3, others.getAdapter().getCount());
        channels.findViewById(R.id.tv_back).performClick();
        // With changes, the activity finishes only after the save is answered, hence the wait.
        waitFor(channels::isFinishing);
        assertEquals("[科技, 财经, 体育]", names(manage.getUserChannel()));
        assertEquals("[娱乐, 旅游, 推荐]", names(manage.getOtherChannel()));

        // The strip's first child holds one text view per tab, in channel order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.tabStrip)).getChildAt(0);
        assertEquals("科技", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("体育", ((TextView) strip.getChildAt(2)).getText().toString());
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.viewpager);
        PagerAdapter adapter = pager.getAdapter();
        // instantiateItem is placed between startUpdate and finishUpdate, as the PagerAdapter
        // protocol requires, so the page's fragment is actually added.
        adapter.startUpdate(pager);
        Fragment first = (Fragment) adapter.instantiateItem(pager, 0);
        adapter.finishUpdate(pager);
        // The first page now belongs to 科技, whose id is 2, and it is the page marked visible to
        // the user.
        assertEquals("2", first.getArguments().getString("id"));
        assertTrue(first.getUserVisibleHint());

        // Fetching the channels again returns the saved order, so the server kept it.
        signIn("10001");
        assertEquals("[科技, 财经, 体育]", names(manage.getUserChannel()));
        assertEquals("[娱乐, 旅游, 推荐]", names(manage.getOtherChannel()));
    }

    @Test
    public void leavingUnchangedSavesNothingAndARefusedSaveIsToldButStillLeaves() throws Exception {
        ChannelManage manage = signIn("99999");
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        channels.findViewById(R.id.tv_back).performClick();
        // No change means no save, so the activity finishes at once without a server round trip.
        assertTrue(channels.isFinishing());

        channels = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        shadowOf((GridView) channels.findViewById(R.id.otherGridView)).performItemClick(2);
        channels.onBackPressed();
        waitFor(channels::isFinishing);
        // The server refuses this user's save: the toast says the sync failed, the activity still
        // finishes, and the local list keeps the added channel.
        assertEquals("频道同步失败", ShadowToast.getTextOfLatestToast());
        assertEquals("[推荐, 科技, 财经, 旅游]", names(manage.getUserChannel()));
    }
}
