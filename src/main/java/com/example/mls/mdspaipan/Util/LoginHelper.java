/*
 * Keeps the signed-in user's account, password, user id and token in static fields and mirrors
 * them into one private SharedPreferences file, so every method here reads or writes the same
 * shared state. checkLogin trusts the in-memory fields while AppState.isVip is true; otherwise it
 * restores them from storage, but only when the stored login flag equals isLogon. logout
 * overwrites the stored entries and empties the fields. nextRecord and getEncryptedId reload
 * credentials from storage and pass password plus user id to Encoder.encode. Separately,
 * checkNewContent records five server timestamps and flags each content kind whose stored time is
 * older, and the matching save method then stores that timestamp and clears its flag.
 */
package com.example.mls.mdspaipan.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.example.mls.mdspaipan.user.AppState;
import com.example.mls.mdspaipan.user.ULogin;

public class LoginHelper {
    /**
     * Preference key and value that mark the note as already shown; isFirstShown compares the
     * stored string against noteShowValue.
     */
    private static String shareNotShowKey = "bzShareNotShow";
    private static String noteShowValue = "note_show";

    /**
     * Keys inside prefsName; renaming any of them leaves values already stored on a device
     * unreadable by this class.
     */
    private static String loginTimeKey = "loginTime";
    private static String loginFlagKey = "loginFlag";
    private static String ppNumberKey = "ppNumber";
    private static String passwordKey = "pwwdw";
    private static String accountKey = "mmbilel";
    private static String userIdKey = "dcode";
    private static String dcodeStrKey = "dcodstr";
    private static String tokenKey = "token";

    /**
     * Name of the one preferences file this class opens, always in MODE_PRIVATE.
     */
    private static String prefsName = "ppUULogin";
    /**
     * In-memory copies of the stored credentials, overwritten by loadCredentials and
     * restoreSession; an empty account or password, or a userId of 0, counts as not signed in.
     */
    private static String account = "";
    private static long userId = 0;
    private static String dcodeStr = "";
    private static String password = "";

    /**
     * Public, so it can change without setToken; it reaches storage only through
     * saveAllCredentials or saveLoginState, and restoreSession reads it back.
     */
    public static String token = "";
    public static String gender = "男";
    public static int age = 18;
    public static String nickname = "";
    public static String phone = "";

    public static String regAction = "reg";
    public static String updAction = "upd";

    /**
     * Caches a true isFirstShown answer so later calls skip the preferences read; nothing in this
     * class sets it back to false.
     */
    static boolean firstShown = false;
    static String firstShownKey = "bIFirstShow";

    static boolean firstShownFlag = true;

    static String lastNidKey = "iLastNId";

    /**
     * Server timestamps recorded by checkNewContent; checkLocalUpdate compares against them and
     * the save methods store them, so they read 0 until checkNewContent runs.
     */
    static long lastBaseTime = 0;
    static long lastSkillTime = 0;
    static long lastSampleTime = 0;
    static long lastPracticeTime = 0;
    static long lastNoteTime = 0;

    /**
     * One flag per content kind, true when the stored timestamp is older than the matching
     * last*Time value.
     */
    public static boolean baseUpdated = false;
    public static boolean skillUpdated = false;
    public static boolean sampleUpdated = false;
    public static boolean practiceUpdated = false;
    public static boolean noteUpdated = false;

    /**
     * Keys under which each kind's last saved timestamp is stored; a missing key reads as -1.
     */
    static String baseTimeKey = "lBaseArticAT";
    static String skillTimeKey = "lSkillArticAT";
    static String sampleTimeKey = "lSampleArticAT";
    static String practiceTimeKey = "lPracticeAT";
    static String noteTimeKey = "lNoteAT";

    public static String getToken() {
        return token;
    }

    public static String getAccount() {
        return account;
    }

    // Returns the first run of digits in str, or null if str is null or shorter than totalDigit.
    public static String extractDigits(String str, int totalDigit) {
        int startIndex = 0;
        int endIndex = 0;
        boolean isStart = false;
        boolean isEnd = false;

        if (str == null) {
            return null;
        }
        int len = str.length();

        // This guard checks the whole string's length, not the digit run: extractDigits("a1", 2)
        // passes it and returns "1".
        if (len < totalDigit) {
            return null;
        }

        // Finds the first digit, then stops at the first non-digit after it; for "ab12c3" the
        // start is 2 and the end is 4, so the result is "12" and the later "3" is ignored.
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            if (ch >= '0' && ch <= '9') {
                if (isStart == false) {
                    startIndex = i;
                    isStart = true;
                }
            } else {
                if (isStart) {
                    endIndex = i;
                    isEnd = true;
                    break;
                }
            }
        }

        // With no non-digit after the run, the run reaches the end and takes len as its end. With
        // no digit at all, the end equals the start, 0, so the substring below is "" rather than
        // null.
        if (isEnd == false) {
            if (isStart) {
                endIndex = len;
            } else {
                endIndex = startIndex;
            }
        }

        if (endIndex < startIndex) {
            return null;
        } else {
            return str.substring(startIndex, endIndex);
        }
    }

    /**
     * The field is set first because persistUserId writes the field, not an argument.
     */
    public static void saveUserId(long newUserId, Context context) {
        userId = newUserId;
        persistUserId(context);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is dropped here.
     */
    public static void persistUserId(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();
        editor.putLong(userIdKey, userId);
        editor.commit();
    }

    /**
     * Records the five server timestamps and sets each update flag when the stored time is
     * smaller. Missing keys read as -1, so on a first run any non-negative server time is flagged.
     * For example, stored 100 and server 150 sets the flag, while equal times leave it false.
     */
    public static void checkNewContent(Context context, long baseA, long skillA, long sampleA, long practiceA, long noteA) {
        lastBaseTime = baseA;
        lastSkillTime = skillA;
        lastSampleTime = sampleA;
        lastPracticeTime = practiceA;
        lastNoteTime = noteA;

        // Flags are reset first so that a kind flagged on an earlier call but now current reads
        // false.
        baseUpdated = false;
        skillUpdated = false;
        sampleUpdated = false;
        practiceUpdated = false;
        noteUpdated = false;
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        long localBaseA = cache.getLong(baseTimeKey, -1);
        long localSkillA = cache.getLong(skillTimeKey, -1);
        long localSampleA = cache.getLong(sampleTimeKey, -1);
        long localPracticeA = cache.getLong(practiceTimeKey, -1);
        long localNoteA = cache.getLong(noteTimeKey, -1);
        if (localBaseA < lastBaseTime) {
            baseUpdated = true;
        }
        if (localSkillA < lastSkillTime) {
            skillUpdated = true;
        }
        if (localSampleA < lastSampleTime) {
            sampleUpdated = true;
        }
        if (localPracticeA < lastPracticeTime) {
            practiceUpdated = true;
        }
        if (localNoteA < lastNoteTime) {
            noteUpdated = true;
        }
    }

    public static void setToken(String newToken) {
        token = newToken;
    }

    /**
     * Stores only the account; the login flag and login time are written by saveAllCredentials or
     * saveLoginState.
     */
    public static void saveAccount(String mobile, Context context) {
        account = mobile;
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();
        editor.putString(accountKey, account);
        editor.commit();
    }

    /**
     * Acts on two server codes and returns false for all others so the caller handles them. Code 5
     * clears isVip, opens ULogin and finishes the activity. Code 7 clears isVip and shows a toast,
     * but the activity stays open.
     */
    public static boolean handleErrorCode(int code, Activity activity) {
        boolean isProcessed = true;
        if (code == 5) {
            AppState.isVip = false;
            activity.startActivity(new Intent(activity, ULogin.class));
            activity.finish();
        } else if (code == 7) {
            AppState.isVip = false;
            Toast.makeText(activity, "你的账号已被禁用", Toast.LENGTH_SHORT).show();
        } else {
            isProcessed = false;
        }
        return isProcessed;
    }

    /**
     * Opens ULogin when checkLogin fails but does not finish the calling activity; the caller
     * decides what to do on a false result.
     */
    public static boolean checkLoginOrRedirect(Activity activity) {
        boolean isLogin = true;
        if (!checkLogin(activity)) {
            activity.startActivity(new Intent(activity, ULogin.class));
            isLogin =  false;
        }
        return isLogin;
    }

    /**
     * Returns commit's result, so false means the value was not written to storage.
     */
    public static boolean saveLastNid(Context context, int prevNid) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();
        editor.putInt(lastNidKey, prevNid);
        return editor.commit();
    }

    public static long getUserId() {
        return userId;
    }

    /**
     * Reloads credentials from storage, advances the stored user id by one, and signs the password
     * followed by the new id. For example, stored id 41 becomes 42 and is persisted, and sign is
     * Encoder.encode of the password followed by "42". Returns null when credentials are
     * incomplete or encoding throws; when encoding throws, the increment has already been
     * persisted.
     */
    public static AuthCode nextRecord(Context context) {
        AuthCode entry = null;

        if (loadCredentials(context)) {
            userId += 1;
            persistUserId(context);
            entry = new AuthCode();
            entry.code = userId;
            String toEncode = password + userId;
            try {
                entry.sign = Encoder.encode(toEncode);
            } catch (Exception e) {
                entry = null;
                e.printStackTrace();
            }
        }

        return entry;
    }

    /**
     * Stores Encoder.encode(pass), not pass, in both the field and the preferences; if encoding
     * throws, both keep their previous value.
     */
    public static void savePassword(String pass, Context context) {
        try {
            password = Encoder.encode(pass);
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();

        editor.putString(passwordKey, password);
        editor.commit();
    }

    /**
     * Encodes the same input as nextRecord's sign but does not advance the id. Returns null when
     * stored credentials are incomplete or encoding throws. As a side effect, the in-memory
     * account, password and id are replaced by the stored ones.
     */
    public static String getEncryptedId(Context context) {
        String result = null;
        if (loadCredentials(context)) {
            String toEncode = password + userId;
            try {
                result = Encoder.encode(toEncode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Empties only the in-memory account, id, password and dcodeStr; token and storage are left
     * unchanged, and logout is the method that also rewrites storage.
     */
    public static void clearSession() {
        account = "";
        userId = 0;
        password = "000000000000000000000";
        dcodeStr = "00000000000000000000";
        password = "";
        dcodeStr = "";
    }

    /**
     * Writes every in-memory credential with the isLogon flag and the current time, then sets
     * AppState.isVip so that checkLogin trusts memory afterwards. saveLoginState writes the same
     * entries but leaves isVip unchanged.
     */
    public static void saveAllCredentials(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();

        editor.putString(passwordKey, password);
        editor.putString(accountKey, account);
        editor.putLong(userIdKey, userId);
        editor.putString(dcodeStrKey, dcodeStr);
        editor.putString(tokenKey, token);
        editor.putString(loginFlagKey, "isLogon");
        long currTime = System.currentTimeMillis();
        editor.putLong(loginTimeKey, currTime);
        editor.commit();
        AppState.isVip = true;
    }

    /**
     * True only when account and password are non-empty and userId is non-zero; token and dcodeStr
     * are not checked.
     */
    private static boolean hasCredentials() {
        boolean result = false;
        if (account != null && account.length() >= 1
                && password != null && password.length() >= 1 && userId != 0) {
            result = true;
        }
        return result;
    }

    public static void saveLoginState(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();
        editor.putString(passwordKey, password);
        editor.putString(accountKey, account);
        editor.putLong(userIdKey, userId);
        editor.putString(dcodeStrKey, dcodeStr);
        editor.putString(tokenKey, token);
        editor.putString(loginFlagKey, "isLogon");
        long currTime = System.currentTimeMillis();
        editor.putLong(loginTimeKey, currTime);
        editor.commit();
    }

    /**
     * Applies the same test as hasCredentials, but first overwrites account, password and userId
     * from storage; token is not reloaded here.
     */
    public static boolean loadCredentials(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        password = cache.getString(passwordKey, "");
        account = cache.getString(accountKey, "");
        userId = cache.getLong(userIdKey, 0);

        boolean result = false;
        if (account != null && account.length() >= 1
                && password != null && password.length() >= 1 && userId != 0) {
            result = true;
        }
        return result;
    }

    /**
     * Sets isVip without checking what was read; checkLogin follows this call with hasCredentials
     * and clears the flag again when the restored values are incomplete.
     */
    public static void restoreSession(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        password = cache.getString(passwordKey, "");
        account = cache.getString(accountKey, "");
        userId = cache.getLong(userIdKey, 0);
        token = cache.getString(tokenKey, "");
        
        AppState.isVip = true;
    }

    /**
     * Overwrites the stored password, user id, dcodeStr and login flag but keeps the stored
     * account; because the flag no longer equals isLogon, a later checkLogin returns false.
     */
    public static void logout(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();
        editor.putString(passwordKey, "000");

        editor.putLong(userIdKey, 0);
        editor.putString(dcodeStrKey, "000000000");
        editor.putString(loginFlagKey, "00");
        editor.commit();
        // Clearing isVip makes checkLogin stop trusting the in-memory fields and consult storage
        // instead.
        AppState.isVip = false;

        Log.v("test", "loginout");
        clearSession();
    }

    /**
     * Fast path: when isVip is set and memory holds full credentials, returns true without reading
     * storage. Otherwise returns true only if the stored flag equals isLogon and the restored
     * values pass hasCredentials; either failure clears isVip and returns false.
     */
    public static boolean checkLogin(Context context) {
        boolean isLogin = true;

        if (!AppState.isVip || !hasCredentials()) {
            SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            account = cache.getString(accountKey, "");

            String isLogon = cache.getString(loginFlagKey, "");
            if (isLogon.equals("isLogon")) {
                restoreSession(context);
                if (hasCredentials()) {
                    AppState.isVip = true;
                } else {
                    isLogin = false;
                    AppState.isVip = false;
                }
            } else {
                isLogin = false;
                AppState.isVip = false;
            }
        }

        return isLogin;
    }

    /**
     * Returns true once markFirstShown has stored noteShowValue. A true answer is cached in
     * firstShown, while a false answer rereads the preferences on every call.
     */
    public static boolean isFirstShown(Context context) {
        boolean result = true;
        if (!firstShown) {
            SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String flag = cache.getString(shareNotShowKey, "");
            if (flag.equals(noteShowValue)) {
                firstShown = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Does not set firstShown; the next isFirstShown call reads the new value from storage.
     */
    public static void markFirstShown(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();
        editor.putString(shareNotShowKey, noteShowValue);
        editor.commit();
    }

    /**
     * Returns -1 when saveLastNid has never stored a value.
     */
    public static int getLastNid(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return cache.getInt(lastNidKey, -1);
    }

    /**
     * Repeats checkNewContent's comparison against the last*Time values already in memory rather
     * than new server times. Before any checkNewContent call those values are 0, so every kind
     * never saved (stored -1) is flagged.
     */
    public static void checkLocalUpdate(Context context) {
        baseUpdated = false;
        skillUpdated = false;
        sampleUpdated = false;
        practiceUpdated = false;
        noteUpdated = false;
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        long localBaseA = cache.getLong(baseTimeKey, -1);
        long localSkillA = cache.getLong(skillTimeKey, -1);
        long localSampleA = cache.getLong(sampleTimeKey, -1);
        long localPracticeA = cache.getLong(practiceTimeKey, -1);
        long localNoteA = cache.getLong(noteTimeKey, -1);
        if (localBaseA < lastBaseTime) {
            baseUpdated = true;
        }
        if (localSkillA < lastSkillTime) {
            skillUpdated = true;
        }
        if (localSampleA < lastSampleTime) {
            sampleUpdated = true;
        }
        if (localPracticeA < lastPracticeTime) {
            practiceUpdated = true;
        }
        if (localNoteA < lastNoteTime) {
            noteUpdated = true;
        }
    }

    /**
     * Marks base content as current by storing lastBaseTime and clearing baseUpdated; it stores 0
     * if checkNewContent has not run yet. The four save methods below do the same for their own
     * kind.
     */
    public static void saveBaseUpdateTime(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();

        editor.putLong(baseTimeKey, lastBaseTime);
        editor.commit();
        baseUpdated = false;
    }

    public static void saveSkillUpdateTime(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();
        editor.putLong(skillTimeKey, lastSkillTime);
        editor.commit();
        skillUpdated = false;
    }

    public static void saveSampleUpdateTime(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();
        editor.putLong(sampleTimeKey, lastSampleTime);
        editor.commit();
        sampleUpdated = false;
    }

    public static void savePracticeUpdateTime(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();
        editor.putLong(practiceTimeKey, lastPracticeTime);
        editor.commit();
        practiceUpdated = false;
    }

    public static void saveNoteUpdateTime(Context context) {
        SharedPreferences cache = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cache.edit();
        editor.putLong(noteTimeKey, lastNoteTime);
        editor.commit();
        noteUpdated = false;
    }
}
