/*
 * Edits an existing article whose id, list index, style and current title and text come from the
 * launching intent and prefill the form. The confirm icon validates the trimmed input, builds a
 * URL-encoded parameter string, signs it and posts it as request 0. A reply with r_code 0 records
 * the edited index and title in SessionUtil's static fields and closes the screen. Failed replies
 * leave the form open.
 */
package com.example.mls.mdspaipan.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.AsyncActivity;
import com.example.mls.mdspaipan.Util.LoginHelper;
import com.example.mls.mdspaipan.Util.SessionUtil;

import org.json.JSONObject;

public class EditArtic extends AsyncActivity {

    EditText titleInput;
    EditText contentInput;

    /**
     * Hold the trimmed values from the last validateInput call, and onEditSuccess reads title
     * after the request returns.
     */
    String title = "";
    String content = "";

    TextView styleView = null;
    /**
     * Stay -1 until loadArticle reads the extras. If a_id or a_index is missing, the fields read
     * after it keep -1.
     */
    int articleId = -1;
    int articleIndex = -1;
    int articleStyle = -1;



    private void goBack() {
        finish();
    }



    /**
     * Must run after onCreate looks up the views, because it writes into them. A missing a_id or
     * a_index shows a toast and leaves the form empty but still open.
     */
    private void loadArticle() {

        Intent intent = getIntent();
        if (intent != null) {

            articleId = intent.getIntExtra("a_id", -1);

            if (articleId < 0) {

                Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
                return;
            }


            articleIndex = intent.getIntExtra("a_index", -1);
            if (articleIndex < 0) {

                Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
                return;
            }

            String cTitle = intent.getStringExtra("art_title");
            String cContent = intent.getStringExtra("art_content");
            articleStyle = intent.getIntExtra("a_style", -1);

            if (cTitle != null && cTitle.length() > 0){
                titleInput.setText(cTitle);
            }

            if (cContent != null && cContent.length() > 0){
                contentInput.setText(cContent);
            }

            String s = "";

            // A style matching none of the three StudyMain types leaves the label empty.
            if (articleStyle == StudyMain.typeBase) {
                s = "基础理论";
            }
            if (articleStyle == StudyMain.typeSkill) {
                s = "方法技巧";
            }

            if (articleStyle == StudyMain.typeSample) {

                s = "时局名例";
            }

            styleView.setText(s);

        }
    }

    private boolean validateInput() {
        boolean valid = false;

        title = titleInput.getEditableText().toString();
        if (title == null)return valid;

        title = title.trim();

        // The title must be nonempty after trimming, so "  abc  " passes as "abc" and "   " is
        // rejected.
        if (title.length() < 1) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            return valid;
        }

        content = contentInput.getEditableText().toString();
        if (content == null)return valid;

        content = content.trim();
        // Example: content of 9 letters surrounded by spaces trims to 9 characters and is
        // rejected.
        if (content.length() < 10) {

            Toast.makeText(this, "文章内容不能少于10个字符", Toast.LENGTH_SHORT).show();
            return valid;
        }

        valid =true;
        return  valid;
    }

    private void submit() {
        submitArticle();
    }


    private void submitArticle() {

        if (!validateInput())return;

        String url = RequestSigner.getEditArticleUrl();

        // Title and content go through Uri.encode so that & or = inside them cannot split the
        // parameter string, while id and style go in as plain numbers.
        String parameters = "a_id="+ articleId + "&a_type=" + articleStyle
                + "&title=" + Uri.encode(title) + "&content=" + Uri.encode(content);

        // The encoded string is passed to RequestSigner.sign, and its result is what gets posted.
        parameters = RequestSigner.sign(parameters);

        postRequest(0, url, parameters, "正在提交...");

    }

    /**
     * Stores the success flag, the index from the intent and the trimmed title in SessionUtil
     * before finishing.
     */
    private void onEditSuccess() {

        SessionUtil.markArticleEdited();

        SessionUtil.editedArticleIndex = articleIndex;
        SessionUtil.editedArticleTitle = title;

        Toast.makeText(this, "编辑成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Only one request type is used here, so the type is not checked. A nonzero r_code that the
     * login helper handles ends silently, while other codes and unparsable replies show the
     * failure toast.
     */
    @Override
    protected void onResponse(int requestType) {

        Log.v("test", getResponse());
        try {
            JSONObject jobj = new JSONObject(getResponse());
            int r_code = jobj.getInt("r_code");
            if (r_code != 0) {
                if (LoginHelper.handleErrorCode(r_code, this))return;

                Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
                return;
            }


            onEditSuccess();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onError(int requestType) {

        Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
    }
    @Override
    protected void onProgress(int percent) {

    }
    @Override
    protected void onFinish(int requestType) {

    }









    /**
     * Views are looked up before loadArticle, which fills them from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_artic);


        titleInput = (EditText)findViewById(R.id.artic_input_title_et);
        contentInput = (EditText)findViewById(R.id.artic_input_content_et);

        ImageView backIv = (ImageView)findViewById(R.id.activity_artic_input_title_back_iv);
        ImageView okIv = (ImageView)findViewById(R.id.activity_artic_input_title_ok_iv);
        styleView = (TextView)findViewById(R.id.artic_input_style_tv);



        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        okIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        loadArticle();
    }
}
