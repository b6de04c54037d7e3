/*
 * Shows the comments of one article page by page and lets a logged-in user post a new one.
 * onCreate wires an ItemAdapter over the shared items list, reads the article id from the intent,
 * then calls initLoad. initLoad shows the cached first page at once if one exists, and still asks
 * the server for it. Page replies are parsed into Notice rows that either replace the list (first
 * page) or extend it, and a failed "more" request rolls the page number back. A successful post
 * clears the input, bumps SessionUtil counters read by the article screens, and puts the new
 * comment at the top without reloading.
 */
package com.example.mls.mdspaipan.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.AsyncActivity;
import com.example.mls.mdspaipan.Util.FileStore;
import com.example.mls.mdspaipan.Util.ItemAdapter;
import com.example.mls.mdspaipan.Util.KeyBuilder;
import com.example.mls.mdspaipan.Util.LoginHelper;
import com.example.mls.mdspaipan.Util.SessionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged comment list for one article, with an input box to post a comment. Load and post share one
 * response callback, and the request type (STATE_LOAD or STATE_POST) decides which handler runs.
 */
public class ArticPlList extends AsyncActivity{

    ListView listView = null;
    ItemAdapter adapter = null;

    /**
     * This is the number of entries per page; a reply with fewer entries than this hides the more
     * row.
     */
    int pageSize = 10;
    /**
     * This is the page number of the first page. Only that page is cached, and only it replaces
     * the list instead of extending it.
     */
    int loadedPage = 0;
    /**
     * This is the page currently requested. loadMore raises it before sending, and a failure
     * lowers it again.
     */
    int pageNo = 0;
    int articleId = 0;
    String cacheName = "";
    String baseUrl = "";
    String params = "";

    /**
     * This is true while a more request is outstanding. It blocks a second loadMore and switches
     * the more row's label.
     */
    Boolean loadingMore = false;
    /**
     * This is the list the adapter draws. Cache loads, network pages and local comments all change
     * this one list.
     */
    ArrayList<Object> items = new ArrayList<Object>();

    KeyBuilder keyBuilder = new KeyBuilder(); // 用于缓存
    FileStore fileStore = new FileStore(); // 用于缓存

    TextView titleView = null;
    TextView inputClick;
    EditText inputEdit;
    String commentText;
    boolean initialized = false;

    int STATE_LOAD = 0;
    int STATE_POST = 1;

    int requestState = STATE_LOAD;
    /**
     * This chooses how the page query is built, and loadIntentArgs turns it off for this screen.
     */
    boolean useDefaultUrl = true;

    private void openItemOrMore(int position){

        // Positions past the last comment belong to the more row that the adapter adds after the
        // comments.
        if (position<items.size()){

            onItemBound(getItem(position), position);
        }
        else{
            loadMore();
        }
    }

    private Boolean saveToCache(String result){

        // Without a cache name nothing is cached; with one, the file key comes from keyBuilder.
        if (cacheName==null||cacheName.length()<1){
            return false;
        }
        return fileStore.save(result,keyBuilder.cacheKey(cacheName));
    }

    /**
     * Returns null when r_code is non-zero or any entry fails to parse. pl_time is in
     * milliseconds.
     */
    private ArrayList<Object> parseComments(String result){

        Log.v("test", "initViewByString:" + result);
        ArrayList<Object> values = new ArrayList<Object>();

        try{

            JSONObject obj = new JSONObject(result);
            int rCode = obj.getInt("r_code");

            if (rCode !=0){

                LoginHelper.handleErrorCode(rCode,this);
                return null;
            }

            JSONArray jsonArray = obj.getJSONArray("r_page");

            for (int i = 0;i<jsonArray.length();i++){

                JSONObject one = (JSONObject) jsonArray.get(i);

                Notice newOne = new Notice();
                newOne.userName = one.getString("u_name");
                newOne.userPid = one.getString("u_p_id");
                newOne.sex = one.getInt("u_sex");

                newOne.commentId = one.getInt("pl_id");
                newOne.userId = one.getString("u_id");
                newOne.text = one.getString("pl_content");
                newOne.time = one.getLong("pl_time");

                values.add(newOne);
            }
        }
        catch(Exception e){

            e.printStackTrace();
            return null;

        }
        return values;
    }

    private void openUser(String uId){

        Intent intent = new Intent(this, UserView.class);
        intent.putExtra("u_id", uId);
        startActivity(intent);
    }

    private void closePage(){

        finish();
    }

    private String readFromCache(){

        if (cacheName==null||cacheName.length()<1){
            return null;
        }
        return fileStore.load(keyBuilder.cacheKey(cacheName));
    }

    private boolean loadCache(){

        // Returns true only if a cached reply exists and parses, in which case the cached rows
        // replace the list.
        String result = readFromCache();
        if (result!=null){

            ArrayList<Object> curr = parseComments(result);
            if (curr!=null){

                if (items!=null){

                    Log.v("test", "loadfromfile "+cacheName);
                    items.clear();
                    items.addAll(curr);
                }
                refreshAdapter();
                return true;
            }
        }
        return false;
    }

    private boolean tryLoadNetwork(){

        String result = getResponse();
        Log.v("test", result);
        if (result!=null){

            ArrayList<Object> curr = parseComments(result);
            if (curr!=null){

                // Example: with pageSize 10, a reply of 10 entries keeps the more row, and a reply
                // of 7 hides it.
                adapter.setHasMore(true);
                // 根据返回的条目数统一是否更多
                if (curr.size() < pageSize) {

                    adapter.setHasMore(false); // 没有更多了
                }
                if (items!=null){

                    // The first page replaces whatever is shown, including rows from the cache.
                    // Later pages are appended, so page 1 after page 0 gives 20 rows.
                    if (getPageNo()==loadedPage){
                        items.clear();
                    }
                    items.addAll(curr);
                }
                if (getPageNo()==loadedPage){
                    saveToCache(result); // only the first page is shown from the cache
                }
                return true;
            }
        }
        return false;

    }

    private void requestPage(){

        if (useDefaultUrl){

            // On the default path, the body is the server's default query, then "&" plus params,
            // then the paging fields. A null prefix sends nothing.
            String prefix = ServerApi.defaultQuery();
            if (prefix!=null){

                String query = params;
                if (params!=null && params.length()>0){
                    query = "&" + params;
                }
                String pagedStr = "&p_size="+pageSize+"&p_no="+getPageNo();
                String tmpUrl = prefix + query + pagedStr;
                postRequest(STATE_LOAD, baseUrl, tmpUrl, "");
            }
        }
        else{

            // Example on this path with a_id 5 and page 0: the body is "a_id=5&p_size=10&p_no=0".
            String query = params;
            if (params!=null && params.length()>0){
                query = params + "&";
            }
            String pagedStr = query+"p_size="+pageSize+"&p_no="+getPageNo();
            postRequest(STATE_LOAD, baseUrl, pagedStr, "正在加载...");
        }
    }

    /**
     * Builds exactly the same query as requestPage; only the progress messages are swapped between
     * the two paths.
     */
    private void requestPageWithProgress(){

        if (useDefaultUrl){

            String prefix = ServerApi.defaultQuery();
            if (prefix!=null){

                String query = params;
                if (params!=null && params.length()>0){
                    query = "&" + params;
                }
                String pagedStr = "&p_size="+pageSize+"&p_no="+getPageNo();
                String tmpUrl = prefix + query + pagedStr;
                postRequest(STATE_LOAD, baseUrl, tmpUrl, "正在加载...");
            }
        }
        else{

            String query = params;
            if (params!=null && params.length()>0){
                query = params + "&";
            }
            String pagedStr = query+"p_size="+pageSize+"&p_no="+getPageNo();
            postRequest(STATE_LOAD, baseUrl, pagedStr, "");
        }
    }

    private View createLoadMoreView(){

        LinearLayout itemLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.list_more_note_item, null);
        TextView contentTV = (TextView) itemLayout.findViewById(R.id.list_more_note_tv);
        // The label follows loadingMore, so redrawing after the flag changes switches the text.
        if (loadingMore){
            contentTV.setText("加载...");
        }
        else{
            contentTV.setText("更多");
        }
        return itemLayout;
    }

    private void loadMore(){

        // The guard keeps at most one more request in flight at a time.
        if (!loadingMore){
            requestState = STATE_LOAD;
            loadingMore = true;
            // The page number goes up before the request so the query asks for the next page;
            // onResponse or onError lowers it again if that request fails.
            pageNo+=1;
            requestPageWithProgress();
            // Redraws the list so the more row shows its loading label.
            refreshAdapter();
        }

    }

    private void handleCommentResult(){

        String result = getResponse();
        Log.v("test", "onPlSucced:" + result);
        try{

            JSONObject obj = new JSONObject(result);
            int rCode = obj.getInt("r_code");
            // A non-zero code is left to LoginHelper, and no toast or local row is added.
            if (rCode!=0){

                LoginHelper.handleErrorCode(rCode,this);
                return;
            }
            Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
            // These counters are read and reset by the article screens; ArticListView adds
            // listCommentDelta to its row's comment count.
            SessionUtil.commentDelta++;
            SessionUtil.listCommentDelta++ ;
            inputEdit.setText("");
            // commentText still holds the text that was sent, so it can be shown locally.
            addLocalComment();

        }
        catch(Exception e){

            e.printStackTrace();
            Toast.makeText(ArticPlList.this,"评论失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void submitComment(){

        // When checkLoginOrRedirect returns false, nothing is sent.
        if (LoginHelper.checkLoginOrRedirect(this)){

            commentText = inputEdit.getEditableText().toString();
            if (commentText!=null){
                commentText = commentText.trim();
                // An empty or all-space comment sends nothing and shows no message.
                if (commentText.length()>=1){
                    // Text longer than 200 characters is cut to its first 199 before encoding.
                    if (commentText.length()>200){
                        commentText = commentText.substring(0,199);
                    }
                    String params = "a_id="+articleId+"&pl_content="+Uri.encode(commentText);
                    // The signed string becomes the request body, and a null result shows a data
                    // error toast instead of sending.
                    String signed = ServerApi.signParams(params);
                    String url = ServerApi.commentPostUrl();
                    if (signed==null){
                        Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
                    }
                    else{

                        // The post goes out as its own request type, so a page load still pending
                        // is not taken for its reply.
                        requestState = STATE_POST;
                        postRequest(STATE_POST, url, signed, "");
                    }
                }
            }

        }

    }

    /**
     * Uses the commentText captured at submit time. sex -1 marks a comment added on this device
     * rather than loaded from the server.
     */
    private void addLocalComment(){

        Notice item = new Notice();
        item.text = commentText;
        // The name falls back to "" when missing, because createCommentView calls length() on it.
        item.userName = LoginHelper.phone;
        if (item.userName==null){
            item.userName = "";
        }

        item.time = System.currentTimeMillis();
        item.userPid = LoginHelper.token;
        item.sex = -1;

        // Index 0 puts the new comment at the top, and the cache is not updated with it.
        items.add(0,item);
        refreshAdapter();

    }

    protected Object getItem(int position) {
        boolean mark = false;
        // Positions out of range, such as the more row's position, return null.
        if (position>=0&&position<items.size()){
            mark = true;
        }
        if (mark){
            return items.get(position);
        }
        return null;
    }

    protected void switchToAltUrl(){

        useDefaultUrl = false;
    }

    protected void onItemBound(Object content, int position){

    }

    protected void setBaseUrl(String url){
        this.baseUrl = url;
    }

    protected View createCommentView(Object data, int position) {

        LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.pl_list_item, null);
        TextView nameTV = (TextView) itemLayout
                .findViewById(R.id.pl_list_item_name_tv);
        TextView contentTV = (TextView) itemLayout
                .findViewById(R.id.pl_list_item_content_tv);
        TextView timeTV = (TextView) itemLayout
                .findViewById(R.id.pl_list_item_time_tv);

        Notice item = (Notice)data;

        String name = item.userName;
        // Names longer than 20 characters keep their first 19 plus "...".
        if (name.length()>20){
            name = name.substring(0,19)+"...";
        }
        Date date = new Date(item.time);
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dfString = ft.format(date);

        nameTV.setText(""+name);
        timeTV.setText(""+dfString);
        contentTV.setText(item.text);
        // The id is copied to a final local so the click listener can use it after this method
        // returns.
        final String userId = item.userId;
        nameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUser(userId);
            }
        });
        return itemLayout;
    }

    protected void loadIntentArgs(){

        Intent intent = this.getIntent();
        if (intent!=null){

            articleId = intent.getIntExtra("a_id",-1);
            // A missing or negative a_id shows a toast and leaves the URL, params and cache name
            // unset, but onCreate still calls initLoad afterwards.
            if (articleId>=0) {

                // This screen sends its own query (a_id plus paging fields) instead of the default
                // prefix.
                switchToAltUrl();
                setParams("a_id="+articleId);
                setBaseUrl(ServerApi.commentListUrl());
                cacheName = "artic_pl_" + articleId; // each article caches its own first page

            }
            else{
                Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    protected void setParams(String data){
        this.params = data;
    }

    protected int getPageNo() {
        return pageNo;
    }

    protected void initLoad() {
        // On the first page, a cached copy is shown at once and then refreshed from the server. On
        // this screen's query path, the request shows the loading message only when nothing was
        // cached.
        if (getPageNo() == loadedPage) {
            if (!loadCache()) {
                requestPage();
            }
            else{
                requestPageWithProgress();
            }
        } else {
            requestPage();
        }
    }

    protected void refreshAdapter(){

        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResponse(int requestType){

        if (requestType==STATE_LOAD){

            // tryLoadNetwork fails on a null reply, a non-zero r_code or bad JSON.
            if (tryLoadNetwork()) {

                loadingMore = false;
                refreshAdapter();
            }
            else{
                if (loadingMore){
                    // Example: a failed request for page 2 sets pageNo back to 1, so the next tap
                    // asks for page 2 again. A failed first-page load leaves the list unchanged.
                    pageNo--;
                    loadingMore = false;
                    refreshAdapter();
                }
            }
        }
        // The post reply is handled separately and never changes the paging state.
        if (requestType==STATE_POST){

            handleCommentResult();

        }

    };

    @Override
    protected void onError(int requestType){

        if (requestType==STATE_LOAD){
            // A network failure uses the same rollback as a failed parse.
            if (loadingMore){
                loadingMore = false;
                pageNo--;
                refreshAdapter();
            }
        }
        if (requestType==STATE_POST){

            Toast.makeText(ArticPlList.this,"评论失败", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artic_pl_list);

        listView = (ListView) findViewById(R.id.artic_pl_slist_lv);
        titleView = (TextView) findViewById(R.id.share_sample_list_view_title_iv);
        ImageView backView = (ImageView) findViewById(R.id.share_sample_list_view_back_iv);
        inputEdit = (EditText) findViewById(R.id.artic_pl_input_et);
        inputClick = (TextView) findViewById(R.id.artic_pl_input_click_tv);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        inputClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        // The adapter draws comment rows through createCommentView and the trailing more row
        // through createLoadMoreView.
        adapter = new ItemAdapter(items, this) {

            @Override
            protected View createMoreView() {
                return createLoadMoreView();
            }

            @Override
            protected View createRowView(Object data, int position) {

                return createCommentView(data, position);
            }
        };

        if (!initialized){

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    openItemOrMore(arg2);
                }
            });
            // The intent arguments must be read before initLoad, because the request URL, query
            // and cache name all come from them.
            loadIntentArgs(); // 初始化参数
            initLoad();
        }
    }
}
