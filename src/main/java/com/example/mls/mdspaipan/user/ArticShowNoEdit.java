/*
 * Shows an article from the values in the launching intent at once, then replaces them with the
 * article the server returns for a_id. The article fetch and the signed like both go through
 * postRequest and come back to onResponse, told apart by the request type. A like raises the shown
 * count and SessionUtil.likeDelta. onResume adds SessionUtil.commentDelta, so the counts stay
 * current without a refetch.
 */
package com.example.mls.mdspaipan.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.AsyncActivity;
import com.example.mls.mdspaipan.Util.LoginHelper;
import com.example.mls.mdspaipan.Util.SessionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * The article page that ArticListView.onItemClick opens: the article fetched by a_id, its author,
 * time, like and comment counts. A like is signed; the like count opens the likers, the comment
 * count the comments and the author's name the user page.
 */
public class ArticShowNoEdit extends AsyncActivity {

    /**
     * Request types passed to postRequest; onResponse and onError receive them back.
     */
    static final int REQUEST_ARTICLE = 0;
    static final int REQUEST_LIKE = 1;

    int articleId = -1;
    String userId = "";
    int likeCount = 0;
    int commentCount = 0;

    TextView titleView;
    TextView nameView;
    TextView timeView;
    TextView zanView;
    TextView plView;
    TextView contentView;

    private void showCounts() {
        zanView.setText("赞 " + likeCount);
        plView.setText("评论 " + commentCount);
    }

    private void showTime(long time) {
        timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
    }

    private Intent screen(Class<?> target) {
        return new Intent(this, target);
    }

    /**
     * Runs only when LoginHelper.checkLoginOrRedirect returns true. The like is then sent with the
     * parameters that ServerApi.signParams builds, and a null result stops it with a data-error
     * toast.
     */
    private void like() {
        if (LoginHelper.checkLoginOrRedirect(this)) {
            String params = ServerApi.signParams("a_id=" + articleId);
            if (params == null) {
                Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty message means no progress dialog is shown for the like.
            postRequest(REQUEST_LIKE, ServerApi.likeUrl(), params, "");
        }
    }

    @Override
    protected void onResponse(int requestType) {
        try {
            JSONObject obj = new JSONObject(getResponse());
            // Any r_code but 0 is a server-side failure. LoginHelper.handleErrorCode gets the
            // first chance to handle it, and a toast naming the failed request appears only when
            // it returns false.
            int rCode = obj.getInt("r_code");
            if (rCode != 0) {
                if (!LoginHelper.handleErrorCode(rCode, this)) {
                    Toast.makeText(this, requestType == REQUEST_LIKE ? "点赞失败" : "数据错误",
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
            if (requestType == REQUEST_LIKE) {
                // The count is raised locally instead of being refetched, and likeDelta lets the
                // article list raise its row by the same amount.
                likeCount++;
                SessionUtil.likeDelta++;
                Toast.makeText(this, "点赞成功", Toast.LENGTH_SHORT).show();
            } else {
                // The fetched values replace those the intent supplied, including u_id, which the
                // author-name click uses.
                titleView.setText(obj.getString("a_title"));
                contentView.setText(obj.getString("a_content"));
                nameView.setText(obj.getString("u_name"));
                userId = obj.getString("u_id");
                showTime(obj.getLong("a_u_t"));
                likeCount = obj.getInt("a_zan");
                commentCount = obj.getInt("a_pl");
            }
            showCounts();
        } catch (Exception e) {
            e.printStackTrace();
            onError(requestType);
        }
    }

    @Override
    protected void onError(int requestType) {
        Toast.makeText(this, "网络操作错误", Toast.LENGTH_SHORT).show();
    }

    /** Comments posted on ArticPlList since the page was last shown are added to its count. */
    @Override
    protected void onResume() {
        super.onResume();
        // The delta is cleared after use, so each posted comment is counted once. For a shown
        // count of 3 and two new comments, the page shows 5.
        if (SessionUtil.commentDelta > 0) {
            commentCount += SessionUtil.commentDelta;
            SessionUtil.commentDelta = 0;
            showCounts();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artic_show_no_edit);
        titleView = (TextView) findViewById(R.id.artic_show_title_tv);
        nameView = (TextView) findViewById(R.id.artic_show_uname_tv);
        timeView = (TextView) findViewById(R.id.artic_show_time_tv);
        zanView = (TextView) findViewById(R.id.artic_show_zan_tv);
        plView = (TextView) findViewById(R.id.artic_show_pl_tv);
        contentView = (TextView) findViewById(R.id.artic_show_content_tv);

        Intent intent = getIntent();
        // Without an a_id, the value defaults to -1, and the fetch below is then skipped.
        articleId = intent.getIntExtra("a_id", -1);
        userId = intent.getStringExtra("u_id");
        likeCount = intent.getIntExtra("a_zan", 0);
        commentCount = intent.getIntExtra("a_pl", 0);
        nameView.setText(intent.getStringExtra("u_name"));
        // A missing up_t shows the time of epoch 0 until the fetch replaces it.
        showTime(intent.getLongExtra("up_t", 0));
        showCounts();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.artic_show_back_iv:
                        finish();
                        break;
                    case R.id.artic_show_like_tv:
                        like();
                        break;
                    case R.id.artic_show_pl_tv:
                        startActivity(screen(ArticPlList.class).putExtra("a_id", articleId));
                        break;
                    case R.id.artic_show_zan_tv:
                        startActivity(screen(ZanUserList.class).putExtra("a_id", articleId));
                        break;
                    // The default branch serves the author-name view, the only other registered
                    // id, and opens that user's page.
                    default:
                        startActivity(screen(UserView.class).putExtra("u_id", userId));
                        break;
                }
            }
        };
        int[] clickable = {R.id.artic_show_back_iv, R.id.artic_show_like_tv, R.id.artic_show_pl_tv,
                R.id.artic_show_zan_tv, R.id.artic_show_uname_tv};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(listener);
        }

        // The listeners are set before this check, so the back button still works when the page
        // has no article.
        if (articleId < 0) {
            Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The article fetch is sent unsigned, unlike the like.
        postRequest(REQUEST_ARTICLE, ServerApi.articleUrl(), "a_id=" + articleId, "正在加载...");
    }
}
