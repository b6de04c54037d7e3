package com.example.mls.mdspaipan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.example.mls.mdspaipan.Util.LoginHelper;
import com.example.mls.mdspaipan.user.ServerApi;
import com.example.mls.mdspaipan.user.ULogin;
import com.example.mls.mdspaipan.user.ZanUserList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void goodLoginStoresTheSessionAndSignedRequestsPass() throws Exception {
        assertFalse(LoginHelper.checkLogin(context));
        assertNull("no session, no signature", ServerApi.defaultQuery());

        login("13800000001", "123456");

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(LoginHelper.checkLogin(context));
        ZanUserList likers = open(ZanUserList.class, new Intent().putExtra("a_id", 1)).get();
        ListView list = (ListView) likers.findViewById(R.id.share_sample_list_view_lv);
        // A signed request is accepted: the empty page replaces the "more" row.
        waitForRows(list, 0);

        // A replayed code is answered 5, which opens the login screen.
        LoginHelper.saveUserId(LoginHelper.getUserId() - 1, context);
        ZanUserList replayed = open(ZanUserList.class, new Intent().putExtra("a_id", 1)).get();
        waitFor(replayed::isFinishing);
        assertEquals(ULogin.class.getName(), next(replayed).getComponent().getClassName());

        LoginHelper.logout(context);
        assertFalse(LoginHelper.checkLogin(context));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        ULogin screen = open(ULogin.class, null).get();
        type(screen, R.id.ulogin_account_et, "13800000001");
        screen.findViewById(R.id.ulogin_login_tv).performClick();
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.ulogin_password_et, "wrong");
        screen.findViewById(R.id.ulogin_login_tv).performClick();
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(LoginHelper.checkLogin(context));
    }

    @Test
    public void disabledAccountGetsCode7Toast() throws Exception {
        ULogin screen = open(ULogin.class, null).get();
        type(screen, R.id.ulogin_account_et, "13800000004");
        type(screen, R.id.ulogin_password_et, "123456");
        screen.findViewById(R.id.ulogin_login_tv).performClick();
        waitFor(() -> "你的账号已被禁用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginHelper.checkLogin(context));
    }
}
