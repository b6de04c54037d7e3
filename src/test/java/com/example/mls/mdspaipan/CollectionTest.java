/*
 * Tests of the local case collection: paging, querying by name and by save date, deleting, opening
 * a case as a chart, how stored note, date and leap fields are shown, and moving the collection
 * out to the server and back. addCase writes rows straight into the SQLite file at
 * KeyBuilder().getExportPath(), so each test sets its data without using the input screens. Save
 * times are MARCH_1 plus a whole number of days, which fixes both the list's order and which cases
 * a date range matches. The move tests use the local server and the login screen the same way the
 * other tests do.
 */
package com.example.mls.mdspaipan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.example.mls.mdspaipan.Util.CollectionDao;
import com.example.mls.mdspaipan.Util.KeyBuilder;
import com.example.mls.mdspaipan.Util.LoginHelper;
import com.example.mls.mdspaipan.pp.BzShowForm;
import com.example.mls.mdspaipan.user.AppState;
import com.example.mls.mdspaipan.user.CollectionMove;
import com.example.mls.mdspaipan.user.ULogin;
import com.example.mls.mdspaipan.user.UserCollectionListForm;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CollectionTest extends AppTestBase {

    /** Noon GMT of 2024-03-01. */
    private static final long MARCH_1 = 1709294400000L;
    /**
     * One day in milliseconds. Day i of addCase is saved i days after MARCH_1, and a negative day
     * is saved before it.
     */
    private static final long DAY = 86400000L;

    private static void addCase(String name, int day, String solarText, String lunarText, String note,
                                int isSolar, int leap) {
        CollectionDao dao = new CollectionDao();
        dao.open();
        dao.close();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new KeyBuilder().getExportPath(), null);
        ContentValues values = new ContentValues();
        values.put("user_name", name);
        values.put("user_sex", 1);
        values.put("user_solar_text", solarText);
        values.put("user_lunar_text", lunarText);
        values.put("user_is_solar", isSolar);
        values.put("user_leap", leap);
        values.put("user_note", note);
        // The list shows the newest save time first, so with 25 cases the row at position 0 is the
        // case with day 24.
        values.put("user_save_time", MARCH_1 + day * DAY);
        db.insert("collection", null, values);
        db.close();
    }

    private static void addCases(int count) {
        for (int i = 0; i < count; i++) {
            // Each solar text has five '#'-separated parts: year, month, day, hour and minute. The
            // row shows them all, with the hour and minute at the end.
            addCase("案例" + i, i, "1990#5#12#8#30", "", "", 1, 0);
        }
    }

    private static ListView list(UserCollectionListForm screen) {
        return (ListView) screen.findViewById(R.id.userlist_userlist_lv);
    }

    private static void pickDate(int viewId, UserCollectionListForm screen, int day) {
        screen.findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so 2 is the third month, the month of MARCH_1.
        dialog.updateDate(2024, 2, day);
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void confirm(CollectionMove screen, int rowId) {
        screen.findViewById(rowId).performClick();
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void collectionPagesQueriesDeletesAndOpensACase() throws Exception {
        addCases(25);
        UserCollectionListForm screen = open(UserCollectionListForm.class, null).get();
        ListView list = list(screen);
        // 25 cases show as 21 rows: a first page of 20 plus a "more" row. Clicking position 20,
        // the "more" row, adds the other 5 and leaves no "more" row.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("案例24(男)", rowText(list, 0, R.id.user_list_item_name_iv));
        assertEquals("阳历:1990年5月12日 8:30 ", rowText(list, 0, R.id.user_list_item_inputtime_iv));
        shadowOf(list).performItemClick(20);
        assertEquals(25, list.getAdapter().getCount());

        screen.findViewById(R.id.user_collection_query_note_tv).performClick();
        type(screen, R.id.user_collection_query_name_et, "案例1");
        screen.findViewById(R.id.user_collection_query_go_tv).performClick();
        // The name query matches names containing the text: 案例1 and 案例10 to 案例19 make 11.
        assertEquals("案例1 and 案例10-19", 11, list.getAdapter().getCount());

        // Closing and reopening the query panel leaves no name filter, as the next count of 21
        // shows.
        screen.findViewById(R.id.user_collection_query_note_tv).performClick();
        screen.findViewById(R.id.user_collection_query_note_tv).performClick();
        pickDate(R.id.user_collection_query_start_t_tv, screen, 3);
        screen.findViewById(R.id.user_collection_query_go_tv).performClick();
        assertEquals("a start date alone filters nothing", 21, list.getAdapter().getCount());
        pickDate(R.id.user_collection_query_end_t_tv, screen, 5);
        assertEquals("2024年3月3日", text(screen, R.id.user_collection_query_start_t_tv));
        screen.findViewById(R.id.user_collection_query_go_tv).performClick();
        // The picked days 3 to 5 hold the cases saved 2, 3 and 4 days after MARCH_1. That gives
        // 案例2 to 案例4, newest first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("案例4(男)", rowText(list, 0, R.id.user_list_item_name_iv));

        // Returning true consumes the long press, so no item click follows it.
        assertTrue("no click follows", list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        // The menu's first item leads to a confirm dialog. Its positive button removes the row
        // from both the list and the database, so the count drops from 3 to 2 and stays 2 after a
        // new query.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        screen.findViewById(R.id.user_collection_query_go_tv).performClick();
        assertEquals("deleted from the database", 2, list.getAdapter().getCount());

        // With 案例4 gone, position 1 is 案例2. Clicking it loads the case into AppState and starts
        // BzShowForm.
        shadowOf(list).performItemClick(1);
        assertEquals("案例2", AppState.name);
        BzShowForm chart = open(BzShowForm.class, next(screen)).get();
        assertEquals("案例2\n男\n阳历 1990年5月12日 8:30", text(chart, R.id.bz_show_info_tv));
    }

    /**
     * The note splits at its first '#', the lunar text sets the hour, lunar and leap cases show their
     * lunar date, and a quote stays in the name.
     */
    @Test
    public void noteDateAndNameQueryRules() throws Exception {
        // The name holds a quote and the note has three '#' parts. The lunar text differs from the
        // solar one, which shows which of the two sets the hour.
        addCase("O'Brien", 0, "1990#5#12#8#30", "1990#4#18#9#45", "a#b#c", 1, 0);
        addCase("二", 1, "1990#5#12", "", "abc#", 1, 0);
        addCase("三", -1, "1962#4#24#2#14", "1962#3#3#2#14", "", 0, 0);
        addCase("四", -2, "1967#9#12#7#49", "1967#8#8#7#49", "", 0, 1);
        UserCollectionListForm screen = open(UserCollectionListForm.class, null).get();
        ListView list = list(screen);
        // By save day the rows are 二, O'Brien, 三, 四. 三 has user_is_solar 0, so its row shows the
        // lunar text, and 四's user_leap 1 puts 润 before the month.
        assertEquals("农历:1962年3月3日 2:14 ", rowText(list, 2, R.id.user_list_item_inputtime_iv));
        assertEquals("农历:1967年润8月8日 7:49 ", rowText(list, 3, R.id.user_list_item_inputtime_iv));
        shadowOf(list).performItemClick(2);
        BzShowForm chart = open(BzShowForm.class, next(screen)).get();
        assertEquals("三\n男\n农历 1962年3月3日 2:14", text(chart, R.id.bz_show_info_tv));

        // Position 0 is 二: its note "abc#" splits into "abc" and an empty text, and its solar
        // text, which lacks the hour and minute, leaves the year at 0.
        shadowOf(list).performItemClick(0);
        assertEquals("abc", AppState.noteTitle);
        assertEquals("", AppState.noteText);
        assertEquals("four parts leave the date at 0", 0, AppState.solarYear);
        // O'Brien's note "a#b#c" splits only at the first '#'. Its lunar text sets month 4, hour 9
        // and minute 45 even though the case is solar.
        shadowOf(list).performItemClick(1);
        assertEquals("a", AppState.noteTitle);
        assertEquals("b#c", AppState.noteText);
        assertEquals(1990, AppState.solarYear);
        assertEquals(4, AppState.lunarMonth);
        assertEquals(9, AppState.hour);
        assertEquals(45, AppState.minute);

        screen.findViewById(R.id.user_collection_query_note_tv).performClick();
        type(screen, R.id.user_collection_query_name_et, "O'B");
        screen.findViewById(R.id.user_collection_query_go_tv).performClick();
        // The quote in the name still yields its one match.
        assertEquals(1, list.getAdapter().getCount());
        type(screen, R.id.user_collection_query_name_et, "无此人");
        screen.findViewById(R.id.user_collection_query_go_tv).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // An empty result shows a toast as well as an empty list.
        assertEquals("无符合条件的收藏案例", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An empty collection opens; cases moved out, and moved into a phone that holds one of their ids,
     * all list again and the server copy is gone.
     */
    @Test
    public void collectionMovesOutAndBackIn() throws Exception {
        ActivityController<UserCollectionListForm> controller = open(UserCollectionListForm.class, null);
        UserCollectionListForm screen = controller.get();
        assertEquals("无收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(screen).getAdapter().getCount());
        // The cases are added after the screen has loaded, so its list still shows none of them.
        addCases(3);
        screen.findViewById(R.id.userlist_title_more_iv).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.collection_bottom_move_ll).performClick();
        // Choosing the move entry closes the popup and starts CollectionMove.
        assertTrue(!menu.isShowing());
        CollectionMove move = open(CollectionMove.class, next(screen)).get();

        // Without a session, moving out starts ULogin instead of sending anything.
        confirm(move, R.id.collection_move_out_ll);
        assertEquals("login first", ULogin.class.getName(), next(move).getComponent().getClassName());
        login("13800000001", "123456");
        confirm(move, R.id.collection_move_out_ll);
        waitFinished(move);
        assertEquals("转出成功", ShadowToast.getTextOfLatestToast());

        // Deleting the rows with user_id above 1 keeps one of the three cases, so the move back in
        // meets a phone that already holds one of their ids.
        SQLiteDatabase.openOrCreateDatabase(new KeyBuilder().getExportPath(), null)
                .execSQL("delete from collection where user_id > 1");
        LoginHelper.setToken("");
        AppState.isVip = false; // as after a restart, the session comes from storage
        CollectionMove moveIn = open(CollectionMove.class, null).get();
        confirm(moveIn, R.id.collection_move_in_ll);
        waitFinished(moveIn);
        assertEquals("转入成功", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // On resume after a move-in the old list finishes. A new one shows 4 rows: the kept case
        // and the three brought back.
        assertTrue("the list closes to be reopened", screen.isFinishing());
        assertEquals(4, list(open(UserCollectionListForm.class, null).get()).getAdapter().getCount());

        CollectionMove again = open(CollectionMove.class, null).get();
        confirm(again, R.id.collection_move_in_ll);
        // A second move-in fails, because the server copy is gone after the first.
        waitFor(() -> "转入失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void moveOutRefusesMissingOrLargeFile() throws Exception {
        login("13800000001", "123456");
        CollectionMove move = open(CollectionMove.class, null).get();
        confirm(move, R.id.collection_move_out_ll);
        // With no local file, moving out is refused before any request is made.
        assertEquals("无本地数据", ShadowToast.getTextOfLatestToast());

        RandomAccessFile file = new RandomAccessFile(new KeyBuilder().getExportPath(), "rw");
        // One byte over 5 MiB is refused; a file of exactly 5 MiB is not tested.
        file.setLength(5 * 1024 * 1024 + 1);
        file.close();
        confirm(move, R.id.collection_move_out_ll);
        assertEquals("本地数据太大", ShadowToast.getTextOfLatestToast());
    }
}
