package com.example.mls.mdspaipan.user;

/**
 * Plain field holder; state starts at 1, everything else starts empty or zero.
 */
public class Record {
    String name = "";
    String content = "";
    String remark = "";
    String extra = "";
    int type = 0;
    long startTime = 0;
    long endTime = 0;
    int count = 0;
    int level = 0;
    int score = 0;
    int state = 1;
    int flag = 0;
}
