/*
 * Checks the earnings screen. Its pager shows the user's own packets on page 0 and apprentice
 * shares on page 1, filtered to all time, today or yesterday depending on the "me" entry that
 * opened it. Lists page in tens: the next page loads when the last row settles on screen, until
 * the footer shows the end. The public helpers page, rows, scrollToEnd and footer read a pager
 * page's state and are meant for use by other tests.
 */
package com.jalnodex.wkdz.activity;

import static com.jalnodex.wkdz.fragment.CQFragmentMeTest.call;
import static com.jalnodex.wkdz.fragment.CQFragmentMeTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.common.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XWIncomeActivityTest extends ServerTest {

    /** Swipes the pager to this position and returns its view once its loading mark (if any) is gone. */
    public static View page(FragmentActivity activity, int position) throws Exception {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position);
        // One second of main-looper time lets the pager attach the page's fragment and begin its
        // load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // is how the page is found without holding the adapter.
        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
        View loading = page.findViewById(R.id.loadingView);
        // Pages with no loading view are returned at once.
        waitFor(() -> loading == null || loading.getVisibility() == View.GONE);
        return page;
    }

    /** Title and money of each row the page's adapter draws; null while the page shows its empty view instead. */
    public static List<String> rows(View page, int emptyView) {
        if (page.findViewById(emptyView).getVisibility() == View.VISIBLE) {
            assertEquals(View.GONE, page.findViewById(R.id.pull_refresh_list).getVisibility());
            return null;
        }
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // PullToRefreshListView wraps its adapter with header and footer views, so the wrapped
        // adapter is read to count data rows only.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so rows reflect the data
            // and not recycled views.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.income_title)).getText() + " " + ((TextView) row.findViewById(R.id.income_money)).getText());
        }
        return rows;
    }

    /** Scrolls the list to its end and lets it settle, as a fling does, which asks for the next page. */
    public static void scrollToEnd(View page) {
        PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_list);
        ListView list = ptr.getRefreshableView();
        // Selects the last data row; subtracting the footers keeps the load-more footer from
        // counting, so for 10 rows and one footer the selection is 9.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The idle scroll state is sent by hand, since setSelection alone does not report a
        // settled scroll to the listener.
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Where the list footer stands: "more" while a next page exists, "end" after the last. */
    public static String footer(View page) {
        // Returns "" when neither footer is visible.
        return page.findViewById(R.id.rl_load_more).getVisibility() == View.VISIBLE ? "more"
                : page.findViewById(R.id.rl_load_end).getVisibility() == View.VISIBLE ? "end" : "";
    }

    /**
     * The click starts the screen through the application, so its intent is taken from the
     * application's queue and used to build the earnings screen.
     */
    private static XWIncomeActivity open(View me, int entry) {
        me.findViewById(entry).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(XWIncomeActivity.class, next).setup().get();
    }

    private static String title(XWIncomeActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void earningsListOwnPacketsAndApprenticeSharesForAllTodayAndYesterday() throws Exception {
        // User 10003 signs first, which gives 10002 an apprentice share of 0.01 listed under
        // 13800000003. 10002 signs for 0.10 that day and 0.20 the next, after the server clock
        // moves one day. The totals are 0.30 in all, 0.20 today, 0.10 yesterday and 0.01 from
        // apprentices.
        call("haipin.Hongbao.sign", "uid", "10003");
        call("haipin.Hongbao.sign", "uid", "10002");
        server.advance(Duration.ofDays(1));
        call("haipin.Hongbao.sign", "uid", "10002");
        View me = meTab("10002");
        assertEquals("0.30", ((TextView) me.findViewById(R.id.user_money)).getText().toString());
        assertEquals("0.20", ((TextView) me.findViewById(R.id.today_in)).getText().toString());
        assertEquals("0.10", ((TextView) me.findViewById(R.id.yesterday_in)).getText().toString());
        assertEquals("0.01", ((TextView) me.findViewById(R.id.prentice_in)).getText().toString());

        XWIncomeActivity all = open(me, R.id.money_deatial);
        assertEquals("收益明细", title(all));
        assertEquals(Arrays.asList("签到红包 0.20元", "签到红包 0.10元"), rows(page(all, 0), R.id.no_income_View));
        assertEquals(Arrays.asList("13800000003 0.01元"), rows(page(all, 1), R.id.no_income_View));

        XWIncomeActivity today = open(me, R.id.today);
        assertEquals("今日收益", title(today));
        assertEquals(Arrays.asList("签到红包 0.20元"), rows(page(today, 0), R.id.no_income_View));
        // Today has no apprentice share, so page 1 shows its empty view and rows returns null.
        assertEquals(null, rows(page(today, 1), R.id.no_income_View));

        XWIncomeActivity yesterday = open(me, R.id.yestertoday);
        assertEquals("昨日收益", title(yesterday));
        assertEquals(Arrays.asList("签到红包 0.10元"), rows(page(yesterday, 0), R.id.no_income_View));
        assertEquals(Arrays.asList("13800000003 0.01元"), rows(page(yesterday, 1), R.id.no_income_View));
    }

    @Test
    public void earningsPageOnWhenTheLastRowShows() throws Exception {
        // Eleven signs on successive server days give eleven packet rows, one more than a page
        // holds.
        for (int day = 0; day < 11; day++) {
            call("haipin.Hongbao.sign", "uid", "10001");
            server.advance(Duration.ofDays(1));
        }
        AppPreference.setUserId(RuntimeEnvironment.getApplication(), "10001");
        XWIncomeActivity all = Robolectric.buildActivity(XWIncomeActivity.class).setup().get();
        View mine = page(all, 0);
        List<String> first = rows(mine, R.id.no_income_View);
        assertEquals(10, first.size());
        assertEquals("more", footer(mine));
        scrollToEnd(mine);
        // The second page adds the one remaining row after the first ten, which are kept as they
        // were. The oldest packet, 0.10, comes last and the footer switches to the end state.
        waitFor(() -> rows(mine, R.id.no_income_View).size() == 11);
        assertEquals(first, rows(mine, R.id.no_income_View).subList(0, 10));
        assertEquals("签到红包 0.10元", rows(mine, R.id.no_income_View).get(10));
        assertEquals("end", footer(mine));
        // Scrolling past the end again waits briefly and drains the looper, then confirms nothing
        // further was appended.
        scrollToEnd(mine);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, rows(mine, R.id.no_income_View).size());
    }
}
