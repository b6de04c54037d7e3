package com.example.mls.mdspaipan.Util;

/**
 * Counters and marks that screens leave for each other while the process runs.
 */
public class SessionUtil {
    /** Comments posted since the article page last showed its count. */
    public static int commentDelta = 0;
    /** Comments posted since the article list last updated its row. */
    public static int listCommentDelta = 0;
    /** Likes given since the article list last updated its row. */
    public static int likeDelta = 0;
    /** The article list row whose article is open. */
    public static int articleIndex = -1;

    public static boolean articleEdited = false;
    public static int editedArticleIndex = -1;
    public static String editedArticleTitle = "";

    private static boolean exitRequested = false;

    public static void init() {
        exitRequested = false;
    }

    public static void markArticleEdited() {
        articleEdited = true;
    }

    /** The collection list closes on its next resume, so it is reopened with the imported cases. */
    public static void markCollectionImported() {
        exitRequested = true;
    }

    public static boolean isExitRequested() {
        return exitRequested;
    }

    public static void clearExitRequest() {
        exitRequested = false;
    }
}
