/*
 * List screen for one article category, built on BaseListActivity, which drives loading and paging
 * through the methods overridden here. loadData reads the category from the intent, sets the cache
 * name, title and a_type query, and starts the load. parseList turns each JSON page into Record
 * rows, and createItemView draws them. Tapping a row records its position in SessionUtil and opens
 * the article. onResume later applies the comment, like and edit changes that other screens left
 * in SessionUtil to that row.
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
import com.example.mls.mdspaipan.Util.SessionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticListView extends BaseListActivity {

    /**
     * The category comes from the intent extra a_type, and -1 means none was given.
     */
    int articleType = -1;

    /**
     * 按照列表类型，解析JSON返回数据
     * @param result
     * @return
     */
    @Override
    protected ArrayList<Object> parseList(String result) {

        Log.v("test", "initViewByString:" + result);
        ArrayList<Object> values = new ArrayList<Object>();

        try{

            JSONObject obj = new JSONObject(result);
            int rCode = obj.getInt("r_code");

            // A non-zero r_code is passed to LoginHelper, and the page is returned as null, the
            // same as a parse failure.
            if (rCode !=0){

                LoginHelper.handleErrorCode(rCode,this);
                return null;
            }

            JSONArray jsonArray = obj.getJSONArray("r_page");

            for (int i = 0;i<jsonArray.length();i++){

                // Every key below is read with a throwing getter, so one missing key makes the
                // whole page null.
                JSONObject one = (JSONObject) jsonArray.get(i);
                Record newOne = new Record();
                newOne.articleId = one.getInt("a_id");
                newOne.userId = one.getString("u_id");
                newOne.title = one.getString("a_title");
                // a_u_t is treated as milliseconds since the epoch, because createItemView turns
                // it directly into a Date.
                newOne.updateTime = one.getLong("a_u_t"); //a_u_t
                newOne.likeCount = one.getInt("a_zan"); // a_zan
                newOne.commentCount = one.getInt("a_pl"); // a_pl
                newOne.userName = one.getString("u_name");
                newOne.userPid = one.getString("u_p_id"); // u_p_id
                newOne.sex = one.getInt("u_sex"); // u_sex
                values.add(newOne);
            }
        }
        catch(Exception e){

            e.printStackTrace();
            return null;

        }

        return values;
    }

    @Override
    protected void loadData() {

        Intent intent = this.getIntent();
        if (intent!=null){

            articleType = intent.getIntExtra("a_type",-1);
            // Only a non-negative category starts a load. A type other than the three below still
            // loads, but keeps an empty title and sets no cache name here.
            if (articleType>=0) {

                String titleStr = "";
                if (articleType==StudyMain.typeBase){
                    setCacheName("allartic_base");
                    titleStr="基础理论";
                }
                if (articleType==StudyMain.typeSkill){
                    setCacheName("allartic_skil");
                    titleStr="方法技巧";
                }
                if (articleType==StudyMain.typeSample){
                    setCacheName("allartic_sample");
                    titleStr="时局名例";
                }

                setTitle(titleStr);
                // The article list URL and the a_type query replace the base class's default
                // query.
                disableDefaultUrl();
                String queryParams = "a_type="+articleType;
                setQueryParams(queryParams);
                String url = ServerApi.articleListUrl(); // 用于远程分页查询
                startLoad(url);
            }
            else{
                Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开文章查看页面
     * @param object
     * @param position
     */
    @Override
    protected void onItemClick(Object object, int position) {

        // SessionUtil.articleIndex tells onResume which row to update when the user comes back.
        SessionUtil.articleIndex = position;
        Record item = (Record)object;
        Intent intent = new Intent(this, ArticShowNoEdit.class);
        intent.putExtra("a_index", position);
        intent.putExtra("a_id",item.articleId);
        intent.putExtra("up_t",item.updateTime);
        intent.putExtra("u_name",item.userName);
        intent.putExtra("u_p_id",item.userPid);
        intent.putExtra("u_id",item.userId);
        intent.putExtra("a_type",articleType);
        intent.putExtra("a_zan",item.likeCount);
        intent.putExtra("a_pl",item.commentCount);
        startActivity(intent);

    }

    /*
        填充显示视图
     */
    @Override
    protected View createItemView(Object data, int position) {

        LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.artic_list_item, null);
        TextView titleTV = (TextView) itemLayout
                .findViewById(R.id.artic_list_item_title_tv);
        TextView timeTV = (TextView) itemLayout
                .findViewById(R.id.artic_list_item_time_tv);
        TextView nameTV = (TextView) itemLayout
                .findViewById(R.id.artic_list_item_uname_tv);
        TextView zanTV = (TextView) itemLayout
                .findViewById(R.id.artic_list_item_zan_tv);
        TextView plTV = (TextView) itemLayout.findViewById(R.id.artic_list_item_pl_tv);

        Record item = (Record)data;

        // Titles longer than 20 characters keep their first 19 plus "...". Names longer than 6
        // characters keep their first 5, so "abcdefgh" shows as "abcde...".
        String titleStr = item.title;
        String nickStr = item.userName;
        if (titleStr.length()>20){
            titleStr = titleStr.substring(0,19)+"...";
        }
        if (nickStr.length()>6){
            nickStr = nickStr.substring(0,5)+"...";
        }
        // Sex 0 appends the female mark, and every other value appends the male one.
        if (item.sex==0){
            nickStr = nickStr + " ,女";
        }
        else{
            nickStr = nickStr + " ,男";
        }

        titleTV.setText(""+titleStr);
        nameTV.setText(""+nickStr);
        zanTV.setText(""+item.likeCount);
        plTV.setText(""+item.commentCount);
        Date date = new Date(item.updateTime);
        // The time is formatted in the device's default time zone.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dfString = ft.format(date);
        timeTV.setText(""+dfString);

        return itemLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The counters hold changes made while the article screens were open. For example,
        // listCommentDelta 2 on a row showing 5 comments makes it 7.
        if (SessionUtil.listCommentDelta>0 || SessionUtil.likeDelta>0) {

            // getListItem may return null, but the counters are reset either way, so the same
            // change is never applied twice.
            Record item = (Record) getListItem(SessionUtil.articleIndex);
            if (SessionUtil.listCommentDelta>0){

                if (item != null) {
                    item.commentCount = item.commentCount + SessionUtil.listCommentDelta;
                }
                SessionUtil.listCommentDelta = 0;
            }
            if (SessionUtil.likeDelta>0) {

                if (item != null) {
                    // The like count rises by exactly one, whatever value likeDelta holds.
                    item.likeCount++;
                }
                SessionUtil.likeDelta = 0;
            }
            // The list is redrawn so the changed counts appear.
            refreshList();
        }
        // EditArtic leaves the new title of the row that it edited.
        if (SessionUtil.articleEdited) {
            Record item = (Record) getListItem(SessionUtil.editedArticleIndex);
            if (item != null) {
                item.title = SessionUtil.editedArticleTitle;
            }
            // The flag is cleared so each edit's title is copied only once.
            SessionUtil.articleEdited = false;
            refreshList();
        }

    }
}
