/*
 * Checks the article ranks page, the first child of the ranking tab. It covers sharing a row
 * through the share board and opening the packet dialog that follows, opening details, paging to
 * the end, back-to-top, and rows fed directly through loadBaowenRankResult. It also covers
 * rebuilding the page by detach and attach. rankTab builds a fresh XWMainActivity on tab index 1
 * and returns the fragment tagged "排行", and dayRanks waits until that page's list holds ranked
 * rows. Thumbnail recycling and the timer check reuse the static helpers of XWArticleFragmentTest.
 */
package com.jalnodex.wkdz.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.activity.XWArtickeDetailsActivity;
import com.jalnodex.wkdz.activity.XWMainActivity;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.model.XWBaowenEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class XWBaowenDataListFragmentTest extends ServerTest {

    @Test
    public void rankingRowShareEarnsAPacketAndRaisesTheArticle() throws Exception {
        AppPreference.setUserId(RuntimeEnvironment.getApplication(), "10002");
        Fragment rank = rankTab();
        ListView list = dayRanks(rank).getRefreshableView();
        assertEquals("新款手机续航实测：一天一充够不够", title(list, 0));
        // row() indexes rows after the headers and subtracts the first visible position, so it
        // works only for rows that are laid out on screen.
        row(list, 2).findViewById(R.id.share_to).performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        board.findViewById(R.id.ll_menu_share_wxcircle).performClick();
        // Sharing replaces the board with another dialog and shows a success toast. Clicking
        // open_prentice in that dialog then leads to a third dialog that shows the amount 0.5.
        waitFor(() -> ShadowDialog.getLatestDialog() != board);
        assertEquals("分享成功啦!", ShadowToast.getTextOfLatestToast());
        Dialog packet = ShadowDialog.getLatestDialog();
        packet.findViewById(R.id.open_prentice).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != packet);
        assertEquals("0.5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_money_count)).getText().toString());

        // A newly built tab lists a different article first after the share, which this test name
        // describes as raising the shared article.
        assertEquals("年轻人理财的三个误区", title(dayRanks(rankTab()).getRefreshableView(), 0));
    }

    @Test
    public void articleRanksPageOpenDetailsAndGoBackToTop() throws Exception {
        AppPreference.setUserId(RuntimeEnvironment.getApplication(), "10001");
        Fragment rank = rankTab();
        PullToRefreshListView pull = dayRanks(rank);
        ListView list = pull.getRefreshableView();

        // The item one past the headers is the second ranked article. Its aid and typeid give the
        // expected url.
        XWBaowenEntity.Result.BaowenEntity item = (XWBaowenEntity.Result.BaowenEntity) list.getItemAtPosition(list.getHeaderViewsCount() + 1);
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 1);
        Intent details = shadowOf(rank.getActivity()).getNextStartedActivity();
        assertEquals(XWArtickeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(item.getAid(), details.getStringExtra("aid"));
        assertEquals("http://a.newsapp.example/aid/" + item.getAid() + "/typeid/" + item.getTypeid() + ".html", details.getStringExtra("url"));

        // Two more pages are loaded, so three pages in all. Each loop checks that load-more is
        // shown, moves near the end, waits for layout to reach it, and feeds the idle state to the
        // PullToRefreshListView's listener.
        for (int pages = 1; pages < 3; pages++) {
            assertEquals(View.VISIBLE, list.findViewById(R.id.rl_load_more).getVisibility());
            // The count is taken before loading, so the second wait compares against the size
            // before the new page arrived.
            int count = list.getCount();
            list.setSelection(count - 3);
            waitFor(() -> list.getLastVisiblePosition() >= count - 2);
            pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> list.getCount() > count);
        }
        // After three pages, 25 ranked rows remain once headers and footers are subtracted, and
        // the footer shows the end state.
        assertEquals(25, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_load_end).getVisibility());

        View top = rank.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.top_btn);
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(12);
        waitFor(() -> top.getVisibility() == View.VISIBLE);
        top.performClick();
        // The button is hidden at once on click, while the scroll back to the top is only waited
        // for.
        assertEquals(View.GONE, top.getVisibility());
        waitFor(() -> list.getFirstVisiblePosition() <= list.getHeaderViewsCount());

        XWBaowenDataListFragment page = (XWBaowenDataListFragment) rank.getChildFragmentManager().getFragments().get(0);
        // A status-1 answer with article 126 and no detail_url is appended at index 25. Clicking
        // it shows a toast and starts no activity.
        page.loadBaowenRankResult(new Gson().fromJson(
                "{\"code\":200,\"result\":{\"status\":1,\"list\":[{\"aid\":\"126\",\"title\":\"无详情\",\"img\":[]}]}}",
                XWBaowenEntity.class));
        int last = list.getHeaderViewsCount() + 25;
        list.performItemClick(null, last, last);
        assertEquals("该文章没有详细", ShadowToast.getTextOfLatestToast());

        String pic = "\"http://img.newsapp.example/pic/129_";
        // 127 has a detail_url and an empty img array, 128 has a detail_url and no img field, and
        // 129 has two images. They become indexes 26, 27 and 28, so last + 1 and last + 2 open 127
        // and 128.
        page.loadBaowenRankResult(new Gson().fromJson("{\"code\":200,\"result\":{\"status\":1,\"list\":[{\"aid\":\"127\",\"img\":[],"
                + "\"detail_url\":\"http://a.newsapp.example/aid/127.html\"},{\"aid\":\"128\",\"detail_url\":\"http://a.newsapp.example/aid/128.html\"},"
                + "{\"aid\":\"129\",\"img\":[" + pic + "1.jpg\"," + pic + "2.jpg\"]}]}}", XWBaowenEntity.class));
        for (int aid = 127; aid <= 128; aid++) {
            list.performItemClick(null, last + aid - 126, 0);
            assertEquals("" + aid, shadowOf(rank.getActivity()).getNextStartedActivity().getStringExtra("aid"));
        }
        // The loop searches the ranked rows for the first article with exactly three images, which
        // recycledThumbnails uses as its starting row. 28 is 129 with two images and 26 is 127
        // with none.
        int three = 0;
        while (((XWBaowenEntity.Result.BaowenEntity) list.getItemAtPosition(list.getHeaderViewsCount() + three)).getImg().length != 3) {
            three++;
        }
        XWArticleFragmentTest.recycledThumbnails(list, three, 28, 26);

        FragmentManager pages = rank.getChildFragmentManager();
        // Detaching and attaching rebuilds the page's view. The new list shows 10 rows, so the
        // appended rows are not carried over.
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        ListView again = ((PullToRefreshListView) page.getView().findViewById(R.id.mListView)).getRefreshableView();
        waitFor(() -> again.getAdapter() != null);
        assertEquals(10, again.getAdapter().getCount() - again.getHeaderViewsCount() - again.getFooterViewsCount());
        XWArticleFragmentTest.timerEndsWithThePage(pages, page, again);
    }

    private static String title(ListView list, int index) {
        return ((TextView) row(list, index).findViewById(R.id.article_title)).getText().toString();
    }

    private static View row(ListView list, int index) {
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    private static Fragment rankTab() {
        // The "index" extra opens the main activity on the ranking tab, whose fragment tag is
        // "排行".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XWMainActivity.class).putExtra("index", 1);
        XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class, intent).setup().get();
        return main.getSupportFragmentManager().findFragmentByTag("排行");
    }

    private static PullToRefreshListView dayRanks(Fragment rank) throws Exception {
        // The child fragment list can be null before the pager adds its pages, so this waits for
        // it first.
        waitFor(() -> rank.getChildFragmentManager().getFragments() != null);
        PullToRefreshListView pull = rank.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.mListView);
        ListView list = pull.getRefreshableView();
        // The wait ends only when the list holds more than its headers and footers.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return pull;
    }
}
