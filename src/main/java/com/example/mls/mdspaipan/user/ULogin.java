/*
 * Login screen. login reads the two fields, refuses empty input with a toast, and posts the
 * account and the encoded password through AsyncActivity.postRequest as request type 0. onResponse
 * parses the JSON reply. A non-zero r_code goes first to LoginHelper.handleErrorCode and otherwise
 * shows a wrong-credentials toast. r_code 0 stores the account, password, u_code and u_p_id token,
 * then finishes the screen. The account and password fields keep what login read, so that
 * onResponse stores the same values that were sent.
 */
package com.example.mls.mdspaipan.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.AsyncActivity;
import com.example.mls.mdspaipan.Util.Encoder;
import com.example.mls.mdspaipan.Util.LoginHelper;

import org.json.JSONObject;

/**
 * The login screen that LoginHelper opens. The server checks the account and the password's
 * digest; a good login stores the session through LoginHelper and closes the screen.
 */
public class ULogin extends AsyncActivity {

    EditText accountInput;
    EditText passwordInput;
    String account = "";
    String password = "";

    private void login() {
        // Only the account is trimmed. The password is sent as typed, so spaces in it count, while
        // an all-space account trims to empty and is refused below.
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString();
        if (account.length() < 1 || password.length() < 1) {
            Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Only the password is encoded; the account goes into the query as typed. An exception
            // from encoding or from starting the request lands in the catch and shows the failure
            // toast.
            String params = "u_account=" + account + "&u_pwd=" + Encoder.encode(password);
            postRequest(0, ServerApi.loginUrl(), params, "正在登录...");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * u_code is the last code the server has seen for the account; signing goes on from it.
     */
    @Override
    protected void onResponse(int requestType) {
        try {
            // A reply that is not JSON, or lacks r_code, u_code or u_p_id, throws here or below
            // and ends in onError's toast, with the screen left open.
            JSONObject obj = new JSONObject(getResponse());
            int rCode = obj.getInt("r_code");
            if (rCode != 0) {
                // The code counts as a wrong account or password only when handleErrorCode reports
                // that it did not deal with it.
                if (!LoginHelper.handleErrorCode(rCode, this)) {
                    Toast.makeText(this, "手机号或密码错误", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            LoginHelper.saveAccount(account, this);
            LoginHelper.savePassword(password, this);
            LoginHelper.saveUserId(obj.getLong("u_code"), this);
            LoginHelper.setToken(obj.getString("u_p_id"));
            LoginHelper.saveAllCredentials(this);
            LoginHelper.phone = account;
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            // Finishing is the only sign of success that callers get; AppTestBase.login waits for
            // isFinishing to know the login went through.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            onError(requestType);
        }
    }

    @Override
    protected void onError(int requestType) {
        Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ulogin);
        accountInput = (EditText) findViewById(R.id.ulogin_account_et);
        passwordInput = (EditText) findViewById(R.id.ulogin_password_et);
        findViewById(R.id.ulogin_login_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }
}
