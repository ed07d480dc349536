/*
 * Drives the home tab of XWMainActivity under Robolectric and checks one channel page's article
 * list end to end. It covers the first answer, the banner header, the load-more and end footer,
 * paging, clicks that start the details activity, and thumbnail recycling in reused rows. It also
 * checks the back-to-top button and the timer thread the page runs. openHome stores a user and
 * waits for that user's channels before building the activity, because list() finds pages by their
 * "id" argument. recycledThumbnails and timerEndsWithThePage are static and are also called from
 * XWBaowenDataListFragmentTest, so a change to them affects both test classes.
 */
package com.jalnodex.wkdz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.activity.XWArtickeDetailsActivity;
import com.jalnodex.wkdz.activity.XWMainActivity;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.model.ChannelManage;
import com.jalnodex.wkdz.model.XWArticleEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class XWArticleFragmentTest extends ServerTest {
    private XWMainActivity main;
    private Fragment home;

    @Before
    public void openHome() throws Exception {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        AppPreference.setUserId(app, "10001");
        app.initUserChannelData();
        // The tests below look up pages by channel id, so the channels have to be stored before
        // the activity that builds the pages is created.
        waitFor(() -> !ChannelManage.getManage(app.getSQLHelper()).getUserChannel().isEmpty());
        main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
        // The fragment in realtabcontent is the home tab, and its child fragment manager holds one
        // page per channel.
        home = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** The article list of the page showing the channel with this id, once its first answer is in. */
    private ListView list(String cid) throws Exception {
        // A one-element array lets the lambda write the result, because a lambda can only capture
        // effectively final locals.
        ListView[] found = new ListView[1];
        waitFor(() -> {
            for (Fragment page : home.getChildFragmentManager().getFragments()) {
                // Null entries and pages whose view is not created yet are skipped, so the wait
                // simply polls again until the page has a view.
                if (page != null && cid.equals(page.getArguments().getString("id")) && page.getView() != null) {
                    found[0] = (ListView) page.getView().findViewById(android.R.id.list);
                }
            }
            // The wait ends only when the list exists and its wrapped adapter holds at least one
            // article, so a list that shows only its headers and footer does not count as loaded.
            return found[0] != null && articles(found[0]) > 0;
        });
        return found[0];
    }

    private static int articles(ListView list) {
        // The list's adapter is a HeaderViewListAdapter, so unwrapping it counts articles without
        // headers or footers. A null adapter, before the first answer, counts as zero.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static void scrollToEnd(ListView list) {
        // Robolectric does no real scrolling, so the method selects the last position, idles the
        // main looper so the layout runs, and then hands the idle scroll state to the list's
        // listener directly.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static boolean shown(View footer, int id) {
        return footer.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Binds the row with three images, then the ones with two and with none, into the same
     * recycled view; the thumbnails these lack must be cleared. Returns the row.
     */
    public static View recycledThumbnails(ListView list, int three, int two, int none) throws Exception {
        ImageLoader.getInstance().resume(); // lists pause the shared loader while touched; other tests may leave it so
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The row built for the three-image article is then passed as the convertView for the
        // other two bindings, which exercises the adapter's recycling path.
        View row = rows.getView(three, null, list);
        ImageView first = row.findViewById(R.id.image_1), third = row.findViewById(R.id.image_3);
        // Waiting until the third image has loaded makes the later assertNull meaningful, because
        // otherwise a null drawable could just mean the load had not finished.
        waitFor(() -> third.getDrawable() != null);
        rows.getView(two, row, list);
        assertNull(third.getDrawable());
        waitFor(() -> first.getDrawable() != null);
        rows.getView(none, row, list);
        assertNull(first.getDrawable());
        return row;
    }

    @Test
    public void channelPagesArticlesUnderItsBannerAndOpensThem() throws Exception {
        ListView list = list("1");
        // The first answer holds 10 articles under two headers, and adapter position 1 is the
        // banner view with its own article title.
        assertEquals(10, articles(list));
        assertEquals(2, list.getHeaderViewsCount());
        View header = list.getAdapter().getView(1, null, list);
        assertEquals("春季旅游好去处，这些小城人少景美", ((TextView) header.findViewById(R.id.article_title)).getText().toString());
        // The footer is the last adapter position and holds both the load-more and the load-end
        // views, of which exactly one is visible.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertTrue(shown(footer, R.id.rl_load_more) && !shown(footer, R.id.rl_load_end));

        scrollToEnd(list);
        scrollToEnd(list);
        // The second page brings the total from 10 to 14, and the same footer view then switches
        // to the end state.
        waitFor(() -> articles(list) == 14);
        assertTrue(!shown(footer, R.id.rl_load_more) && shown(footer, R.id.rl_load_end));
        // Loading more must not add headers or footers again, so the counts stay at two each.
        assertEquals(2, list.getHeaderViewsCount());
        assertEquals(2, list.getFooterViewsCount());
        // After the end is reached, another scroll, a short sleep and an idle give any further
        // request time to land, so the unchanged count of 14 shows that no new page was asked for.
        scrollToEnd(list);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, articles(list));

        // Position 2 is the first article after the two headers. Its intent carries the aid, a url
        // built from the aid and typeid, the title, typeid as an int, and a "ref" string.
        shadowOf(list).performItemClick(2);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(XWArtickeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("aid"));
        assertEquals("http://a.newsapp.example/aid/101/typeid/11.html", details.getStringExtra("url"));
        assertEquals("新款手机续航实测：一天一充够不够", details.getStringExtra("title"));
        assertEquals(11, details.getIntExtra("typeid", 0));
        assertEquals("5f2b0c7e9a3d4e1f8b6a2c4d0e9f1a01", details.getStringExtra("ref"));
        header.performClick();
        assertEquals("102", shadowOf(main).getNextStartedActivity().getStringExtra("aid"));
        // The footer and header position 0 must start nothing. Earlier intents were already taken
        // by getNextStartedActivity, so null here means these two clicks launched no activity.
        shadowOf(list).performItemClick(list.getCount() - 1);
        shadowOf(list).performItemClick(0);
        assertNull(shadowOf(main).getNextStartedActivity());

        // The loop keeps the last page with channel id "1" and casts it, so the next step can hand
        // it a parsed answer directly.
        XWArticleFragment page = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            page = f != null && "1".equals(f.getArguments().getString("id")) ? (XWArticleFragment) f : page;
        }
        String pic = "\"http://img.newsapp.example/pic/30";
        // This third-page answer appends articles 301 (no images), 302 (two) and 303 (four) as
        // article indexes 14, 15 and 16. With two headers, list position 16 is therefore article
        // index 14, which is aid 301.
        page.loadChannelListResult(new Gson().fromJson("{\"code\":200,\"result\":{\"page\":3,\"list\":[{\"aid\":\"301\",\"img\":[]},"
                + "{\"aid\":\"302\",\"img\":[" + pic + "2_1.jpg\"," + pic + "2_2.jpg\"]},{\"aid\":\"303\",\"img\":["
                + pic + "3_1.jpg\"," + pic + "3_2.jpg\"," + pic + "3_3.jpg\"," + pic + "3_4.jpg\"]}]}}", XWArticleEntity.class));
        // The banner still opens 102 after the extra answer, so appending rows leaves the banner
        // unchanged.
        header.performClick();
        assertEquals("102", shadowOf(main).getNextStartedActivity().getStringExtra("aid"));
        shadowOf(list).performItemClick(16);
        assertEquals("301", shadowOf(main).getNextStartedActivity().getStringExtra("aid"));
        // The indexes are in wrapped-adapter terms: 1 is a three-image article of the first page,
        // 15 is 302 with two images, and 14 is 301 with none. Binding 303, which has four images,
        // into the same row must then fill the third slot again.
        View row = recycledThumbnails(list, 1, 15, 14);
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(16, row, list);
        waitFor(() -> ((ImageView) row.findViewById(R.id.image_3)).getDrawable() != null);

        // The back-to-top button is in the page layout, three parents above the ListView.
        View top = ((View) list.getParent().getParent().getParent()).findViewById(R.id.top_btn);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The touch-scroll state is reported first and the list is then moved to position 12, and
        // the button is expected to be visible after both.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 or less is accepted because the top header may be the first visible position
        // after returning.
        assertTrue(list.getFirstVisiblePosition() <= 1);
        assertEquals(View.GONE, top.getVisibility());
        timerEndsWithThePage(home.getChildFragmentManager(), page, list);
    }

    /** Lifts a finger on the list, which starts the top button's timer, then removes the page. */
    static void timerEndsWithThePage(FragmentManager pages, Fragment page, ListView list) throws Exception {
        // The ACTION_UP event has zero times and coordinates, and afterwards the page's
        // mCountTimeThread field is read by reflection to check that the thread is running.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Thread timer = ReflectionHelpers.getField(page, "mCountTimeThread");
        assertTrue(timer.isAlive());
        pages.beginTransaction().remove(page).commitNow();
        // join with a timeout returns whether or not the thread has ended, so the assertion that
        // follows is what fails if the thread outlives the removed page.
        timer.join(3000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void channelWithoutBannerHasNoHeaderAndEndsAtOnce() throws Exception {
        ((ViewPager) home.getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        ListView list = list("3");
        assertEquals(2, articles(list));
        assertEquals(1, list.getHeaderViewsCount());
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertTrue(!shown(footer, R.id.rl_load_more) && shown(footer, R.id.rl_load_end));
    }
}
