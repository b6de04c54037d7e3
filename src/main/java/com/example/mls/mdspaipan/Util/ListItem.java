package com.example.mls.mdspaipan.Util;

/**
 * Base of the list result holders, such as PageResult.
 */
public class ListItem {
}
