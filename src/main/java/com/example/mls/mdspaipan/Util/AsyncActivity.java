/*
 * Runs HTTP exchanges off the main thread and delivers their outcome back on it. request shows an
 * optional cancelable dialog, starts a thread that calls exchange, and posts the result to
 * handler, which sets response and calls onResponse or onError, then onFinish. exchange writes an
 * in-memory body or a file when one is given, fails on any status but 200, and streams the reply
 * into a file or a UTF-8 string. copy moves the bytes and posts onProgress. The response field and
 * the callbacks are only touched on the main thread.
 */
package com.example.mls.mdspaipan.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.example.mls.mdspaipan.user.ServerApi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Base of the screens that talk to the server. Each request runs on its own thread and reports on
 * the main thread with the request type it was started with: onResponse with the reply in
 * getResponse(), or onError, then onFinish. A non-empty message shows a progress dialog; cancelling
 * it drops the reply and calls onRequestCancel.
 */
public abstract class AsyncActivity extends Activity {

    /**
     * Holds the last delivered reply. It becomes null after a failed request, because the failure
     * path stores the null result before calling onError.
     */
    private String response = "";
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread, even
     * when posted from the worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract void onResponse(int requestType);

    protected abstract void onError(int requestType);

    protected void onProgress(int percent) {
    }

    protected void onFinish(int requestType) {
    }

    protected void onRequestStart(int requestType) {
    }

    protected void onRequestCancel(int requestType) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Signing reads the stored session, so the request paths need the app's context.
        ServerApi.context = getApplicationContext();
    }

    protected String getResponse() {
        return response;
    }

    /** POST of a parameter string. */
    protected void postRequest(int requestType, String url, String params, String message) {
        // A null params still yields a POST: the empty array is non-null, so exchange opens the
        // output with a length of 0.
        byte[] body = params == null ? new byte[0] : params.getBytes(StandardCharsets.UTF_8);
        request(requestType, url, body, null, null, message);
    }

    /** GET of a URL. */
    protected void sendRequest(int requestType, String url, String message) {
        // With no body and no upload, exchange writes nothing, so the connection stays a GET.
        request(requestType, url, null, null, null, message);
    }

    /** POST of a file's bytes. */
    protected void uploadFile(int requestType, String url, String path, String message) {
        request(requestType, url, null, path, null, message);
    }

    /** GET of a file into savePath; the response is then savePath. */
    protected void downloadFile(int requestType, String url, String savePath, String message) {
        request(requestType, url, null, null, savePath, message);
    }

    private void request(final int requestType, final String url, final byte[] body,
                         final String upload, final String download, String message) {
        onRequestStart(requestType);
        // A one-element array lets the cancel listener set a flag that the posted result block
        // reads later; both run on the main thread.
        final boolean[] cancelled = {false};
        ProgressDialog dialog = null;
        if (message != null && message.length() > 0) {
            // The dialog is indeterminate and cancelable. Cancelling only sets the flag; the
            // worker thread keeps running to its end.
            dialog = ProgressDialog.show(this, null, message, true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            cancelled[0] = true;
                            onRequestCancel(requestType);
                        }
                    });
        }
        final ProgressDialog progress = dialog;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                try {
                    reply = exchange(url, body, upload, download);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        // A cancelled request ends here, so neither onResponse, onError nor
                        // onFinish runs for it, and response keeps its previous value.
                        if (cancelled[0]) {
                            return;
                        }
                        response = result;
                        if (result != null) {
                            onResponse(requestType);
                        } else {
                            onError(requestType);
                        }
                        onFinish(requestType);
                    }
                });
            }
        }).start();
    }

    private String exchange(String url, byte[] body, String upload, String download) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        try {
            // Only a body or an upload makes the request write output. The length is known
            // beforehand, so fixed-length streaming mode can send it with a Content-Length header.
            if (body != null || upload != null) {
                long length = body != null ? body.length : new File(upload).length();
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(length);
                InputStream in = body != null ? new ByteArrayInputStream(body) : new FileInputStream(upload);
                copy(in, conn.getOutputStream(), length);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            if (download != null) {
                // getContentLength gives -1 when the length is unknown; copy then posts no
                // progress but still copies everything.
                copy(conn.getInputStream(), new FileOutputStream(download), conn.getContentLength());
                return download;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(conn.getInputStream(), out, conn.getContentLength());
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private void copy(InputStream in, OutputStream out, long length) throws IOException {
        try {
            byte[] chunk = new byte[8192];
            long done = 0;
            int reported = 0;
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
                done += n;
                // Progress is posted only when the whole-number percent grows. For a length of
                // 20000, the first 8192-byte chunk gives 819200 / 20000 = 40, so onProgress(40) is
                // posted. A length of 0 or -1 posts nothing.
                if (length > 0 && done * 100 / length > reported) {
                    final int percent = (int) (done * 100 / length);
                    reported = percent;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onProgress(percent);
                        }
                    });
                }
            }
        } finally {
            // Both streams are closed even when a read or write fails, including the file and
            // connection streams that exchange hands in.
            in.close();
            out.close();
        }
    }
}
