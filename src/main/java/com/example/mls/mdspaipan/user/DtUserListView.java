/*
 * Shows a paged list of users, fetched from the server for one paper, in one of two modes chosen
 * by the launching intent: users with a given number of correct answers, or users who answered a
 * given question correctly. BaseListActivity drives the cycle. loadData builds the query and
 * starts the load, parseList turns each JSON reply into SimpleItem entries, createItemView draws
 * each row, and onItemClick opens that user's profile. The intent extras are copied into fields
 * once in loadData and are used only for the request and the title.
 */
package com.example.mls.mdspaipan.user;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.BaseListActivity;
import com.example.mls.mdspaipan.Util.LoginHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DtUserListView extends BaseListActivity {

    /**
     * Comes from the "flag" extra: 1 lists by correct-answer count, 2 by question number, and any
     * other value loads nothing. loadData sets each of these fields to -1 when its extra is
     * absent.
     */
    int mode = 0;
    int paperId = 0;
    int questionNo = 0;
    int questionCount = 0;
    int resultId = 0;

    private void openUserView(String uid) {

        Intent intent = new Intent(DtUserListView.this, UserView.class);
        intent.putExtra("u_id", uid);
        startActivity(intent);
    }

    @Override
    protected ArrayList<Object> parseList(String json) {

        Log.v("test", "initViewByString:" + json);

        ArrayList<Object> result = new ArrayList<>();

        try {
            JSONObject jobj = new JSONObject(json);
            int rcode = jobj.getInt("r_code");
            if (rcode != 0) {
                LoginHelper.handleErrorCode(rcode, this);

                return null;
            }

            // Entries are read from r_page in order. Each needs u_id, u_name and u_p_id as strings
            // and u_sex as an int.
            JSONArray ja = jobj.getJSONArray("r_page");

            for (int i = 0; i < ja.length(); i++) {
                JSONObject uo = (JSONObject) ja.get(i);

                SimpleItem user = new SimpleItem();
                // userId is what onItemClick opens; userPid and sex are only displayed.
                user.userId = uo.getString("u_id");
                user.name = uo.getString("u_name");
                user.userPid = uo.getString("u_p_id");
                user.sex = uo.getInt("u_sex");


                result.add(user);
            }

        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return  result;
    }

    @Override
    protected void loadData() {

        Intent intent = getIntent();

        if (intent != null) {

            mode = intent.getIntExtra("flag", -1);
            paperId = intent.getIntExtra("p_id", -1);
            questionNo = intent.getIntExtra("p_n", -1);
            questionCount = intent.getIntExtra("p_s", -1);
            resultId = intent.getIntExtra("r_r", -1);
        }

        // A missing flag or p_id extra stops the load here with a toast.
        if (mode < 0 || paperId < 0) {
            Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
            return;
        }

        String uri = "";
        String paramStr = "";

        // The list is cleared before the mode checks, so an invalid mode or count still leaves it
        // empty.
        resetList();
        if (mode == 1) {
            if (questionCount < 0) {
                Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
                return;
            }

            setTitle("答对" + questionCount + "个题目");
            // Example: paperId 3 and questionCount 5 give p_id=3&u_s=5.
            paramStr = "p_id=" + paperId+ "&u_s=" + questionCount;
            uri = ServerApi.getScoreUserListUrl();
        }else if (mode == 2) {
            if (questionNo < 0) {
                Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
                return;
            }

            setTitle("答对第" + questionNo + "题目");

            // resultId is sent as given, which is -1 if the r_r extra was absent. paperId 3,
            // questionNo 2 and resultId 1 give p_id=3&t_no=2&r_r=1.
            paramStr = "p_id=" + paperId + "&t_no=" + questionNo + "&r_r=" + resultId;
            uri = ServerApi.getQuestionUserListUrl();
        } else {
            return;
        }

        Log.v("test", "static " + uri + "," + paramStr + ",flag " + mode);
        setQueryParams(paramStr);
        startLoad(uri);

    }

    @Override
    protected void onItemClick(Object obj, int index) {


        SimpleItem user = (SimpleItem)obj;
        // A row whose userId is null opens nothing.
        if (user.userId != null) {
            openUserView(user.userId);
        }
    }

    @Override
    protected View createItemView(Object obj, int index) {

        // Reuses the month list row layout, and only its one text view is filled.
        LinearLayout ll = (LinearLayout)getLayoutInflater().inflate(R.layout.month_list_item, null);

        TextView titleView = (TextView)ll.findViewById(R.id.month_list_item_ym_tv);

        SimpleItem user = (SimpleItem)obj;

        String title = user.name;

        // A name over 16 characters keeps its first 15 plus "...", so a 20-character name becomes
        // 18 characters, while one of exactly 16 stays whole.
        if (title.length() > 16) {
            title = title.substring(0, 15) + "...";
        }
        title += " (" + user.userPid + ")";


        String detail = "";
        // Only 0 shows "女"; every other value, including unexpected ones, shows "男". Example: name
        // "abc", userPid "7", sex 1 gives "abc (7),男".
        detail = user.sex == 0 ? "女" : "男";

        title = title + "," + detail;
        titleView.setText(title);

        return ll;
    }

}
