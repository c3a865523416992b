/*
 * Tests ChangePasswordActivity under Robolectric against TestServer, with a freshly logged-in user
 * for each test. One test runs the success path through to a new login on LoginActivity, using the
 * intent the change screen started. The other walks the field checks in order through check(),
 * then lets the server refuse a wrong old password. The shared set() and check() helpers act on
 * the activity built in setUp.
 */
package com.melvalix.mobileapp.ui.me;

import static com.melvalix.mobileapp.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.utils.Base64Util;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Changing the password, then logging in again. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private LoginInfo me;

    private ChangePasswordActivity change;

    @Before
    public void setUp() {
        TestServer.start();
        me = TestServer.logInNewUser();
        change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    @Test
    public void changeThePasswordThenLogInWithTheNewOne() {
        set(R.id.et_change_password_old, "secret1");
        set(R.id.et_change_password_new, "secret2");
        set(R.id.et_change_password_new_again, "secret2");
        change.findViewById(R.id.btn_login_en).performClick();
        // Success is detected by the activity finishing. Only then are the cleared login, the
        // empty saved login info and the LoginActivity intent checked.
        TestServer.waitUntil(() -> change.isFinishing());

        assertEquals("修改密码成功，请重新登录", toast());
        assertNull(Const.loginInfo);
        assertEquals("", SharedPreferencesUtil.getInstance("login_info").getValueByKey("loginInfo", ""));
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the exact intent the change screen started, then logs in
        // with the new password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(me.getPhoneNum());
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret2");
        login.findViewById(R.id.btn_login_login).performClick();
        TestServer.waitUntil(() -> login.isFinishing());
        assertEquals(me.get_id(), Const.loginInfo.get_id());
    }

    @Test
    public void fieldsAreCheckedInTurnAndAWrongOldPasswordIsRefused() {
        // Each check leaves a good value behind, so the next click gets past that field and
        // reaches the next one. This shows the fields are validated in this order. The last good
        // old password, secret9, is wrong on purpose.
        check(R.id.et_change_password_old, "", "请输入原始密码", "secret9");
        // Five characters draw the password-format error, while the later good value, secret2, has
        // seven.
        check(R.id.et_change_password_new, "12345", "请正确设置密码", "secret2");
        check(R.id.et_change_password_new_again, "secret3", "确认密码不正确", "secret2");

        ((EditText) change.findViewById(R.id.et_change_password_old)).setError(null);
        change.findViewById(R.id.btn_login_en).performClick();
        EditText old = change.findViewById(R.id.et_change_password_old);
        TestServer.waitUntil(() -> old.getError() != null);
        assertEquals("原始密码不正确", old.getError().toString());
        assertFalse(change.isFinishing());
        assertNotNull(Const.loginInfo);
        // Logging in directly with the old password still returns a Token, so nothing was changed
        // on the server.
        assertTrue(TestServer.post("/Secure/User.Login", "{\"Account\":\"" + me.getPhoneNum() + "\",\"Password\":\"" + Base64Util.encrypt("secret1") + "\"}")
                .contains("Token"));
    }

    /** Puts a bad value in the field, taps the button, checks the field's error, then puts a good value in. */
    private void check(int id, String bad, String error, String good) {
        set(id, bad);
        change.findViewById(R.id.btn_login_en).performClick();
        // String.valueOf turns a missing error into "null", so the assertion fails with a readable
        // message instead of an exception.
        assertEquals(error, String.valueOf(((EditText) change.findViewById(id)).getError()));
        set(id, good);
    }

    private void set(int id, String value) {
        ((EditText) change.findViewById(id)).setText(value);
    }

}
