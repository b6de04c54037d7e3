/*
 * Adds paging and status fields to ListItem; nothing shown here assigns them.
 */
package com.example.mls.mdspaipan.user;

public class PageResult extends com.example.mls.mdspaipan.Util.ListItem {
    public int total;

    public String message;
    public int code;

    public String nextToken;
    public String cursor;
    public long timeStamp;
    public int pageIndex;

}
