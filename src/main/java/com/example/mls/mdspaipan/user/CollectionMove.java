/*
 * Moves the user's saved case collection between phones through a server: one option uploads a
 * local export file, the other downloads it back and imports it. Each action asks for confirmation
 * in a dialog, checks login, then starts an asynchronous AsyncActivity request tagged with a
 * request type. onResponse dispatches on that type: 0 is the upload, and 1 is the download, whose
 * import then posts a clean-up request tagged 2. Type 2 completes the move-in, so the move-in
 * success path runs only after both the download and the clean-up request return.
 */
package com.example.mls.mdspaipan.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.AsyncActivity;
import com.example.mls.mdspaipan.Util.CollectionDao;
import com.example.mls.mdspaipan.Util.KeyBuilder;
import com.example.mls.mdspaipan.Util.LoginHelper;
import com.example.mls.mdspaipan.Util.SessionUtil;

import java.io.File;

import org.json.JSONObject;

public class CollectionMove extends AsyncActivity {

    /**
     * Set by moveOut to the export file path, and the same value is the file handed to uploadFile.
     */
    String localPath = "";



    private void goBack() {
        finish();
    }

    /**
     * The upload starts only from the dialog's positive button; the negative button just closes
     * the dialog.
     */
    private void confirmMoveOut() {
        new AlertDialog.Builder(this).setMessage("转出,用于将本手机案例转移到其他手机\n\n确定转出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveOut();
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void confirmMoveIn() {
        new AlertDialog.Builder(this).setMessage("转入, 用于获取自己已经转出的案例\n\n确定转入吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveIn();
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void moveOut() {

        boolean loginOk;
        // When the login check fails, the method returns before any file is read or request is
        // made.
        loginOk = LoginHelper.checkLoginOrRedirect(this);
        if (!loginOk)return;

        KeyBuilder kb = new KeyBuilder();
        localPath = kb.getExportPath();

        Log.v("test", "moveout " + localPath);

        File f = new File(localPath);
        // A missing export file ends the move-out with a toast and no request.
        if (!f.exists()) {
            Toast.makeText(this, "无本地数据", Toast.LENGTH_SHORT).show();
            return;
        }

        // The limit is 1024 * 1024 * 5 = 5,242,880 bytes, so a file of 5,242,881 bytes is refused
        // and one of exactly 5,242,880 is sent.
        if (f.length() > 1024 * 1024 * 5) {
            Toast.makeText(this, "本地数据太大", Toast.LENGTH_SHORT).show();
            return;
        }

        // assemble url

        String url = RequestSigner.getMoveOutUrl();

        String paramStr = RequestSigner.getAuthParams();

        // The auth parameters go into the query string because the request body carries the file;
        // with url U and params P the request goes to U?P.
        url += "?" + paramStr;

        Log.v("test", url + "," + paramStr);

        // Type 0 routes the reply to onMoveOutResponse and a failure to the move-out toast in
        // onError.
        uploadFile(0, url, localPath, "正在导出...");

    }

    private void moveIn() {

        boolean loginOk;
        loginOk = LoginHelper.checkLoginOrRedirect(this);
        if (!loginOk)return;

        // get token and download the exported data
        String token = LoginHelper.getToken();
        // The login token is built into the URL itself rather than sent as separate parameters.
        String url = RequestSigner.getMoveInUrl(token);

        String savePath = (new KeyBuilder()).getImportPath();
        Log.v("test", url + "," + savePath);

        // Type 1 makes onResponse call connectThenClean, not onMoveInResponse; the move-in reply
        // is parsed only after the later clean-up request.
        downloadFile(1, url, savePath, "正在导入...");

    }



    /**
     * An r_code of 0 means success and closes the screen. A code the login helper handles stops
     * here, and any other code or an unparsable reply shows a failure toast.
     */
    private void onMoveOutResponse() {

        Log.v("test", getResponse());

        try {
            JSONObject jobj = new JSONObject(getResponse());

            int rcode = jobj.getInt("r_code");

            if (rcode != 0) {
                if (LoginHelper.handleErrorCode(rcode, this))return;

                Toast.makeText(this, "转出失败", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(this, "转出成功", Toast.LENGTH_SHORT).show();
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs on the clean-up reply (type 2). A nonzero r_code returns without a toast of its own,
     * whether or not the login helper handled it. On 0 it shows success, calls applyImport,
     * finishes, and then marks the collection imported in SessionUtil.
     */
    private void onMoveInResponse() {

        Log.v("test", getResponse());

        try {

            JSONObject jobj = new JSONObject(getResponse());

            int rcode = jobj.getInt("r_code");

            if (rcode != 0) {
                if (LoginHelper.handleErrorCode(rcode, this))return;
                else return;
            }

            Toast.makeText(this, "转入成功", Toast.LENGTH_SHORT).show();
            KeyBuilder kb = new KeyBuilder();
            kb.applyImport();

            finish();
            SessionUtil.markCollectionImported();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void cleanUp() {
        // Posts the auth parameters to the clean-up URL as type 2, which routes the reply to
        // onMoveInResponse.
        postRequest(2, RequestSigner.getMoveCleanUrl(),
                RequestSigner.getAuthParams(), "正在清理");

    }

    private void connectThenClean() {
        Toast.makeText(CollectionMove.this, "正在对接", Toast.LENGTH_SHORT).show();

        // The import runs synchronously here, before the clean-up request is built.
        CollectionDao cd = new CollectionDao();
        boolean ok = cd.importDownloaded();

        // The server copy is cleaned only after the downloaded data imported successfully. On
        // failure nothing is sent, and the failure toast appears.
        if (ok) {

            cleanUp();
        } else {
            Toast.makeText(CollectionMove.this, "转入失败", Toast.LENGTH_SHORT).show();

        }
    }



    /**
     * Each type is tested separately, and a type other than 0, 1 or 2 is ignored.
     */
    @Override
    protected void onResponse(int requestType) {
        if (requestType == 0) {
            onMoveOutResponse();
        }

        if (requestType == 1) {
            connectThenClean();
        }

        if (requestType == 2) {
            onMoveInResponse();
        }
    }
    /**
     * Only types 0 and 1 show a failure toast; a failed type 2 request shows nothing here.
     */
    @Override
    protected void onError(int requestType) {

        if (requestType == 0) {
            Toast.makeText(CollectionMove.this, "转出失败", Toast.LENGTH_SHORT).show();
        }

        if (requestType == 1) {
            Toast.makeText(CollectionMove.this, "转入失败", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onProgress(int percent) {

    }
    @Override
    protected void onFinish(int requestType) {

    }



    /**
     * Wires the two option rows to their confirmation dialogs and the back icon to finish, then
     * initialises SessionUtil.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_move);

        ImageView backIv = (ImageView)findViewById(R.id.collection_move_title_back_iv);
        LinearLayout moveOutLl = (LinearLayout)findViewById(R.id.collection_move_out_ll);
        LinearLayout moveInLl = (LinearLayout)findViewById(R.id.collection_move_in_ll);

        moveOutLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmMoveOut();
            }
        });

        moveInLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmMoveIn();
            }
        });


        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });



        SessionUtil.init();
    }
}
