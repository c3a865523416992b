/*
 * Tests logging in on LoginActivity against TestServer. setUp creates an account on the server and
 * then wipes the in-memory and saved login, so the screen starts logged out while the account
 * still exists. The tests cover a full login that saves the session, fetches the default address
 * and opens MainActivity, the client-side checks for empty fields and the code button, and a wrong
 * password refused by the server.
 */
package com.melvalix.mobileapp.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.MainActivity;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in with phone and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginInfo account;

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.newTabs();
        account = TestServer.logInNewUser();
        // Clears both the static login and the saved preference left by logInNewUser.
        Const.loginInfo = null;
        SharedPreferencesUtil.getInstance("login_info").saveInfo("loginInfo", "");
    }

    @Test
    public void logInFromStartSavesTheLoginFetchesTheDefaultAddressAndOpensMain() {
        // Saves a default address directly on the server with only the city and district codes.
        // The district code is checked after login to prove the address was fetched.
        TestServer.post("/UserInfo/User.Info.DeliveryAddress.Set", "{\"UserId\":" + account.get_id() + ",\"IsDefault\":1,"
                + "\"Address\":{\"City\":{\"Code\":\"4401\"},\"District\":{\"Code\":\"440106001\"}},"
                + "\"SecureBase\":{\"ActionUserID\":" + account.get_id() + ",\"Token\":\"" + account.getToken() + "\"}}");
        // The come_from extra set to 1 is the path that expects MainActivity to be opened after
        // login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("come_from", "1")).setup().get();

        ((EditText) login.findViewById(R.id.et_login_username)).setText(account.getPhoneNum());
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
        login.findViewById(R.id.btn_login_login).performClick();
        // Waits for the started intent itself, rather than for finishing, so the started activity
        // can be checked.
        TestServer.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(account.get_id(), Const.loginInfo.get_id());
        assertEquals("440106001", Const.mDefaultAddress.District.Code);
        SharedPreferencesUtil saved = SharedPreferencesUtil.getInstance("login_info");
        // The saved login must contain the same token now held in Const.loginInfo, and the phone
        // is saved separately under userPhone.
        assertTrue(saved.getValueByKey("loginInfo", "").toString().contains(Const.loginInfo.getToken()));
        assertEquals(account.getPhoneNum(), saved.getValueByKey("userPhone", ""));
    }

    @Test
    public void emptyAccountOrPasswordIsNotSentAndTheCodeButtonWantsAPhoneNumber() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_login_username);

        // With both fields empty, only the account error is expected, so the account is checked
        // first.
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals("请输入帐号", String.valueOf(phone.getError()));
        phone.setText("1234");
        // The get-code button follows the phone field: disabled for 1234 and enabled for the
        // account's full number.
        assertFalse(login.findViewById(R.id.btn_login_getcode).isEnabled());
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals("请输入密码", String.valueOf(((EditText) login.findViewById(R.id.et_login_password)).getError()));
        phone.setText(account.getPhoneNum());
        assertTrue(login.findViewById(R.id.btn_login_getcode).isEnabled());
        // A condition that is already true, so nothing is awaited before the login is checked as
        // still unset.
        TestServer.waitUntil(() -> true);
        assertNull(Const.loginInfo);
    }

    @Test
    public void wrongPasswordIsRefusedByTheServer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ((EditText) login.findViewById(R.id.et_login_username)).setText(account.getPhoneNum());
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret2");
        login.findViewById(R.id.btn_login_login).performClick();
        TestServer.waitUntil(() -> ShadowToast.getLatestToast() != null);

        // The toast uses a custom view, so its text is read from the toast_message TextView.
        assertEquals("用户名或密码错误", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());
        assertNull(Const.loginInfo);
        assertFalse(login.isFinishing());
    }
}
