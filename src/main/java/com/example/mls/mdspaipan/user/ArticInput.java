/*
 * Screen for writing and posting an article, with a category spinner, a title field, a body field
 * and a confirm icon that submits. On submit, validateInput checks the category, title and content
 * and stores the trimmed title and content in fields. submitArticle then URL-encodes them into a
 * form string, signs it with RequestSigner and posts it as request code 0. The server's JSON reply
 * arrives in onResponse, which closes the screen only when r_code is 0.
 */
package com.example.mls.mdspaipan.user;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.AsyncActivity;
import com.example.mls.mdspaipan.Util.LoginHelper;

import org.json.JSONObject;

public class ArticInput extends AsyncActivity {

    EditText contentInput;
    EditText titleInput;
    /**
     * These are set by validateInput and hold the trimmed text that submitArticle sends.
     */
    String title = "";
    String content = "";
    boolean busy = false;

    Spinner styleSpinner = null;
    /**
     * This is the spinner position of the chosen category; position 0 is the prompt entry, which
     * validation rejects.
     */
    int styleIndex = 0;

    private void exitPage(){
        finish();
    }

    private void setupStyleSpinner(){

        if (styleSpinner!=null) {

            // Position 0 is a prompt, so the three real categories are sent as style 1 to 3.
            String[] arr1 = {"点击设置文章类别","基础理论", "方法技巧", "时局名例"};
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr1);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            styleSpinner.setAdapter(adapter1);
            styleSpinner.setPrompt("点击设置答案");
            styleSpinner.setSelection(0, true);
            styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The position is stored as is, so it matches the index in arr1.
                    styleIndex = arg2;
                    Log.v("test", "style " + styleIndex);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });
        }
    }

    /**
     * Returns false at the first failed check, after showing a toast for a missing category, an
     * empty title or a short body. Content length is measured after trimming, so " 123456789 " (9
     * characters after trim) is rejected, while ten characters pass.
     */
    private boolean validateInput(){

        boolean mark = false;
        if (styleIndex<=0){
            Toast.makeText(this, "请选择文章类别", Toast.LENGTH_SHORT).show();
            return mark;
        }
        title = titleInput.getEditableText().toString();
        if (title!=null){
            title = title.trim();
            if (title.length()<1){
                Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
                return mark;
            }
        }
        else{
            return mark;
        }
        content = contentInput.getEditableText().toString();
        if (content!=null){
            content = content.trim();
            if (content.length()<10){
                Toast.makeText(this, "文章内容不能少于10个字符", Toast.LENGTH_SHORT).show();
                return mark;
            }
        }
        else{
            return mark;
        }
        mark = true;
        return mark;
    }

    private void onSubmitClick(){

        submitArticle();
    }

    private void submitArticle(){

        // Nothing is sent unless validation passes, and validation also refreshes title and
        // content from the inputs.
        if (validateInput()){

            String url = RequestSigner.articlePostUrl();
            // Example: category 2, title "a&b", content "0123456789" gives
            // "style=2&title=a%26b&content=0123456789".
            String param = "style="+styleIndex+"&title="+Uri.encode(title)
                    +"&content="+Uri.encode(content);
            // The signed string is posted as the request body.
            String body = RequestSigner.sign(param);
            postRequest(0,
                    url,body, "正在提交...");
        }
    }

    @Override
    protected void onResponse(int reqCode) {

        Log.v("test", getResponse());

        try{

            JSONObject obj = new JSONObject(getResponse());
            int rCode = obj.getInt("r_code");

            // A non-zero code goes to LoginHelper first, and the failure toast appears only when
            // it reports the code as not handled.
            if (rCode!=0){

                boolean flag = LoginHelper.handleErrorCode(rCode,this);
                if (!flag){
                    Toast.makeText(ArticInput.this,"提交失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            Toast.makeText(ArticInput.this, "发表成功", Toast.LENGTH_SHORT).show();
            // The screen closes only after the server has confirmed the post.
            finish();
        }
        catch(Exception e){

            // A reply that is not JSON or lacks r_code ends up here and counts as a failed submit.
            e.printStackTrace();
            Toast.makeText(ArticInput.this,"提交失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onError(int reqCode) {
        // A network failure shows the same toast and leaves the screen open with its input intact.
        Toast.makeText(ArticInput.this, "提交失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRequestStart(int reqCode) {

    }

    @Override
    protected void onRequestCancel(int reqCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artic_input);

        titleInput = (EditText) findViewById(R.id.artic_input_title_et);
        contentInput = (EditText) findViewById(R.id.artic_input_content_et);
        ImageView okView = (ImageView) findViewById(R.id.activity_artic_input_title_ok_iv);
        ImageView backView = (ImageView) findViewById(R.id.activity_artic_input_title_back_iv);
        styleSpinner = (Spinner) findViewById(R.id.artic_input_style_sp);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitPage();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onSubmitClick();
            }
        });

        // The spinner is looked up above, so its setup must come after findViewById has assigned
        // it.
        setupStyleSpinner();

    }
}
