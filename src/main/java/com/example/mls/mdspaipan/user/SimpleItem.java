package com.example.mls.mdspaipan.user;

/**
 * Plain item holder; sex starts at 1, index at 0, and the strings start empty.
 */
public class SimpleItem {
    public String name = "";
    public String userId = "";
    public String userPid = "";

    public int sex = 1;
    public int index = 0;
}
