package com.example.mls.mdspaipan.user;

/**
 * Plain item holder; mode starts at 1, index at 0, and the strings start empty.
 */
public class SimpleItem {
    public String title = "";
    public String subtitle = "";
    public String value = "";

    public int mode = 1;
    public int index = 0;
}
