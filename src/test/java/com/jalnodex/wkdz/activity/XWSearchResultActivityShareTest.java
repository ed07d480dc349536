/*
 * Shares a search result and follows the red packet that the share earns. The share board opens
 * from a row's share button. A successful share replaces the board with a packet dialog and shows
 * a success toast. Two quick taps on the packet's open button must end with a failure toast, the
 * packet closed, and one opened dialog showing the amount.
 */
package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.common.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class XWSearchResultActivityShareTest extends ServerTest {

    @Test
    public void searchRowShareEarnsAPacketThatOpensOnlyOnce() throws Exception {
        AppPreference.setUserId(RuntimeEnvironment.getApplication(), "10002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XWSearchResultActivity.class)
                .putExtra("keyWord", "手机");
        XWSearchResultActivity<?> search = Robolectric.buildActivity(XWSearchResultActivity.class, intent).setup().get();
        // The pull-to-refresh widget wraps the real ListView, which holds the header and the
        // result rows.
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.mListView)).getRefreshableView();
        // Polls until result rows have been laid out as children of the list.
        waitFor(() -> list.getChildCount() > 2);
        // A child index is the adapter position minus the first visible position. With one header
        // and the list at the top, that is child 1, the first result row.
        list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.share_to).performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        board.findViewById(R.id.ll_menu_share_qzone).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != board);
        assertEquals("分享成功啦!", ShadowToast.getTextOfLatestToast());
        Dialog packet = ShadowDialog.getLatestDialog();

        // Counting toasts before the taps lets the wait see a new toast even when its text matches
        // an earlier one.
        int toasts = ShadowToast.shownToastCount();
        packet.findViewById(R.id.open_prentice).performClick();
        packet.findViewById(R.id.open_prentice).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != packet && ShadowToast.shownToastCount() > toasts);
        assertEquals("开红包失败,请重新尝试", ShadowToast.getTextOfLatestToast());
        assertFalse(packet.isShowing());
        Dialog opened = ShadowDialog.getLatestDialog();
        assertTrue(opened.isShowing());
        assertEquals("0.5", ((TextView) opened.findViewById(R.id.tv_money_count)).getText().toString());
    }
}
