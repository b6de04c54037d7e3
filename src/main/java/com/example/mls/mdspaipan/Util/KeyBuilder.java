package com.example.mls.mdspaipan.Util;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Paths of the app's files on the external storage: list caches by name, the local collection
 * database (the file that a move out sends) and the file that a move in downloads.
 */
public class KeyBuilder {

    private String baseDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "mdspaipan");
        dir.mkdirs();
        return dir.getPath();
    }

    public String cacheKey(String name) {
        return baseDir() + "/cache_" + name + ".json";
    }

    public String getExportPath() {
        return baseDir() + "/collection.db";
    }

    public String getImportPath() {
        return baseDir() + "/collection_in.db";
    }

    /** Drops the downloaded copy once its cases are in the local collection. */
    public boolean applyImport() {
        return SQLiteDatabase.deleteDatabase(new File(getImportPath()));
    }
}
