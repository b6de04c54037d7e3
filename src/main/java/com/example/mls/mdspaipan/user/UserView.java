/*
 * Shows one user's profile fetched over the network. onCreate binds the text views and calls
 * loadUser, which reads the "u_id" extra, builds the request with RequestSigner.buildUserQuery and
 * sends it with request code 0 through the AsyncActivity base class. onResponse parses the JSON
 * reply into phone number, name, sex, age and city, and onError only shows the network-error
 * toast.
 */
package com.example.mls.mdspaipan.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;

import org.json.JSONObject;

public class UserView extends com.example.mls.mdspaipan.Util.AsyncActivity {
    TextView pnumberView;
    TextView nameView;

    TextView sexView;

    TextView cityView;
    TextView ageView;

    @Override
    protected void onRequestStart(int what) {

    }

    @Override
    protected void onFinish(int what) {

    }

    @Override
    protected void onResponse(int what) {
        Log.v("test", "initViewByJsonString "+getResponse());
        String pnumber = "";
        String name = "";
        String sex = "";
        // These defaults stay when the JSON can't be parsed, so the views then show empty text and
        // age 0.
        int age = 0;
        String city = "";
        try {
            JSONObject j = new JSONObject(getResponse());
            pnumber = j.optString("u_pnumber");
            name = j.optString("u_name");
            // optInt gives 0 for a missing key, so a missing u_sex shows the female label; values
            // other than 0 or 1 leave sex empty.
            int sexValue = j.optInt("u_sex");
            age = j.optInt("u_age");
            city = j.optString("u_city");
            if(sexValue == 0)
                sex = "女";
            if(sexValue == 1)
                sex = "男";

        } catch (Exception e) {
            e.printStackTrace();
            showNetworkError();
        }

        // The text "nil" in the reply is shown as an empty field.
        if(pnumber.equals("nil")) {
            pnumber = "";
        }
        if(name.equals("nil")) {
            name = "";
        }
        if(city.equals("nil")) {
            city = "";
        }
        pnumberView.setText(pnumber);
        nameView.setText(name);
        sexView.setText(sex);
        ageView.setText(""+age);
        cityView.setText(city);
    }

    @Override
    protected void onError(int what) {
        showNetworkError();
    }


    private void goBack() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_view);

        ImageView backButton = (ImageView) findViewById(R.id.user_view_back_iv);
        pnumberView = (TextView) findViewById(R.id.user_view_pnumber_tv);
        nameView = (TextView) findViewById(R.id.user_view_uname_tv);
        sexView = (TextView) findViewById(R.id.user_view_usex_tv);
        ageView = (TextView) findViewById(R.id.user_view_uage_tv);
        cityView = (TextView) findViewById(R.id.user_view_ucity_tv);



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        loadUser();
    }


    private void loadUser() {
        Intent it = getIntent();
        if(it == null) {
            Toast.makeText(this,"数据错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String id = it.getStringExtra("u_id");
        // A missing or empty id stops here, before any request is sent.
        if(id == null || id.length() < 1) {
            Toast.makeText(this,"数据错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String req = RequestSigner.buildUserQuery(id);
        sendRequest(0, req, "");
    }

    private void showNetworkError() {
        Toast.makeText(this,"网络操作错误", Toast.LENGTH_SHORT).show();
    }

}
