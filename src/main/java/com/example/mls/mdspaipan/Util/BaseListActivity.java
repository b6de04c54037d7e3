package com.example.mls.mdspaipan.Util;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.user.ServerApi;

import java.util.ArrayList;

/**
 * A paged list from the server, built as ArticPlList builds its comment list: pages of pageSize
 * rows and a "more" row, the first page cached by name, the page number rolled back when a request
 * fails or its reply can't be read. Subclasses set up the request in loadData and send it with
 * startLoad; setTitle shows in the title bar.
 */
public abstract class BaseListActivity extends AsyncActivity {

    ListView listView = null;
    ItemAdapter adapter = null;
    TextView titleView = null;

    int pageSize = 10;
    int loadedPage = 0;
    int pageNo = 0;
    String cacheName = "";
    String baseUrl = "";
    String params = "";
    String loadingMessage = "";
    boolean useDefaultUrl = true;
    boolean loadingMore = false;
    ArrayList<Object> items = new ArrayList<Object>();

    KeyBuilder keyBuilder = new KeyBuilder();
    FileStore fileStore = new FileStore();

    /** The rows of one reply, or null when it reports an error or can't be read. */
    protected abstract ArrayList<Object> parseList(String result);

    protected abstract void loadData();

    protected abstract void onItemClick(Object data, int position);

    protected abstract View createItemView(Object data, int position);

    protected void setCacheName(String name) {
        cacheName = name;
    }

    /** Sends the params alone, without the signed default query in front. */
    protected void disableDefaultUrl() {
        useDefaultUrl = false;
    }

    protected void setQueryParams(String query) {
        params = query;
    }

    protected void showLoading() {
        loadingMessage = "正在加载...";
    }

    /** The cached first page shows at once, and the request still runs to replace it. */
    protected void startLoad(String url) {
        baseUrl = url;
        if (pageNo == loadedPage) {
            loadCache();
        }
        requestPage();
    }

    protected void resetList() {
        pageNo = loadedPage;
        loadingMore = false;
        items.clear();
        adapter.setHasMore(true);
        refreshList();
    }

    protected Object getListItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    protected void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Example for article 5, page 1 with the default query:
     * "u_account=..&u_code=..&u_sign=..&a_id=5&p_size=10&p_no=1".
     * Without a session there is no default query, and the page counts as failed.
     */
    private void requestPage() {
        String query = params.length() > 0 ? params + "&" : "";
        query += "p_size=" + pageSize + "&p_no=" + pageNo;
        if (useDefaultUrl) {
            String prefix = ServerApi.defaultQuery();
            if (prefix == null) {
                onError(0);
                return;
            }
            query = prefix + "&" + query;
        }
        postRequest(0, baseUrl, query, loadingMessage);
    }

    private void loadMore() {
        if (!loadingMore) {
            loadingMore = true;
            pageNo += 1;
            requestPage();
            refreshList();
        }
    }

    private void loadCache() {
        String cached = cacheName.length() > 0 ? fileStore.load(keyBuilder.cacheKey(cacheName)) : null;
        ArrayList<Object> rows = cached != null ? parseList(cached) : null;
        if (rows != null) {
            items.clear();
            items.addAll(rows);
            refreshList();
        }
    }

    private View createLoadMoreView() {
        LinearLayout itemLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.list_more_note_item, null);
        TextView contentTV = (TextView) itemLayout.findViewById(R.id.list_more_note_tv);
        contentTV.setText(loadingMore ? "加载..." : "更多");
        return itemLayout;
    }

    /** A page shorter than pageSize is the last one; the first page replaces the list. */
    @Override
    protected void onResponse(int requestType) {
        ArrayList<Object> rows = parseList(getResponse());
        if (rows == null) {
            onError(requestType);
            return;
        }
        adapter.setHasMore(rows.size() >= pageSize);
        if (pageNo == loadedPage) {
            items.clear();
            if (cacheName.length() > 0) {
                fileStore.save(getResponse(), keyBuilder.cacheKey(cacheName));
            }
        }
        items.addAll(rows);
        loadingMore = false;
        refreshList();
    }

    @Override
    protected void onError(int requestType) {
        if (loadingMore) {
            loadingMore = false;
            pageNo--;
            refreshList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_sample_list_view);
        listView = (ListView) findViewById(R.id.share_sample_list_view_lv);
        titleView = (TextView) findViewById(R.id.share_sample_list_view_title_iv);
        findViewById(R.id.share_sample_list_view_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new ItemAdapter(items, this) {
            @Override
            protected View createMoreView() {
                return createLoadMoreView();
            }

            @Override
            protected View createRowView(Object data, int position) {
                return createItemView(data, position);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < items.size()) {
                    BaseListActivity.this.onItemClick(items.get(position), position);
                } else {
                    loadMore();
                }
            }
        });
        loadData();
    }
}
