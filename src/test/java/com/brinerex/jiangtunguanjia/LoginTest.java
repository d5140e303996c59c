/*
 * Drives the login screen through its two fields and its button, then checks which screen it opens
 * next and what it stores in the app's config. Each test goes through submit, and the tests that
 * reach the server wait before asserting, because the login answer arrives asynchronously. The
 * three cases are a complete profile that leads to MainActivity, a user with no name who goes to
 * UserInfoActivity with from_login set, and refusals: two made locally for empty fields and one by
 * the server for a wrong password.
 */
package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.me.UserInfoActivity;


import org.junit.Test;

/** The login screen against the stand-in's users. */
public class LoginTest extends AppTestCase {

    /**
     * Starts a fresh LoginActivity on every call, types both fields and clicks the button. It
     * returns the activity so that callers can wait for it to finish or read the intent it
     * started. Empty strings are typed as they are, which exercises the blank-field checks.
     */
    private static LoginActivity submit(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_mobile_edt)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password_edt)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void loginStoresTheUserAndOpensMain() throws Exception {
        LoginActivity login = submit("13800000001", "123456");
        // The login answer comes back asynchronously, so the stored values below only exist once
        // the screen has finished itself.
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("u0001", Util.getConfigtValueByKey(Constans.UID));
        // The stored token is compared with the one the back-end now holds for u0001, read from
        // the server side, so a token made up locally would fail here.
        assertEquals(backendUser("u0001").get("logintoken").getAsString(), Util.getConfigtValueByKey(Constans.LOGIN_TOKEN));
        assertTrue(Util.isLogin());
        assertEquals("13800000001", Util.getConfigtValueByKey(Constans.UMOBILE));
        assertEquals("张巡护", Util.getConfigtValueByKey(Constans.UNAME));
        assertEquals("male", Util.getConfigtValueByKey(Constans.USEX));
    }

    @Test
    public void userWithoutNameFillsInTheProfileFirst() {
        // On the server, account 13800000002 has no name, so login sends it to the profile screen
        // instead of the main screen.
        LoginActivity login = submit("13800000002", "123456");
        waitUntil(login::isFinishing);
        Intent next = nextStarted(login);
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_login", false));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        submit("", "123456");
        assertEquals("请输入手机号", lastToast());
        submit("13800000001", "");
        assertEquals("请输入密码", lastToast());
        // Nothing was sent: the stand-in gave no token.
        assertEquals("", backendUser("u0001").get("logintoken").getAsString());

        // A wrong password does reach the server, so the refusal toast only shows after the answer
        // arrives. The wait is on the toast rather than on finishing, because the screen has to
        // stay open.
        LoginActivity wrong = submit("13800000001", "654321");
        waitUntil(() -> "手机号或密码错误".equals(lastToast()));
        assertFalse(wrong.isFinishing());
        assertNull(nextStarted(wrong));
        assertFalse(Util.isLogin());
    }
}
