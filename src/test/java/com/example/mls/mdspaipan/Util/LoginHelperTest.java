package com.example.mls.mdspaipan.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void extractDigitsTakesTheFirstRun() {
        assertEquals("12", LoginHelper.extractDigits("ab12c34", 2));
        assertEquals("99", LoginHelper.extractDigits("x99", 3));
        assertEquals("", LoginHelper.extractDigits("abc", 2));
        assertNull(LoginHelper.extractDigits("a1", 3));
        assertNull(LoginHelper.extractDigits(null, 0));
    }

    @Test
    public void newContentFlagsFollowTheStoredTimes() {
        LoginHelper.checkNewContent(context, 100, 0, -1, 5, 5);
        assertTrue(LoginHelper.baseUpdated);
        assertTrue("never saved reads as -1", LoginHelper.skillUpdated);
        assertFalse(LoginHelper.sampleUpdated);

        LoginHelper.saveBaseUpdateTime(context);
        LoginHelper.savePracticeUpdateTime(context);
        assertFalse(LoginHelper.baseUpdated);
        LoginHelper.checkNewContent(context, 100, 0, -1, 6, 5);
        assertFalse("stored 100 against 100", LoginHelper.baseUpdated);
        assertTrue("stored 5 against 6", LoginHelper.practiceUpdated);

        LoginHelper.saveNoteUpdateTime(context);
        LoginHelper.checkLocalUpdate(context);
        assertFalse(LoginHelper.noteUpdated);
        assertTrue(LoginHelper.skillUpdated);
    }

    @Test
    public void firstShownAndLastNidAreStored() {
        LoginHelper.firstShown = false;
        assertFalse(LoginHelper.isFirstShown(context));
        LoginHelper.markFirstShown(context);
        assertTrue(LoginHelper.isFirstShown(context));

        assertEquals(-1, LoginHelper.getLastNid(context));
        assertTrue(LoginHelper.saveLastNid(context, 42));
        assertEquals(42, LoginHelper.getLastNid(context));
    }

    /** The signature is Encoder.encode(stored digest + next id), and logout ends the session. */
    @Test
    public void nextRecordSignsTheNextIdUntilLogout() throws Exception {
        LoginHelper.saveAccount("13800000001", context);
        LoginHelper.savePassword("123456", context);
        LoginHelper.saveUserId(41, context);
        LoginHelper.saveAllCredentials(context);
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Encoder.encode("123456"));

        AuthCode auth = LoginHelper.nextRecord(context);
        assertEquals(42, auth.code);
        assertEquals(Encoder.encode(Encoder.encode("123456") + "42"), auth.sign);
        assertEquals(auth.sign, LoginHelper.getEncryptedId(context));
        assertTrue(LoginHelper.checkLogin(context));

        LoginHelper.logout(context);
        assertFalse(LoginHelper.checkLogin(context));
        assertNull(LoginHelper.nextRecord(context));
    }
}
