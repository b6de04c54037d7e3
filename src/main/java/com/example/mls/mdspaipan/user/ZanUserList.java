/*
 * Lists the users returned by the server for the article id passed in the a_id extra, one row per
 * user with name, id, sex label and time. loadData starts the request, and the overridden hooks
 * parseList, createItemView and onItemClick supply response parsing, row views and tap handling to
 * BaseListActivity.
 */
package com.example.mls.mdspaipan.user;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.BaseListActivity;
import com.example.mls.mdspaipan.Util.LoginHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZanUserList extends BaseListActivity {

    /**
     * Stays -1 after loadData when the intent lacks a_id, and no request is sent in that case.
     */
    int articleId = 0;

    /**
     * Returns null on a non-zero r_code or any JSON error, and an empty list when r_page is empty.
     * A non-zero code first goes to LoginHelper.handleErrorCode, which for code 5 finishes this
     * activity.
     */
    @Override
    protected ArrayList<Object> parseList(String jsonStr) {
        Log.v("test", "initViewByString:" + jsonStr);
        ArrayList<Object> list = new ArrayList<Object>();
        try {
            JSONObject json = new JSONObject(jsonStr);
            int result = json.getInt("r_code");
            if (result != 0) {
                LoginHelper.handleErrorCode(result, this);
                list = null;
            } else {
                JSONArray array = json.getJSONArray("r_page");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = (JSONObject) array.get(i);

                    UserEntry entry = new UserEntry();
                    entry.userId = item.getString("u_id");
                    entry.time = item.getLong("z_time");
                    entry.name = item.getString("u_name");
                    entry.pId = item.getString("u_p_id");
                    entry.sex = item.getInt("u_sex");
                    list.add(entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Sends a_id as the query before startLoad; a missing extra or a null intent only shows a
     * toast and loads nothing.
     */
    @Override
    protected void loadData() {
        setTitle("点赞用户");

        Intent intent = getIntent();
        if (intent != null) {
            articleId = intent.getIntExtra("a_id", -1);
            if (articleId < 0) {
                Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
            } else {
                showLoading();
                setQueryParams("a_id=" + articleId);
                String url = ServerApi.likeUserListUrl();
                startLoad(url);
            }
        } else {
            Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rows without a user id are ignored; the others open UserView with that id as u_id.
     */
    @Override
    protected void onItemClick(Object data, int position) {
        UserEntry entry = (UserEntry) data;
        if (entry.userId == null  || entry.userId.length() < 1) {
            return;
        }
        Intent intent = new Intent(this, UserView.class);
        intent.putExtra("u_id", entry.userId);
        this.startActivity(intent);
    }

    @Override
    protected View createItemView(Object itemData, int pos) {
        RelativeLayout layout = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.zan_user_item, null);
        TextView titleTextView = (TextView) layout.findViewById(R.id.zan_user_item_name_tv);
        TextView timeTextView = (TextView) layout.findViewById(R.id.zan_user_item_time_tv);
        UserEntry entry = (UserEntry) itemData;
        String name = entry.name;
        // Names longer than 16 characters keep their first 15 characters plus "...", so a
        // 20-character name shows as 18 characters, while a 16-character name is kept whole.
        if (name.length() > 16) {
            name = name.substring(0, 15) + "...";
        }
        name = name + " (" + entry.pId + ")";
        // Only sex 0 gets the female label; every other value, including unexpected ones, gets the
        // male label.
        if (entry.sex == 0) {
            name = name + " ,女";
        } else {
            name = name + " ,男";
        }
        titleTextView.setText(name);

        // z_time is treated as epoch milliseconds and formatted in the device's default time zone
        // and locale.
        Date date = new Date(entry.time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm");
        String time = format.format(date);

        timeTextView.setText("" + time);

        return layout;
    }
}
