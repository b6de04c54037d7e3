package com.example.mls.mdspaipan.user;

/**
 * Plain holder; sex starts at 1, commentId at 0, and the strings start empty.
 */
public class Notice {
    String userName = "";
    String userPid = "";
    int sex = 1;
    int commentId = 0;
    String userId = "";
    String text = "";
    long time = 0;
}
