/*
 * Covers sharing a row of the home article list. Sharing shows a success toast and, for the first
 * three shares of a server day, a packet whose opened dialog shows the reward. homeList loads the
 * user's channels, opens the main screen and waits until the first page's list has rows.
 * shareAndOpen repeats one share and reports the packet amount, or null when the share earned
 * none.
 */
package com.jalnodex.wkdz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.activity.XWMainActivity;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.model.ChannelManage;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class XWArticleFragmentShareTest extends ServerTest {

    @Test
    public void homeRowShareEarnsAPacketThatOpensToItsAmount() throws Exception {
        ListView list = homeList("10001");
        // The index of the first data row among the visible children is the header count minus the
        // first visible position. For example, with one header at position 0 it is child 1.
        list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.share_to).performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        board.findViewById(R.id.ll_menu_share_weixin).performClick();
        assertEquals("http://a.newsapp.example/aid/101/typeid/11.html?from=wx", ShareAction.getLastShare().getTargetUrl());
        // The packet appears only after the share finishes, so the test waits until a dialog other
        // than the board is the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != board);
        assertEquals("分享成功啦!", ShadowToast.getTextOfLatestToast());
        Dialog packet = ShadowDialog.getLatestDialog();
        assertEquals("每天前三次分享奖励红包", text(packet, R.id.user_registe_success_tips));
        packet.findViewById(R.id.open_prentice).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != packet);
        assertFalse(packet.isShowing());
        Dialog opened = ShadowDialog.getLatestDialog();
        assertTrue(opened.isShowing());
        assertEquals("0.5", text(opened, R.id.tv_money_count));
        assertEquals("每天前三次分享奖励", text(opened, R.id.tv_tips1));
    }

    @Test
    public void onlyTheFirstThreeSharesOfADayEarnAPacket() throws Exception {
        ListView list = homeList("10003");
        // The amounts fall with each share (0.5, 0.3, 0.2), and the fourth share of the day earns
        // nothing.
        String[] amounts = {"0.5", "0.3", "0.2", null};
        for (String amount : amounts) {
            assertEquals(amount, shareAndOpen(list));
        }
        // A new server day resets the count, so the next share again earns 0.5.
        server.advance(Duration.ofDays(1));
        assertEquals("0.5", shareAndOpen(list));
    }

    /** Shares the first row to WeChat and opens the packet it earns; null when it earns none. */
    private static String shareAndOpen(ListView list) throws Exception {
        // The toast count is taken first so the wait can detect the new success toast even when
        // its text is the same as the last one.
        int toasts = ShadowToast.shownToastCount();
        Dialog before = ShadowDialog.getLatestDialog();
        list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.share_to).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_share_weixin).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("分享成功啦!", ShadowToast.getTextOfLatestToast());
        Dialog packet = ShadowDialog.getLatestDialog();
        // If no packet was shown, the latest dialog is still the share board, which is no longer
        // showing, and that is read as no reward.
        if (!packet.isShowing()) {
            return null;
        }
        packet.findViewById(R.id.open_prentice).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != packet);
        return text(ShadowDialog.getLatestDialog(), R.id.tv_money_count);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private ListView homeList(String uid) throws Exception {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        AppPreference.setUserId(app, uid);
        // The home pages come from the channel table, so the test waits until the user's channels
        // are stored before building the activity.
        app.initUserChannelData();
        waitFor(() -> !ChannelManage.getManage(app.getSQLHelper()).getUserChannel().isEmpty());
        XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("首页");
        // The child fragment list can be null until the home pager has added its pages, so the
        // first page is read only after that.
        waitFor(() -> home.getChildFragmentManager().getFragments() != null);
        Fragment page = home.getChildFragmentManager().getFragments().get(0);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                page.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // More than three children means the article rows have loaded, not just the headers.
        waitFor(() -> list.getChildCount() > 3);
        return list;
    }
}
