package com.example.mls.mdspaipan.user;

/**
 * One saved case of the local collection, as UserCollectionListForm reads it from CollectionDao
 * and PopupNote shows its notes. Strings start as "", numbers at 0, flags false.
 */
public class CollectionItem {
    public int userId = 0;
    public String name = "";
    public String password = "";
    public int sex = 0;
    public String saveTime = "";
    public boolean fromCollection = false;
    public int versionCode = 0;

    /** "year#month#day#hour#minute" texts and the fields parsed from them. */
    public String solarText = "";
    public String lunarText = "";
    public int solarYear = 0;
    public int solarMonth = 0;
    public int solarDay = 0;
    public int lunarYear = 0;
    public int lunarMonth = 0;
    public int lunarDay = 0;
    public int hour = 0;
    public int minute = 0;
    public String extraInfo = "";

    public boolean solar = false;
    public boolean leap = false;
    public boolean isDebug = false;
    public boolean vibrateEnabled = false;
    public boolean nightMode = false;

    public String noteTitle = "";
    public String noteText = "";
    public String analysis = "";

    public String familyNote = "";
    public String educationNote = "";
    public String careerNote = "";
    public String marriageNote = "";
    public String wealthNote = "";
    public String decadeLuckNote = "";
    public String yearLuckNote = "";
    public String otherNote = "";
    public String analysisNote = "";
}
