package com.example.mls.mdspaipan.user;

/**
 * Plain holder; type starts at 1, status at 0, and the strings start empty.
 */
public class Notice {
    String title = "";
    String content = "";
    int type = 1;
    int status = 0;
    String url = "";
    String image = "";
    long timestamp = 0;
}
