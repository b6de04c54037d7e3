/*
 * Builds the server URLs for the article, user and collection screens on ServerApi.host(), and
 * passes signing and the default query through to ServerApi unchanged.
 */
package com.example.mls.mdspaipan.user;

/**
 * Request paths of the article and collection screens; their signing is ServerApi's.
 */
public class RequestSigner {

    public static String sign(String params) {
        return ServerApi.signParams(params);
    }

    public static String getAuthParams() {
        return ServerApi.defaultQuery();
    }

    public static String articlePostUrl() {
        return ServerApi.host() + "/artic/post";
    }

    public static String getEditArticleUrl() {
        return ServerApi.host() + "/artic/edit";
    }

    public static String buildUserQuery(String userId) {
        // The user id is appended to the query as given.
        return ServerApi.host() + "/user/info?u_id=" + userId;
    }

    public static String getMoveOutUrl() {
        return ServerApi.host() + "/collection/out";
    }

    /**
     * The token is placed as given into the u_p_id query parameter.
     */
    public static String getMoveInUrl(String token) {
        return ServerApi.host() + "/collection/in?u_p_id=" + token;
    }

    public static String getMoveCleanUrl() {
        return ServerApi.host() + "/collection/clean";
    }
}
