/*
 * One user row filled by ZanUserList.parseList; sex starts at 0.
 */
package com.example.mls.mdspaipan.user;

public class UserEntry {
    String userId = "";
    long time = 0;
    String name = "";
    String pId = "";
    int sex = 0;
}
