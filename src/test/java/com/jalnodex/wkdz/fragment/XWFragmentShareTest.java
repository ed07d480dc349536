/*
 * Seeds the backend through its HTTP form API with shares, opened packets and newly registered
 * users, then checks the user ranks under the ranking tab. It covers the share-count and earnings
 * lists, medals on the top three rows, paging, switching between article and user ranks, and the
 * lists after activity recreation. post sends a form to the API URL and returns the "result"
 * object of the JSON reply, and share and open build on post. The expected rows follow directly
 * from the seeding: 10001 has three shares, 10002 has two, and 10003 and the eight new users have
 * one each. Only 10001 and 10003 open packets.
 */
package com.jalnodex.wkdz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.activity.XWMainActivity;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.model.XWBaowenEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class XWFragmentShareTest extends ServerTest {

    @Test
    public void userRanksCountTheSharesAndEarningsRecordedByTheServer() throws Exception {
        List<Double> packets = new ArrayList<Double>();
        for (int i = 0; i < 3; i++) {
            packets.add(share("10001", "101"));
        }
        share("10002", "102");
        share("10002", "103");
        double third = share("10003", "104");
        open("10001", packets.get(0));
        open("10001", packets.get(1));
        open("10003", third);
        // Each new user's mobile is "139000" followed by the uid, for example 13900010004. The
        // user registers with the code that server.lastCode returns for that mobile and then
        // shares article 105.
        for (int uid = 10004; uid <= 10011; uid++) {
            String mobile = "139000" + uid;
            post("service=haipin.User.sendSms&mobile=" + mobile);
            post("service=haipin.User.register&password=123456&mobile=" + mobile + "&vcode=" + server.lastCode(mobile));
            share(String.valueOf(uid), "105");
        }

        AppPreference.setUserId(RuntimeEnvironment.getApplication(), "10002");
        ActivityController<XWMainActivity> controller = Robolectric.buildActivity(XWMainActivity.class).setup();
        XWMainActivity main = controller.get();
        main.setCurrentTab(1);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("排行") != null);
        Fragment rank = main.getSupportFragmentManager().findFragmentByTag("排行");
        View root = rank.getView();
        // tabs() reads one TextView per tab from the strip's first child.
        assertEquals("[日榜, 周榜, 月榜]", tabs(root.findViewById(R.id.baowen_tabs)));
        waitFor(() -> rank.getChildFragmentManager().getFragments() != null);
        for (Fragment page : rank.getChildFragmentManager().getFragments()) {
            assertTrue(page instanceof XWBaowenDataListFragment);
        }

        // rbt_ph_user switches from the article-ranks pager (viewpager) to the user-ranks pager
        // (view_pager).
        root.findViewById(R.id.rbt_ph_user).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_pager).getVisibility());
        ViewGroup userTabs = root.findViewById(R.id.user_tabs);
        assertEquals("[分享排行, 收益排行]", tabs(userTabs));
        ListView shares = userList(rank, 0);
        waitFor(() -> shares.getChildCount() >= shares.getHeaderViewsCount() + 3);
        assertEquals("老王 3分享", row(shares, 0));
        assertEquals("小李 2分享", row(shares, 1));
        assertEquals("138****0003 1分享", row(shares, 2));
        // The first three rows carry the one, two and three medals, checked by the resource each
        // drawable was created from. The fourth row's medal is INVISIBLE rather than GONE.
        int[] medals = {R.drawable.ic_ph_one, R.drawable.ic_ph_two, R.drawable.ic_ph_three};
        for (int i = 0; i < medals.length; i++) {
            ImageView medal = rowView(shares, i).findViewById(R.id.iv_ph);
            assertEquals(View.VISIBLE, medal.getVisibility());
            assertEquals(medals[i], shadowOf(medal.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.INVISIBLE, rowView(shares, 3).findViewById(R.id.iv_ph).getVisibility());
        assertEquals(View.VISIBLE, shares.findViewById(R.id.rl_load_more).getVisibility());
        // Eleven users have shared, and the first page holds ten of them. One more page therefore
        // adds exactly one row, 10011 at index 10, and the footer switches to the end state.
        int count = shares.getCount();
        shares.setSelection(count - 3);
        waitFor(() -> shares.getLastVisiblePosition() >= count - 2);
        PullToRefreshListView pull = userPage(rank, 0).getView().findViewById(R.id.pull_refresh_list);
        pull.onScrollStateChanged(shares, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> shares.getCount() == count + 1);
        assertEquals("139****0011 1分享", row(shares, 10));
        assertEquals(View.VISIBLE, shares.findViewById(R.id.rl_load_end).getVisibility());

        ((ViewGroup) userTabs.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) root.findViewById(R.id.view_pager)).getCurrentItem());
        ListView earnings = userList(rank, 1);
        // Only two users opened packets, so the earnings list waits for exactly two rows.
        waitFor(() -> earnings.getCount() == earnings.getHeaderViewsCount() + 2 + earnings.getFooterViewsCount());
        assertEquals("老王 ¥0.80", row(earnings, 0));
        assertEquals("138****0003 ¥0.50", row(earnings, 1));

        root.findViewById(R.id.rbt_ph_bw).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.view_pager).getVisibility());

        // recreate() builds a new activity. Article 105 now leads the article ranks with eight
        // shares against three for 101.
        Fragment restored = controller.recreate().get().getSupportFragmentManager().findFragmentByTag("排行");
        ListView days = restored.getChildFragmentManager().getFragments().get(0).getView()
                .<PullToRefreshListView>findViewById(R.id.mListView).getRefreshableView();
        waitFor(() -> days.getAdapter() != null && days.getCount() > days.getHeaderViewsCount() + days.getFooterViewsCount());
        assertEquals("105", ((XWBaowenEntity.Result.BaowenEntity) days.getItemAtPosition(days.getHeaderViewsCount())).getAid());
        restored.getView().findViewById(R.id.rbt_ph_user).performClick();
        ListView again = userList(restored, 0);
        waitFor(() -> again.getAdapter() != null && again.getCount() > again.getHeaderViewsCount() + again.getFooterViewsCount());
        View first = again.getAdapter().getView(again.getHeaderViewsCount(), null, again);
        assertEquals("老王", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
    }

    private static String tabs(ViewGroup strip) {
        ViewGroup container = (ViewGroup) strip.getChildAt(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < container.getChildCount(); i++) {
            titles.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return titles.toString();
    }

    private static ListView userList(Fragment rank, int type) throws Exception {
        waitFor(() -> userPage(rank, type) != null && userPage(rank, type).getView() != null);
        return userPage(rank, type).getView().<PullToRefreshListView>findViewById(R.id.pull_refresh_list).getRefreshableView();
    }

    private static Fragment userPage(Fragment rank, int index) {
        // Only XWFragmentShare pages are counted, in fragment-manager order: index 0 is shares and
        // 1 is earnings. The method returns null until the page is added.
        int n = 0;
        for (Fragment page : rank.getChildFragmentManager().getFragments()) {
            if (page instanceof XWFragmentShare && n++ == index) {
                return page;
            }
        }
        return null;
    }

    private static View rowView(ListView list, int index) {
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    private static String row(ListView list, int index) {
        View row = rowView(list, index);
        // The row text is tv_title and tv_share joined by one space, for example "老王 3分享".
        return ((TextView) row.findViewById(R.id.tv_title)).getText() + " " + ((TextView) row.findViewById(R.id.tv_share)).getText();
    }

    /** Records a share of the article for the user on the server; the id of the packet it earns. */
    private static double share(String uid, String aid) throws Exception {
        Map<?, ?> result = post("service=haipin.share.index&destination=wx&uid=" + uid + "&aid=" + aid);
        // Gson parses JSON numbers inside a Map as Double, hence this cast.
        return (Double) result.get("id");
    }

    private static void open(String uid, double id) throws Exception {
        // The id is cast back to int for the form, and status is compared with 1.0 because Gson
        // parses it as a Double.
        Map<?, ?> result = post("service=haipin.Hongbao.open&type=8&uid=" + uid + "&id=" + (int) id);
        assertEquals(1.0, result.get("status"));
    }

    private static Map<?, ?> post(String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://api.newsapp.example/").openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST, and the form string is written as
        // the raw body.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter makes Scanner return the whole reply as one token.
        String json = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return (Map<?, ?>) new Gson().fromJson(json, Map.class).get("result");
    }
}
