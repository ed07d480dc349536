/*
 * Checks CustomShareBoard for five platforms. Each button click dismisses the board and starts a
 * ShareAction for its platform with the title, text, image URL, and a link tagged with that
 * button's "from" mark, and the same mark is reported to the ShareCompleteListener. Then a link
 * with a query gets the mark after "&", a board shown again can share a second time, a null image
 * gives a bitmap and an untagged link, and cancel starts no share. board() builds and shows a
 * fresh board each time and attaches a listener that appends to one shared list.
 */
package com.jalnodex.wkdz.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CustomShareBoardTest extends ServerTest {

    @Test
    public void eachPlatformSharesTheArticleAndReportsItsDestination() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] buttons = {R.id.ll_menu_share_weixin, R.id.ll_menu_share_wxcircle, R.id.ll_menu_share_sina,
                R.id.ll_menu_share_qq, R.id.ll_menu_share_qzone};
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        // The three arrays match by index: button i shares to platform i and reports mark i.
        String[] marks = {"wx", "pyq", "weibo", "qq", "qzone"};
        final List<String> reported = new ArrayList<String>();
        for (int i = 0; i < buttons.length; i++) {
            CustomShareBoard board = board(activity, "http://img.example/1.jpg", reported);
            board.findViewById(buttons[i]).performClick();
            assertFalse(board.isShowing());
            ShareAction share = ShareAction.getLastShare();
            assertEquals(platforms[i], share.getPlatform());
            assertEquals("标题", share.getTitle());
            assertEquals("标题", share.getText());
            assertEquals("http://a.example/aid/1.html?from=" + marks[i], share.getTargetUrl());
            assertEquals("http://img.example/1.jpg", share.getMedia().getUrl());
            // A final copy of the expected size is needed for the lambda. Reports arrive in order,
            // so the i-th report must be the i-th mark.
            final int count = i + 1;
            waitFor(() -> reported.size() == count);
            assertEquals(marks[i], reported.get(i));
        }

        CustomShareBoard twice = board(activity, "http://img.example/1.jpg", reported);
        twice.setLink("http://a.example/aid/1.html?uid=7");
        twice.findViewById(R.id.ll_menu_share_qq).performClick();
        // The stored link already has "?uid=7", so the mark is appended after "&".
        assertEquals("http://a.example/aid/1.html?uid=7&from=qq", ShareAction.getLastShare().getTargetUrl());
        // The first share dismissed the board, so it is shown again. The second share gets only
        // the pyq mark, which shows that the qq mark was not kept in the stored link.
        twice.show();
        twice.findViewById(R.id.ll_menu_share_wxcircle).performClick();
        assertEquals("http://a.example/aid/1.html?uid=7&from=pyq", ShareAction.getLastShare().getTargetUrl());

        CustomShareBoard plain = board(activity, null, reported);
        plain.findViewById(R.id.ll_menu_share_qq).performClick();
        ShareAction share = ShareAction.getLastShare();
        // With no image URL, the media has a bitmap and no URL, and the target link has no "from"
        // mark.
        assertNull(share.getMedia().getUrl());
        assertNotNull(share.getMedia().getBitmap());
        assertEquals("http://a.example/aid/1.html", share.getTargetUrl());

        CustomShareBoard cancelled = board(activity, null, reported);
        cancelled.findViewById(R.id.cancle_share).performClick();
        assertFalse(cancelled.isShowing());
        // The identity check shows that cancelling started no new ShareAction.
        assertTrue(share == ShareAction.getLastShare());
    }

    private static CustomShareBoard board(Activity activity, String image, final List<String> reported) {
        CustomShareBoard board = new CustomShareBoard(activity);
        board.setShareCompleteListener(new CustomShareBoard.ShareCompleteListener() {
            @Override
            public void updateShareAction(String channel) {
                reported.add(channel);
            }
        });
        board.setImageUrl(image);
        board.setTitle("标题");
        board.setContent("标题");
        board.setLink("http://a.example/aid/1.html");
        board.show();
        assertTrue(board.isShowing());
        return board;
    }
}
