/*
 * Tests of paged server lists and their caches. They cover the comments of article 1 in pages of
 * 10 with a "more" row and a cached first page, and a comment posted while that first page is
 * still loading. They also cover an article list shown from its cache when the server cannot be
 * reached, and DtUserListView's two answer-user lists. An outage is made by pointing
 * "mdspaipan.server" at port 1 on the local host, so whatever a screen then shows comes from its
 * cache.
 */
package com.example.mls.mdspaipan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.example.mls.mdspaipan.user.ArticListView;
import com.example.mls.mdspaipan.user.ArticPlList;
import com.example.mls.mdspaipan.user.DtUserListView;
import com.example.mls.mdspaipan.user.ULogin;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListTest extends AppTestBase {

    private static ArticPlList comments() {
        return open(ArticPlList.class, new Intent().putExtra("a_id", 1)).get();
    }

    private static ListView list(ArticPlList screen) {
        return (ListView) screen.findViewById(R.id.artic_pl_slist_lv);
    }

    private static void comment(ArticPlList screen, String text) throws Exception {
        // Counting toasts before the click makes the wait end on this comment's own reply, not on
        // an earlier toast with the same text.
        int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.artic_pl_input_et, text);
        screen.findViewById(R.id.artic_pl_input_click_tv).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    /** Pages of 10 with a "more" row; the first page is cached and shows without the server. */
    @Test
    public void commentListPagesAndCaches() throws Exception {
        ArticPlList screen = comments();
        type(screen, R.id.artic_pl_input_et, "未登录");
        screen.findViewById(R.id.artic_pl_input_click_tv).performClick();
        // Without a session, sending a comment starts ULogin.
        assertEquals(ULogin.class.getName(), next(screen).getComponent().getClassName());

        login("13800000001", "123456");
        post(1, "标题", "0123456789");

        for (int i = 1; i <= 11; i++) {
            // These 11 comments and the long one below make 12, more than one page of 10.
            comment(screen, "评论&" + i);
        }
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 250; i++) {
            longText.append('字');
        }
        // A 250-character comment is accepted; the list shows it cut to 199 characters.
        comment(screen, longText.toString());
        int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.artic_pl_input_et, "   ");
        screen.findViewById(R.id.artic_pl_input_click_tv).performClick();
        // A blank comment sends no request, so no toast appears.
        assertEquals("blank sends nothing", toasts, ShadowToast.shownToastCount());

        ArticPlList paged = comments();
        ListView list = list(paged);
        // 11 rows are 10 comments and the "more" row. Newest comes first, so row 0 is the long
        // comment and row 2 is 评论&10.
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals(199, rowText(list, 0, R.id.pl_list_item_content_tv).length());
        assertEquals("评论&10", rowText(list, 2, R.id.pl_list_item_content_tv));
        shadowOf(list).performItemClick(10);
        // Clicking the "more" row at position 10 loads the rest: 12 comments, with the oldest,
        // 评论&1, last.
        waitForRows(list, 12);
        assertEquals("评论&1", rowText(list, 11, R.id.pl_list_item_content_tv));

        System.setProperty("mdspaipan.server", "http://127.0.0.1:1");
        // The first page shows at once from the cache, with no wait, even though the server cannot
        // be reached.
        ListView cached = list(comments());
        assertEquals(11, cached.getAdapter().getCount());
        assertEquals("评论&10", rowText(cached, 2, R.id.pl_list_item_content_tv));
    }

    /** A comment sent while the first page loads is one post, and the page still loads after it. */
    @Test
    public void commentSentWhileThePageLoads() throws Exception {
        login("13800000001", "123456");
        post(1, "标题", "0123456789");
        String address = System.getProperty("mdspaipan.server");
        // The socket accepts the page request but sends nothing until the test writes a reply
        // after the comment.
        try (ServerSocket slow = new ServerSocket(0)) {
            // The page request goes to a socket that answers only after the comment is posted.
            System.setProperty("mdspaipan.server", "http://127.0.0.1:" + slow.getLocalPort());
            ArticPlList screen = comments();
            // Restoring the address right after the screen opens sends the comment to the real
            // server while the page request still hangs.
            System.setProperty("mdspaipan.server", address);
            int toasts = ShadowToast.shownToastCount();
            comment(screen, "评论");
            try (Socket load = slow.accept()) {
                // A page with r_code 0 and an empty r_page, sent as HTTP/1.0 with a
                // Content-Length, so the reply ends when the socket closes.
                byte[] page = "{\"r_code\":0,\"r_page\":[]}".getBytes("UTF-8");
                OutputStream out = load.getOutputStream();
                out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + page.length + "\r\n\r\n")
                        .getBytes("UTF-8"));
                out.write(page);
                waitForRows(list(screen), 0);
            }
            // Exactly one new toast, the comment's success; the late page added none.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
    }

    /** The first page of a type shows from its cache, and a failed "more" leaves the row as it was. */
    @Test
    public void articleListShowsItsCachedFirstPage() throws Exception {
        login("13800000003", "654321");
        for (int i = 0; i <= 10; i++) {
            // 11 posts fill a first page of 10 with a "more" row after it.
            post(3, "名例" + i, "0123456789");
        }
        ArticListView screen = open(ArticListView.class, new Intent().putExtra("a_type", 3)).get();
        ListView online = (ListView) screen.findViewById(R.id.share_sample_list_view_lv);
        // A non-null item 9 means the first page has arrived and can serve as the cache.
        waitFor(() -> online.getAdapter().getItem(9) != null);

        System.setProperty("mdspaipan.server", "http://127.0.0.1:1");
        screen = open(ArticListView.class, new Intent().putExtra("a_type", 3)).get();
        ListView offline = (ListView) screen.findViewById(R.id.share_sample_list_view_lv);
        assertEquals(11, offline.getAdapter().getCount());
        assertEquals("名例10", rowText(offline, 0, R.id.artic_list_item_title_tv));
        shadowOf(offline).performItemClick(10);
        // The "more" row shows its loading text while the request is pending, then returns to its
        // former text with the count still 11.
        assertEquals("加载...", rowText(offline, 10, R.id.list_more_note_tv));
        waitFor(() -> rowText(offline, 10, R.id.list_more_note_tv).equals("更多"));
        assertEquals(11, offline.getAdapter().getCount());
    }

    @Test
    public void answerListsByScoreAndByQuestion() throws Exception {
        login("13800000001", "123456");
        // flag 1 with p_s lists users by score; flag 2 with p_n lists them by question.
        Intent byScore = new Intent().putExtra("flag", 1).putExtra("p_id", 7).putExtra("p_s", 3);
        DtUserListView screen = open(DtUserListView.class, byScore).get();
        ListView list = (ListView) screen.findViewById(R.id.share_sample_list_view_lv);
        waitForRows(list, 2);
        assertEquals("答对3个题目", text(screen, R.id.share_sample_list_view_title_iv));
        assertEquals("张三 (101),男", rowText(list, 0, R.id.month_list_item_ym_tv));
        assertEquals("李四 (102),女", rowText(list, 1, R.id.month_list_item_ym_tv));
        shadowOf(list).performItemClick(1);
        // The clicked row's user id goes out as the string extra "u_id", "2" for the second row.
        assertEquals("2", next(screen).getStringExtra("u_id"));

        Intent byQuestion = new Intent().putExtra("flag", 2).putExtra("p_id", 7).putExtra("p_n", 1);
        DtUserListView second = open(DtUserListView.class, byQuestion).get();
        ListView secondList = (ListView) second.findViewById(R.id.share_sample_list_view_lv);
        waitForRows(secondList, 2);
        assertEquals("答对第1题目", text(second, R.id.share_sample_list_view_title_iv));
        assertEquals("王五 (103),男", rowText(secondList, 1, R.id.month_list_item_ym_tv));

        open(DtUserListView.class, new Intent().putExtra("flag", 1).putExtra("p_id", 7));
        // Without p_s, or without a flag, the screen shows the data-error toast. The reset between
        // the two checks keeps the second check from seeing the first toast.
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        open(DtUserListView.class, new Intent().putExtra("p_id", 7));
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
    }
}
