/*
 * Plain holder of an id, name, code and time, all starting empty or zero.
 */
package com.example.mls.mdspaipan.user;

public class Entry {
    int id = 0;
    String name = "";
    String code = "";
    long time = 0;
}
