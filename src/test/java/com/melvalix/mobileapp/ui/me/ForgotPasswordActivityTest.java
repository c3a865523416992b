/*
 * Tests the forgotten-password reset under Robolectric against TestServer. Each test reaches
 * ForgotPasswordActivity by tapping the link on LoginActivity. sendSmsCode() fills the phone
 * field, asks for a code, and reads the code back from the last SMS the test server recorded.
 * check() then walks the field validations in order, and login() posts straight to the login
 * endpoint to prove which password the server now accepts.
 */
package com.melvalix.mobileapp.ui.me;

import static com.melvalix.mobileapp.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.utils.Base64Util;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Resetting a forgotten password with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    private ForgotPasswordActivity forgot;

    @Before
    public void setUp() {
        TestServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_me_forget_password).performClick();
        // The forgot screen is built from the intent the login screen started, so the link's
        // navigation is tested too.
        forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void resetWithTheSmsCodeThenTheNewPasswordLogsIn() {
        // The user is created after the screen opens. Only the phone number is used, and its
        // password is secret1.
        String phone = TestServer.logInNewUser().getPhoneNum();
        set(R.id.et_forgot_password_code, sendSmsCode(phone));
        set(R.id.et_forgot_password_new, "fresh12");
        set(R.id.et_forgot_password_new_again, "fresh12");
        forgot.findViewById(R.id.btn_forgot_password_reset_finish).performClick();
        TestServer.waitUntil(() -> "重置密码成功，请重新登陆".equals(toast()));

        assertTrue(forgot.isFinishing());
        assertNull(Const.loginInfo);
        assertEquals("", SharedPreferencesUtil.getInstance("login_info").getValueByKey("loginInfo", ""));
        assertTrue(login(phone, "fresh12").contains("Token"));
        // The new password returns a Token and the old one no longer does.
        assertFalse(login(phone, "secret1").contains("Token"));
    }

    @Test
    public void fieldsAreCheckedInTurnAndAnUnknownPhoneIsRefused() {
        check(R.id.et_forgot_password_phone, "", "请输入手机号", "1234");
        // A four-digit phone keeps the get-code button disabled.
        assertFalse(forgot.findViewById(R.id.btn_forgot_password_getcode).isEnabled());
        // Per the test name, this number belongs to no user, yet a code is still sent to it. The
        // refusal only comes at reset time.
        String code = sendSmsCode("13703000001");
        check(R.id.et_forgot_password_code, "", "验证码错误", "");
        // Builds a wrong four-digit code by adding one to the real code, for example 4821 becomes
        // 4822. 9999 is mapped to 1000 because adding one would give five digits.
        check(R.id.et_forgot_password_code, code.equals("9999") ? "1000" : String.valueOf(Integer.parseInt(code) + 1), "验证码错误", code);
        check(R.id.et_forgot_password_new, "12345", "请正确设置密码", "fresh12");
        check(R.id.et_forgot_password_new_again, "fresh13", "确认密码不正确", "fresh12");

        forgot.findViewById(R.id.btn_forgot_password_reset_finish).performClick();
        // All fields are valid now, so the refusal can only come from the server, and the screen
        // stays open.
        TestServer.waitUntil(() -> "重置密码失败，请重试".equals(toast()));
        assertFalse(forgot.isFinishing());
    }

    private static String login(String phone, String password) {
        // Posts the password encoded with Base64Util, as the app does. The raw response text is
        // returned so callers can look for a Token.
        return TestServer.post("/Secure/User.Login", "{\"Account\":\"" + phone + "\",\"Password\":\"" + Base64Util.encrypt(password) + "\"}");
    }

    /** Puts a bad value in the field, taps reset, checks the field's error, then puts a good value in. */
    private void check(int id, String bad, String error, String good) {
        set(id, bad);
        forgot.findViewById(R.id.btn_forgot_password_reset_finish).performClick();
        assertEquals(error, String.valueOf(((EditText) forgot.findViewById(id)).getError()));
        set(id, good);
    }

    private String sendSmsCode(String phone) {
        set(R.id.et_forgot_password_phone, phone);
        forgot.findViewById(R.id.btn_forgot_password_getcode).performClick();
        TestServer.waitUntil(() -> "获取验证码成功，请注意查收".equals(toast()));
        // TestServer.start() is called here to get the server object that holds the sent texts,
        // and the last entry is the newest one.
        List<String> texts = TestServer.start().sentSms();
        // Captures the four digits that follow the phone number in the SMS text. The find()
        // assertion fails if that text has another shape.
        Matcher m = Pattern.compile("手机号码为" + phone + "的验证码是(\\d{4})").matcher(texts.get(texts.size() - 1));
        assertTrue(m.find());
        return m.group(1);
    }

    private void set(int id, String value) {
        ((EditText) forgot.findViewById(id)).setText(value);
    }

}
