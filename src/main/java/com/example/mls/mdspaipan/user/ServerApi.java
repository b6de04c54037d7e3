package com.example.mls.mdspaipan.user;

import android.content.Context;

import com.example.mls.mdspaipan.Util.AuthCode;
import com.example.mls.mdspaipan.Util.LoginHelper;

/**
 * The server's address and request paths, and the signed account fields that requests carry.
 * The address is the one setting: the system property "mdspaipan.server", by default the
 * stand-in server of stubs/ on this machine.
 */
public class ServerApi {

    /** The app's context, for the stored session; AsyncActivity sets it. */
    public static Context context = null;

    public static String host() {
        return System.getProperty("mdspaipan.server", "http://127.0.0.1:8090");
    }

    /**
     * "u_account=..&u_code=..&u_sign=.." from LoginHelper.nextRecord, so each call signs a new
     * code. Null when there is no session.
     */
    public static String defaultQuery() {
        AuthCode auth = context == null ? null : LoginHelper.nextRecord(context);
        if (auth == null) {
            return null;
        }
        return "u_account=" + LoginHelper.getAccount() + "&u_code=" + auth.code + "&u_sign=" + auth.sign;
    }

    /** The params with the signed account fields after them, or null when there is no session. */
    public static String signParams(String params) {
        String auth = defaultQuery();
        return auth == null ? null : params + "&" + auth;
    }

    public static String loginUrl() {
        return host() + "/login";
    }

    public static String articleListUrl() {
        return host() + "/artic/list";
    }

    public static String articleUrl() {
        return host() + "/artic/get";
    }

    public static String likeUrl() {
        return host() + "/artic/zan";
    }

    /** The users who liked an article. */
    public static String likeUserListUrl() {
        return host() + "/artic/zan/list";
    }

    public static String commentListUrl() {
        return host() + "/artic/pl/list";
    }

    public static String commentPostUrl() {
        return host() + "/artic/pl";
    }

    public static String getScoreUserListUrl() {
        return host() + "/paper/score/users";
    }

    public static String getQuestionUserListUrl() {
        return host() + "/paper/question/users";
    }
}
