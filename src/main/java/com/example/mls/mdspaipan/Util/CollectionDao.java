package com.example.mls.mdspaipan.Util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The local collection of saved cases, a SQLite file at KeyBuilder.getExportPath().
 */
public class CollectionDao {

    /**
     * Columns in the order that UserCollectionListForm.queryCollections reads them by index.
     * Dates are "year#month#day#hour#minute", the note is "title#text", flags are 1 or 0 and the
     * save time is in epoch milliseconds.
     */
    static final String SCHEMA = "create table if not exists collection ("
            + "user_id integer primary key autoincrement, user_name text default '', "
            + "user_sex integer default 0, user_solar_text text default '', "
            + "user_lunar_text text default '', user_is_solar integer default 0, "
            + "user_debug integer default 0, user_note text default '', user_leap integer default 0, "
            + "user_vibrate integer default 0, user_night integer default 0, "
            + "note_family text default '', note_education text default '', "
            + "note_career text default '', note_marriage text default '', "
            + "note_wealth text default '', note_decade_luck text default '', "
            + "note_year_luck text default '', note_other text default '', "
            + "user_analysis text default '', user_version integer default 0, "
            + "user_save_time integer default 0)";

    private SQLiteDatabase db = null;

    public boolean open() {
        try {
            db = SQLiteDatabase.openOrCreateDatabase(new KeyBuilder().getExportPath(), null);
            db.execSQL(SCHEMA);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            db = null;
            return false;
        }
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    public int deleteById(int id) {
        return db.delete("collection", "user_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * One page, newest first; where is "" or a "where ..." clause. Returns null when the database
     * can't be opened.
     */
    public Cursor queryPage(int page, int pageSize, String where) {
        if (db == null && !open()) {
            return null;
        }
        return db.rawQuery("select * from collection " + where + " order by user_save_time desc"
                        + " limit cast(? as integer) offset cast(? as integer)",
                new String[]{String.valueOf(pageSize), String.valueOf(page * pageSize)});
    }

    /**
     * Adds the cases of the file that a move in downloaded (KeyBuilder.getImportPath()) to the
     * local collection, each under a new id.
     */
    public boolean importDownloaded() {
        if (!open()) {
            return false;
        }
        SQLiteDatabase in = null;
        try {
            in = SQLiteDatabase.openDatabase(new KeyBuilder().getImportPath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = in.rawQuery("select * from collection", null);
            ContentValues values = new ContentValues();
            while (cursor.moveToNext()) {
                values.clear();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                values.remove("user_id");
                db.insert("collection", null, values);
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                in.close();
            }
            close();
        }
    }
}
