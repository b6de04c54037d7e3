/*
 * Shows the saved collection cases as a paged list read from a database, with an optional filter
 * by name and save date. onCreate loads page 0 into the static collectionList and binds
 * UserListAdapter. The adapter draws one row per item, plus a footer row while more pages may
 * exist; tapping that footer calls loadMore, which fetches the next page with the same
 * whereClause. queryCollections reads raw cursor columns, then parseNote and parseFields split the
 * '#'-separated note and date strings into item fields. Tapping a row copies it into AppState and
 * opens BzShowForm; a long press offers deletion, and runQuery rebuilds whereClause from the query
 * panel and reloads from page 0.
 */
package com.example.mls.mdspaipan.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.SessionUtil;
import com.example.mls.mdspaipan.pp.BzShowForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class UserCollectionListForm extends Activity {

    /**
     * Static, so every instance of this activity shares one list; the adapter holds this same
     * object, and onDestroy empties it.
     */
    public static ArrayList<CollectionItem> collectionList = new ArrayList<>();

    UserListAdapter adapter = null;
    /**
     * True only while the long-press handler runs, so onItemClick can ignore a tap that arrives
     * during it.
     */
    boolean itemLongPressed = false;

    private CollectionPopup optionsMenu;

    /**
     * Rows per page; a page that returns fewer rows than this marks the end of the data and hides
     * the footer row.
     */
    int pageSize = 20;
    /**
     * Zero-based page index handed to the dao; loadFirstPage resets it to 0 and loadNextPage
     * increments it.
     */
    int page = 0;

    /**
     * Stops loadMore from starting a second load while one is under way, and picks the footer's
     * loading or "more" text.
     */
    Boolean loading = false;

    boolean queryShown = false;
    TextView startDateView, endDateView;
    LinearLayout queryLayout;
    /**
     * Filter clause passed to the dao query; empty means no filter. runQuery builds it and
     * toggleQuery empties it when the panel opens.
     */
    String whereClause = "";
    EditText nameEdit;

    /**
     * Chosen filter dates with 1-based months; a year of 0 means no date is chosen, which makes
     * the timestamp helpers return 0.
     */
    int startYear, startMonth, startDay;
    int endYear, endMonth, endDay;
    /**
     * Date a picker opens on, with a 0-based month as DatePickerDialog takes it; the start and end
     * pickers share these fields.
     */
    int pickYear, pickMonth, pickDay;

    TextView queryToggle;


    /**
     * Row index saved by confirmDelete so the dialog's positive button knows which row to delete.
     */
    int pendingPosition = 0;

    String filterText = "";
    String filterNote = "";
    int unusedCount = 0;


    /**
     * Copies every field of the tapped row into AppState before starting BzShowForm. An
     * hour of -1 is the one case that sets hourUnknown to true.
     */
    private void openDetail(int position) {
        CollectionItem item = collectionList.get(position);
        AppState.solar = item.solar;
        AppState.name = item.name;
        AppState.password = item.password;
        AppState.sex = item.sex;
        AppState.isDebug = item.isDebug;
        AppState.noteTitle = item.noteTitle;
        AppState.noteText = item.noteText;
        AppState.solarYear = item.solarYear;
        AppState.solarMonth = item.solarMonth;
        AppState.solarDay = item.solarDay;

        AppState.lunarYear = item.lunarYear;
        AppState.lunarMonth = item.lunarMonth;
        AppState.lunarDay = item.lunarDay;
        AppState.hour = item.hour;
        AppState.hourUnknown = false;
        if(AppState.hour == -1) {
            AppState.hourUnknown = true;
        }
        AppState.minute = item.minute;
        AppState.leap = item.leap;
        AppState.vibrateEnabled = item.vibrateEnabled;
        AppState.nightMode = item.nightMode;
        // Network state is set to true for every case opened from this list, whatever its stored
        // values.
        AppState.isNetworkOk = true;
        AppState.versionCode = item.versionCode;
        // The tapped list index goes into AppState alongside the case data.
        AppState.collectionPosition = position;
        Intent it = new Intent(this, BzShowForm.class);
        startActivity(it);
    }

    /**
     * Splits the stored note at its first '#': the part before becomes noteTitle and the rest
     * noteText. "work#moved" gives title "work" and text "moved"; "work#" and "work" both give
     * title "work" with empty text. A null or empty note returns early and leaves both fields as
     * they were.
     */
    private void parseNote(CollectionItem item, String note) {
        if (note == null || note.length() < 1) {
            return;
        }
        int len = note.length();
        int pos = 0;
        while (pos < len) {
            if (note.charAt(pos) == '#') {
                break;
            }
            pos++;
        }
        if (pos == len) {
            item.noteTitle = note;
            item.noteText = "";
        } else if (pos == len - 1) {
            item.noteTitle = note.substring(0, pos);
            item.noteText = "";
        } else {
            item.noteTitle = note.substring(0, pos);
            item.noteText = note.substring(pos + 1);
        }
    }


    /**
     * Listener handed to CollectionPopup; only the move row reacts, and it starts CollectionMove.
     */
    private View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.collection_bottom_move_ll:
                    openMove();
                    break;
            }
        }
    };
    /**
     * Fills the numeric date fields from the raw '#'-separated texts: "1990#5#12#8#30" gives year
     * 1990, month 5, day 12, hour 8 and minute 30. A text of five characters or fewer, or one that
     * doesn't split into exactly five parts, is skipped. Both texts write hour and minute, so when
     * both parse, the lunar values win. A non-numeric part makes Integer.parseInt throw
     * NumberFormatException.
     */
    private void parseFields(ArrayList<CollectionItem> items) {
        int sz = items.size();
        for(int i = 0; i < sz; i++) {
            CollectionItem item = items.get(i);
            String birth = item.solarText.trim();
            String calendar = item.lunarText.trim();
            String[] tmp;
            if(birth.length() > 5) {
                tmp = birth.split("#");
                if(tmp.length == 5) {
                    item.solarYear = Integer.parseInt(tmp[0].trim());//year
                    item.solarMonth = Integer.parseInt(tmp[1].trim());//month
                    item.solarDay = Integer.parseInt(tmp[2].trim());//day
                    item.hour = Integer.parseInt(tmp[3].trim());//hour
                    item.minute = Integer.parseInt(tmp[4].trim());//min
                }
            }

            if(calendar.length() > 5) {
                tmp = calendar.split("#");
                if(tmp.length == 5) {
                    item.lunarYear = Integer.parseInt(tmp[0].trim());//year
                    item.lunarMonth = Integer.parseInt(tmp[1].trim());//month
                    item.lunarDay = Integer.parseInt(tmp[2].trim());//day
                    item.hour = Integer.parseInt(tmp[3].trim());//hour
                    item.minute = Integer.parseInt(tmp[4].trim());//min
                }
            }
        }
    }

    /**
     * Deletes the row with the given id. It returns false when the dao fails to open or deleteById
     * reports fewer than one affected row, and it closes the dao on every path.
     */
    private boolean deleteCollection(int id) {
        com.example.mls.mdspaipan.Util.CollectionDao dao = new com.example.mls.mdspaipan.Util.CollectionDao();
        if(!dao.open()) {
            dao.close();
            return false;
        }
        if(dao.deleteById(id) < 1) {
            dao.close();
            return false;
        }
        dao.close();
        return true;
    }



    /**
     * Appends the next page when the footer row is tapped. If loadNextPage gets no cursor, page is
     * stepped back, so the next tap asks for the same page again.
     */
    private void loadMore() {
        if(loading == false) {
            loading = true;
            if(loadNextPage()) {
                refreshList();
            } else {
                page--;
            }
            loading = false;
        }
    }


    /**
     * Draws the list it was given (collectionList, held by reference, so deletions and new pages
     * show after notifyDataSetChanged), with a trailing footer row while hasMore is true.
     */
    class UserListAdapter extends BaseAdapter {
        /**
         * Starts true; loadFirstPage and loadNextPage turn it off once a page comes back short.
         */
        private boolean hasMore = true;
        Activity activity = null;
        List<CollectionItem> list = null;

        UserListAdapter(Activity a, List<CollectionItem> l) {
            activity = a;
            list = l;
        }

        public void setHasMore(boolean m) {
            Log.v("test","setMore false");
            hasMore = m;
        }
//当前页面要展示的总项目数,最后一项之外还要添加一个“加载更多”的item
        @Override
        public int getCount() {
            if(list == null)
                return 0;
            int count = list.size();
            // With 20 items and hasMore true, the list reports 21 rows, and row 20 is the footer.
            return hasMore ? count + 1 : count;
        }


        @Override
        public Object getItem(int index) {
            // Rows are looked up by position in the list, so no item object or id is returned.
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int index, View c, ViewGroup parent) {
            View view;
            // Positions past the last item can only be the footer row that getCount adds.
            if (index < list.size()) {
                view = createItemView(index);
            } else {
                return createFooterView();

            }
            return view;
        }



        /**
         * Inflates a new row on every call (the recycled view c is not reused) and fills in the
         * name, date, save time and a shortened analysis.
         */
        private View createItemView(int index) {
            View v = activity.getLayoutInflater().inflate(R.layout.user_list_item, null);
            TextView name = (TextView)v.findViewById(R.id.user_list_item_name_iv);
            TextView inputTime = (TextView)v.findViewById(R.id.user_list_item_inputtime_iv);
            TextView collect =  (TextView)v.findViewById(R.id.user_list_item_collecttime_iv);
            TextView analysis = (TextView)v.findViewById(R.id.user_list_item_analysize_tv);
            CollectionItem u = list.get(index);
            int sex = list.get(index).sex;
            String sexText = "女";
            // A sex value of 1 picks the male label; any other value falls back to the female
            // label.
            if(sex == 1) {
                sexText = "男";
            }
            String uN = u.name;
            String uname;
            // A non-empty note title is shown in the brackets after the sex label.
            if(u.noteTitle.length() > 0) {
                uname = uN + "("+sexText+","+u.noteTitle+")";
            } else {
                uname = uN + "("+sexText+")";
            }
            String fromTime = "收藏时间:";
            fromTime +=u.saveTime;
            boolean solar = u.solar;
            boolean leap = u.leap;
            String date, hour;
            // Hour and minute aren't zero-padded, so 8 and 5 show as "8:5". A negative hour, which
            // openDetail also treats as an unknown hour, replaces this with the unknown-hour text.
            hour = u.hour+":"+u.minute;
            if(u.hour < 0) {
                hour = "，时辰不详";
            }
            // Solar cases show the Gregorian fields; lunar ones show the lunar fields, with the
            // leap-month marker when leap is set.
            if(solar) {
                date = "阳历:"+u.solarYear+"年"+u.solarMonth+"月"+u.solarDay+"日 "+hour;

            } else {
                if(leap) {//闰月
                    date = "农历:"+u.lunarYear+"年润"+u.lunarMonth+"月"+u.lunarDay+"日 "+hour;
                } else {
                    date = "农历:"+u.lunarYear+"年"+u.lunarMonth+"月"+u.lunarDay+"日 "+hour;
                }
            }
            date += " "+u.extraInfo;

            // Text longer than 20 characters is cut to 18 characters plus "...", so a 25-character
            // text becomes 21 characters; text of up to 20 characters shows unchanged.
            String desc = u.analysis;
            if(desc.length() > 20)
                desc = desc.substring(0, 18)+"...";
            name.setText(uname);
            inputTime.setText(date);
            collect.setText(fromTime);
            analysis.setText(desc);
            return v;
        }
    }
    /**
     * Footer row that calls loadMore when tapped; its text reflects the loading flag at the moment
     * it is drawn.
     */
    private View createFooterView() {
        LinearLayout footerLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.list_more_note_item, null);
        TextView note = (TextView)footerLayout.findViewById(R.id.list_more_note_tv);
        if(loading) {
            note.setText("加载...");
        } else {
            note.setText("更多");
        }
        return footerLayout;
    }

    /**
     * Long-press menu with a single delete entry; choosing index 0 opens the confirmation dialog
     * for this position.
     */
    private void showItemMenu(int index) {
        String items[] = new String[1];
        items[0] = "删除此例子";
        final int position = index;
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        confirmDelete(position);
                        break;
                }
            }
        });
        ad.show();
    }
    private void refreshList() {
        adapter.notifyDataSetChanged();
    }
    /**
     * Saves the index in pendingPosition and asks for confirmation, showing the case name; only
     * the positive button deletes, and cancel does nothing.
     */
    private void confirmDelete(int i) {
        pendingPosition = i;
        String title = "删除";
        String message = "确定删除：";
        message += collectionList.get(i).name;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setIcon(R.drawable.mds_note)
                .setMessage(message)

                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteItem(pendingPosition);

                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Removes the database row by the item's userId first. The list entry is removed and the view
     * refreshed only when that succeeds; otherwise a failure toast shows and the list stays as it
     * was.
     */
    private void deleteItem(int i) {
        int uid = collectionList.get(i).userId;
        boolean deleted = deleteCollection(uid);
        if(!deleted) {
            Toast.makeText(this,"删除失败", Toast.LENGTH_SHORT).show();
            return;
        }
        collectionList.remove(i);
        adapter.notifyDataSetChanged();
        Toast.makeText(this,"删除成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opening the panel starts a fresh query: dates reset, fields cleared and whereClause emptied,
     * though the list keeps its rows until runQuery reloads. Closing only hides the panel and
     * keeps the current filter and rows.
     */
    private void toggleQuery() {
        if (queryShown == false) {
            queryLayout.setVisibility(View.VISIBLE);
            queryShown = true;
            queryToggle.setText("   收起   ");
            resetDate();
            clearQueryInputs();
            whereClause = "";
        } else {
            queryLayout.setVisibility(View.GONE);
            queryShown = false;
            queryToggle.setText("   查询   ");
        }
    }

    private void clearQueryInputs() {
        startDateView.setText("");
        endDateView.setText("");
        nameEdit.setText("");
    }

    /**
     * Sets both chosen dates to 0 (no date) and points the pickers at today; Time.month is
     * 0-based, matching what DatePickerDialog expects.
     */
    private void resetDate() {
        startYear = 0;
        startMonth = 0;
        startDay = 0;
        endYear = 0;
        endMonth = 0;
        endDay = 0;
        Time t = new Time();
        t.setToNow();
        pickYear = t.year;
        pickMonth = t.month;
        pickDay = t.monthDay;
    }

    /**
     * Start of the range is 00:00:01 GMT of the start day, in milliseconds; for 2020, 3, 5 it
     * parses "2020-3-5 0:0:01". It returns 0 when no start date is set or parsing fails.
     */
    private long startTimestamp() {
        long t = 0;
        if(startYear != 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String ss = "" + startYear + "-" + startMonth + "-" + startDay + " 0:0:01";
            try {
                t = formatter.parse(ss).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * End of the range is 23:59:59 GMT of the end day. It returns 0 when no end date is set or
     * parsing fails.
     */
    private long endTimestamp() {
        long t = 0;
        if(endYear != 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String ss = "" + endYear + "-" + endMonth + "-" + endDay + " 23:59:59";
            try {
                t = formatter.parse(ss).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * Builds whereClause from the panel and reloads from page 0. The date range is applied only
     * when both dates are set, so a single date is ignored. For the name "Li" with both dates set,
     * the clause is a like match on '%Li%' plus the two save-time bounds.
     */
    private void runQuery() {
        Log.v("test", "query click");
        whereClause = "";
        String queryName;
        String qn = nameEdit.getEditableText().toString();
        if(qn == null) {
            reloadList();
            return;
        }
        queryName = qn.trim();
        long start = startTimestamp();
        long end = endTimestamp();
        if(queryName.length() > 0) {
            // quotes are doubled so the name stays inside the SQL string literal
            whereClause = "where user_name like '%"+queryName.replace("'", "''")+"%'";
            if(start !=0 && end !=0) {
                whereClause += " and user_save_time>="+start+ " and user_save_time <="+end;
            }
        } else {
            if(start !=0 && end !=0) {
                whereClause = "where user_save_time>="+start+ " and user_save_time <="+end;
            }
        }
        Log.v("test", "query " + whereClause);
        reloadList();
    }

    /**
     * Reads one page (page, pageSize, whereClause). It returns null when the dao gives no cursor,
     * and an empty list for a page with zero rows.
     */
    private ArrayList<CollectionItem> queryCollections() {
        // Reads the page through CollectionDao.queryPage; a null cursor gives null, which callers
        // treat as a failed load.
        com.example.mls.mdspaipan.Util.CollectionDao dao = new com.example.mls.mdspaipan.Util.CollectionDao();
        ArrayList<CollectionItem> coList = new ArrayList<CollectionItem>();
        Cursor cursor = dao.queryPage(page, pageSize, whereClause);
           if(cursor == null) {
            dao.close();
            return null;
        } else {
            while(cursor.moveToNext()) {
                CollectionItem item = new CollectionItem();
                // Columns are read by index: 0-4 hold id, name, sex and the two date texts; 5, 6
                // and 8-10 hold flags where only 1 means true; 7 is the note; and 19-21 hold the
                // analysis, version code and save time.
                item.userId = cursor.getInt(0);
                item.name = cursor.getString(1);
                item.sex = cursor.getInt(2);
                item.solarText = cursor.getString(3);

                item.lunarText = cursor.getString(4);
                if(cursor.getInt(5) == 1) {
                    item.solar = true;
                } else {
                    item.solar = false;
                }

                if(cursor.getInt(6) == 1) {
                    item.isDebug = true;
                } else {
                    item.isDebug = false;
                }

                String note = cursor.getString(7);
                parseNote(item, note);

                if(cursor.getInt(8) == 1) {
                    item.leap = true;
                } else {
                    item.leap = false;
                }

                if(cursor.getInt(9) == 1) {
                    item.vibrateEnabled = true;
                } else {
                    item.vibrateEnabled = false;
                }

                if(cursor.getInt(10) == 1) {
                    item.nightMode = true;
                } else {
                    item.nightMode = false;
                }

                item.analysis = cursor.getString(19);
                item.versionCode = cursor.getInt(20);
                // The save time is stored in milliseconds and formatted in the default time zone
                // for display.
                long t = cursor.getLong(21);
                Date date = new Date(t);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                item.saveTime = format.format(date);
                item.fromCollection = true;
                Log.v("test", "getSavedUserListFy u_id "+item.userId);
                coList.add(item);
            }
            cursor.close();
            dao.close();
            // Date texts are parsed only after the cursor and dao are closed.
            parseFields(coList);
            return coList;
        }
    }

    /**
     * Re-runs the current query from page 0. An empty first page turns the footer off and shows
     * the "no match" toast.
     */
    private void reloadList() {
        // After a failed load, collectionList is already empty, so the else branch always hides
        // the footer and shows the no-match toast.
        if (loadFirstPage()) {
            if (collectionList.size() < 1) {
                Toast.makeText(this, "无符合条件的收藏案例", Toast.LENGTH_SHORT).show();
                adapter.setHasMore(false);
            }
        } else {
            if (collectionList.size() < pageSize) {
                adapter.setHasMore(false);
            }
            if (collectionList.size() < 1) {
                Toast.makeText(this, "无符合条件的收藏案例", Toast.LENGTH_SHORT).show();
                adapter.setHasMore(false);
            }
        }
        refreshList();
    }

    /**
     * Restarts paging: page 0, an empty list, the footer on, then the first page. With pageSize
     * 20, a page of 12 rows hides the footer; exactly 20 rows keep it, and a later loadMore that
     * returns 0 rows turns it off.
     */
    private boolean loadFirstPage() {
        page = 0;
        collectionList.clear();
        adapter.setHasMore(true);
        ArrayList<CollectionItem> uList = queryCollections();
        if(uList == null) {
            return false;
        } else {
            collectionList.addAll(uList);
            if(uList.size() < pageSize) {
                adapter.setHasMore(false);
            }
            return true;
        }
    }

    /**
     * Advances page before querying; on a null result the caller, loadMore, undoes the increment.
     */
    private boolean loadNextPage() {

        page++;
        ArrayList<CollectionItem> uList = queryCollections();
        if(uList == null) {
            return false;
        } else {
            collectionList.addAll(uList);
            if(uList.size() < pageSize) {
                adapter.setHasMore(false);
            }
            return true;
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // collectionList is static, so it is emptied here; otherwise it would outlive this screen.
        collectionList.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A userScore of 1 makes the list redraw; it is then reset to 0, so the redraw happens
        // once.
        if (AppState.userScore == 1) {
            adapter.notifyDataSetChanged();
            AppState.userScore = 0;
        }
        // An exit request set elsewhere closes this screen when it returns to the front, and is
        // cleared first so it acts only once.
        if(SessionUtil.isExitRequested()) {
            SessionUtil.clearExitRequest();
            finish();
        }
    }

    private void showEmpty() {
        Toast.makeText(this,"无收藏", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the first page can't be read; its only button closes the screen.
     */
    private void showCorrupted() {
        String title = "收藏提示";
        String message = "收藏用户数据损坏！";
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setIcon(R.drawable.mds_note)
                .setMessage(message)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitForm();

                            }
                        }).show();
    }

    private void exitForm() {
        finish();
    }

    private void openMove() {
        Intent it = new Intent(this, CollectionMove.class);
        startActivity(it);
    }

    private void showOptionsMenu() {
        optionsMenu = new CollectionPopup(this, moveClickListener);
        optionsMenu.show();
    }

    /**
     * Reopens the picker on the chosen start date, turning its 1-based month back into 0-based.
     * With no start date, it opens on the shared pick date, which is today unless an earlier
     * opening of either picker copied a chosen date there.
     */
    void pickStartDate() {
        if(startYear != 0) {
            pickYear = startYear;
            pickMonth = startMonth-1;
            pickDay = startDay;
        }

        DatePickerDialog dp = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(
                            DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                startYear = year;
                // The picker gives a 0-based month; it is stored 1-based for the timestamp strings
                // and the label.
                startMonth = monthOfYear + 1;
                startDay = dayOfMonth;
                startDateView.setText(""+startYear+"年"+ startMonth +"月"+startDay+"日");
            }
        }, pickYear, pickMonth, pickDay);
        dp.show();

    }

    /**
     * Works like pickStartDate, but for the end date; with no end date chosen, it opens on
     * whatever the shared pick fields hold.
     */
    void pickEndDate() {
        if(endYear != 0) {
            pickYear = endYear;
            pickMonth = endMonth-1;
            pickDay = endDay;
        }
        DatePickerDialog date = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int mon,
                                      int day) {
                endYear = year;
                endMonth = mon + 1;
                endDay = day;
                endDateView.setText(""+endYear+"年"+ endMonth +"月"+endDay+"日");

            }
        }, pickYear, pickMonth, pickDay);
        date.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collection_list_form);
        ImageView back = (ImageView) findViewById(R.id.userlist_title_back_iv);
        ImageView more = (ImageView) findViewById(R.id.userlist_title_more_iv);

        queryLayout = (LinearLayout)findViewById(R.id.user_collection_query_ll);
        queryToggle = (TextView)findViewById(R.id.user_collection_query_note_tv);
        startDateView = (TextView)findViewById(R.id.user_collection_query_start_t_tv);
        endDateView = (TextView)findViewById(R.id.user_collection_query_end_t_tv);
        queryLayout.setVisibility(View.GONE);
        nameEdit = (EditText)findViewById(R.id.user_collection_query_name_et);

        TextView go = (TextView)findViewById(R.id.user_collection_query_go_tv);
        final ListView list = (ListView) findViewById(R.id.userlist_userlist_lv);
        // The adapter wraps the static list itself, so every load that changes collectionList
        // shows after refreshList.
        adapter = new UserListAdapter(this, collectionList);
        // The adapter is attached only when the first page loads; a database that can't be opened
        // shows the data-damaged dialog instead.
        if(loadFirstPage()) {
            list.setAdapter(adapter);
            if(collectionList.size() < 1) {
                showEmpty();
            }
        } else {
            showCorrupted();
        }

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the press, so no click follows the menu.
                itemLongPressed = true;
                showItemMenu(position);
                // AlertDialog.Builder.show does not block, so the flag is already false again by
                // the time this handler returns.
                itemLongPressed = false;
                return true;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions below the item count open the case; the footer row at the end loads
                // the next page.
                if (itemLongPressed == false) {
                    if (position < collectionList.size()) {
                        openDetail(position);
                    } else {
                        loadMore();
                    }
                }
            }
        });

        queryToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleQuery();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitForm();
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsMenu();
            }
        });

        startDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickStartDate();
            }
        });
        endDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickEndDate();
            }
        });
        go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                runQuery();
            }
        });

        // Points the pickers at today and leaves both dates unset before the query panel is first
        // opened.
        resetDate();
        clearQueryInputs();

    }

}
