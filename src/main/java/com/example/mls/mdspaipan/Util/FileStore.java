/*
 * Stores each text as a UTF-8 file whose path is the key, replacing any earlier file, and reads it
 * back whole. Failures are printed and reported as false or null instead of thrown.
 */
package com.example.mls.mdspaipan.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves and loads a text under a key, the path of its file (see KeyBuilder.cacheKey).
 */
public class FileStore {

    /**
     * Returns false on any failure, such as a missing directory. The stream is closed even when
     * the write fails.
     */
    public boolean save(String text, String key) {
        try {
            OutputStream out = new FileOutputStream(key);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Returns null when nothing is stored under the key. */
    public String load(String key) {
        if (!new File(key).exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(key);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                byte[] chunk = new byte[4096];
                int n;
                // Collects the whole file in 4096-byte chunks before decoding, so a multi-byte
                // character split across two chunks still decodes correctly.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
            } finally {
                in.close();
            }
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
