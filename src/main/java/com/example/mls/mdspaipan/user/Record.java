package com.example.mls.mdspaipan.user;

/**
 * Plain field holder; sex starts at 1, everything else starts empty or zero.
 */
public class Record {
    String title = "";
    String userId = "";
    String userName = "";
    String userPid = "";
    int articleId = 0;
    long updateTime = 0;
    long endTime = 0;
    int likeCount = 0;
    int commentCount = 0;
    int score = 0;
    int sex = 1;
    int flag = 0;
}
