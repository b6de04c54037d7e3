/*
 * End-to-end tests of the article screens against the local server. They cover posting and listing
 * by type, ArticInput's input checks, liking and commenting from the article page and how those
 * counts reach the list row, the likers list and a user's page, and editing a title. Each test
 * logs in and posts through the real screens on a server started fresh for it, so the tests
 * address the posted article as a_id 1. A screen opened from another one takes the intent that the
 * first screen started, read through next.
 */
package com.example.mls.mdspaipan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.example.mls.mdspaipan.Util.SessionUtil;
import com.example.mls.mdspaipan.user.ArticInput;
import com.example.mls.mdspaipan.user.ArticListView;
import com.example.mls.mdspaipan.user.ArticPlList;
import com.example.mls.mdspaipan.user.ArticShowNoEdit;
import com.example.mls.mdspaipan.user.EditArtic;
import com.example.mls.mdspaipan.user.UserView;
import com.example.mls.mdspaipan.user.ZanUserList;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ArticleTest extends AppTestBase {

    private static ListView list(ArticListView screen) {
        return (ListView) screen.findViewById(R.id.share_sample_list_view_lv);
    }

    /**
     * Waits for exactly this many real rows, so passing 0 also checks that the type holds no
     * articles.
     */
    private static ActivityController<ArticListView> openList(int type, int rows) throws Exception {
        ActivityController<ArticListView> controller = open(ArticListView.class, new Intent().putExtra("a_type", type));
        ListView list = list(controller.get());
        waitForRows(list, rows);
        return controller;
    }

    @Test
    public void postedArticleShowsInItsTypeList() throws Exception {
        login("13800000001", "123456");
        // The & in the title shows whether the text comes back whole rather than splitting the
        // request's parameters.
        post(2, "方法&一", "0123456789 正文");

        ArticListView skills = openList(2, 1).get();
        assertEquals("方法技巧", text(skills, R.id.share_sample_list_view_title_iv));
        assertEquals("方法&一", rowText(list(skills), 0, R.id.artic_list_item_title_tv));
        assertEquals("张三 ,男", rowText(list(skills), 0, R.id.artic_list_item_uname_tv));
        // Type 1 must show no rows, so the article appears only under its own type.
        openList(1, 0);
    }

    @Test
    public void articleInputChecksCategoryTitleAndContent() throws Exception {
        ArticInput screen = open(ArticInput.class, null).get();
        submit(screen, 0, "标题", "0123456789");
        assertEquals("请选择文章类别", ShadowToast.getTextOfLatestToast());
        submit(screen, 1, "  ", "0123456789");
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // The content trims to 9 characters and is refused, while "0123456789" in the next submit
        // has exactly 10 and passes the check.
        submit(screen, 1, "标题", " 012345678 ");
        assertEquals("文章内容不能少于10个字符", ShadowToast.getTextOfLatestToast());

        // Without a session the post is answered 5, and the login screen opens.
        submit(screen, 1, "标题", "0123456789");
        // With no session the screen finishes and starts ULogin instead of keeping the form.
        waitFinished(screen);
        assertEquals("com.example.mls.mdspaipan.user.ULogin", next(screen).getComponent().getClassName());
    }

    /** The article page shows the text; its like and comment reach the list row on return. */
    @Test
    public void likeAndCommentShowInTheListRow() throws Exception {
        login("13800000001", "123456");
        post(1, "基础一", "0123456789 1+1=2 100% 基础正文");
        ActivityController<ArticListView> controller = openList(1, 1);
        ArticListView articles = controller.get();
        shadowOf(list(articles)).performItemClick(0);

        // The article page opens with the intent that the list's item click started.
        ActivityController<ArticShowNoEdit> page = open(ArticShowNoEdit.class, next(articles));
        ArticShowNoEdit show = page.get();
        waitFor(() -> text(show, R.id.artic_show_content_tv).equals("0123456789 1+1=2 100% 基础正文"));
        assertEquals("基础一", text(show, R.id.artic_show_title_tv));
        show.findViewById(R.id.artic_show_like_tv).performClick();
        waitFor(() -> text(show, R.id.artic_show_zan_tv).equals("赞 1"));

        show.findViewById(R.id.artic_show_pl_tv).performClick();
        ArticPlList comments = open(ArticPlList.class, next(show)).get();
        type(comments, R.id.artic_pl_input_et, "好文");
        comments.findViewById(R.id.artic_pl_input_click_tv).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView commentList = (ListView) comments.findViewById(R.id.artic_pl_slist_lv);
        assertEquals("好文", rowText(commentList, 0, R.id.pl_list_item_content_tv));

        // The counts change on screen only when each screen resumes: first the page's comment
        // text, then the list row's like and comment counts.
        page.pause().resume();
        assertEquals("评论 1", text(show, R.id.artic_show_pl_tv));
        controller.pause().resume();
        assertEquals("1", rowText(list(articles), 0, R.id.artic_list_item_zan_tv));
        assertEquals("1", rowText(list(articles), 0, R.id.artic_list_item_pl_tv));
        // The pending deltas in SessionUtil are back to zero once the list row has shown them.
        assertEquals(0, SessionUtil.likeDelta + SessionUtil.listCommentDelta);
    }

    @Test
    public void likersAndUserPageShowWhatTheServerHolds() throws Exception {
        login("13800000002", "123456");
        post(3, "名例一", "0123456789 名例");
        // Opens the page directly by a_id 1, the article just posted by this account.
        ArticShowNoEdit show = open(ArticShowNoEdit.class, new Intent().putExtra("a_id", 1)).get();
        show.findViewById(R.id.artic_show_like_tv).performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        show.findViewById(R.id.artic_show_like_tv).performClick();
        // A second like by the same account is refused by the server and shows the failure toast.
        waitFor(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()));

        show.findViewById(R.id.artic_show_zan_tv).performClick();
        ZanUserList likers = open(ZanUserList.class, next(show)).get();
        ListView list = (ListView) likers.findViewById(R.id.share_sample_list_view_lv);
        waitForRows(list, 1);
        assertEquals("点赞用户", text(likers, R.id.share_sample_list_view_title_iv));
        // startsWith leaves room for more text after the name, id and sex in the row.
        assertTrue(rowText(list, 0, R.id.zan_user_item_name_tv).startsWith("李四 (102) ,女"));
        shadowOf(list).performItemClick(0);

        UserView user = open(UserView.class, next(likers)).get();
        waitFor(() -> text(user, R.id.user_view_pnumber_tv).length() > 0);
        assertEquals("13800000002", text(user, R.id.user_view_pnumber_tv));
        assertEquals("李四", text(user, R.id.user_view_uname_tv));
        assertEquals("女", text(user, R.id.user_view_usex_tv));
        assertEquals("25", text(user, R.id.user_view_uage_tv));
        assertEquals("nil is shown empty", "", text(user, R.id.user_view_ucity_tv));
    }

    @Test
    public void editedTitleShowsInTheList() throws Exception {
        login("13800000001", "123456");
        post(1, "旧标题", "0123456789 内容");
        ActivityController<ArticListView> controller = openList(1, 1);

        // The extras carry the article's id, its position in the list, its type and its current
        // texts. a_style 1 shows as the type-1 name in the read-only category field.
        Intent intent = new Intent().putExtra("a_id", 1).putExtra("a_index", 0).putExtra("a_style", 1)
                .putExtra("art_title", "旧标题").putExtra("art_content", "0123456789 内容");
        EditArtic edit = open(EditArtic.class, intent).get();
        assertEquals("基础理论", text(edit, R.id.artic_input_style_tv));
        // A single space counts as no title, the same rule as in ArticInput.
        type(edit, R.id.artic_input_title_et, " ");
        edit.findViewById(R.id.activity_artic_input_title_ok_iv).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.artic_input_title_et, "新&标题");
        edit.findViewById(R.id.activity_artic_input_title_ok_iv).performClick();
        waitFinished(edit);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());

        // Resuming shows the new title in row 0 and clears SessionUtil.articleEdited.
        controller.pause().resume();
        assertEquals("新&标题", rowText(list(controller.get()), 0, R.id.artic_list_item_title_tv));
        assertFalse(SessionUtil.articleEdited);
        openList(1, 1);
        // Lists opened afresh, on a second opening as well, show the edited title in row 0.
        assertEquals("新&标题", rowText(list(openList(1, 1).get()), 0, R.id.artic_list_item_title_tv));
    }
}
