/*
 * Plain article holder; position starts at -1 and every other field starts empty or zero.
 */
package com.example.mls.mdspaipan.user;

public class Article {
    int id = 0;

    String title = "";
    String author = "";
    String cover = "";
    String summary = "";

    long created = 0;
    long updated = 0;
    long expire = 0;

    int position = -1;
}
