/*
 * Holds a width and height, both starting at zero.
 */
package com.example.mls.mdspaipan.user;

public class Size {
    int width = 0;
    int height = 0;
}
