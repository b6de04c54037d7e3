package com.example.mls.mdspaipan.Util;

import java.security.MessageDigest;

/**
 * The digest that LoginHelper stores as the password and signs requests with: lowercase hex MD5
 * of the UTF-8 bytes.
 */
public class Encoder {

    public static String encode(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
