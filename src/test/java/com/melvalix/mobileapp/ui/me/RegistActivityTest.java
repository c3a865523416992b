/*
 * Drives RegistActivity against TestServer with no user logged in. setUp waits until the province
 * spinner has its adapter. A registration needs, in this order: the phone, the picture code from
 * the SecurityCode singleton, an SMS code read back from the texts TestServer recorded, the two
 * passwords, a name, a province, an area from the CityPicker wheels, an address, a shop name and a
 * licence. check() walks that order with one bad value per field. newPhone() gives every test a
 * fresh phone, so registrations on the same server do not collide.
 */
package com.melvalix.mobileapp.ui.me;

import static com.melvalix.mobileapp.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.ui.shoppingcart.CityPicker;
import com.melvalix.mobileapp.ui.shoppingcart.ScrollerNumberPicker;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.melvalix.mobileapp.utils.Base64Util;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Registering a shop account with the picture code, the SMS code and the region wheels. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    /**
     * Counter behind newPhone(); it is static, so it keeps counting across the tests of the class.
     */
    private static int phones;

    private RegistActivity regist;

    @Before
    public void setUp() {
        TestServer.start();
        regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        TestServer.waitUntil(() -> ((Spinner) regist.findViewById(R.id.sp_me_regist_province)).getAdapter() != null);
    }

    @Test
    public void registerWithBothCodesAndAnAreaFromTheWheelsThenLogIn() {
        String phone = newPhone();
        String sms = sendSmsCode(phone);
        // Once a code has been sent, the button is disabled and shows a 60-second countdown.
        assertFalse(button().isEnabled());
        assertEquals("60秒后重新获取", button().getText().toString());
        // Advancing the main looper by 61 seconds runs the whole countdown, after which the button
        // is enabled and relabelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(button().isEnabled());
        assertEquals("获取验证码", button().getText().toString());

        // A licence built from the phone; with 13702000001 it is "Q13702000001123", so it is
        // different for every phone.
        fill(sms, "Q" + phone + "123");
        CityPicker wheels = openAreaWheels("广东省");
        View first = wheels.findViewById(R.id.province);
        // One wheel row is 40 dp; the drag below moves the province wheel by 0.8 of a row, less
        // than a full row, so the wheel has to settle on a row by itself when released.
        float row = 40 * first.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp and one x, so only the vertical distance of the
        // drag counts.
        first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + row * 0.8f, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + row * 0.8f, 0));
        // The lower wheels follow the province wheel asynchronously; the wait holds until the
        // third wheel's selection has the code this test expects.
        TestServer.waitUntil(() -> wheels.getSelectedObject().get(2).getCode().startsWith("440305"));
        // btn_ok writes the three wheel names into the area field, joined by ">".
        confirmArea();
        assertEquals("深圳市>南山区>蛇口街道", ((TextView) regist.findViewById(R.id.et_me_regist_area)).getText().toString());
        click();
        TestServer.waitUntil(() -> message() != null);

        assertEquals("注册成功，请登录！", message());
        // Confirming the success dialog closes the registration screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        assertTrue(regist.isFinishing());
        // Logs in directly on the server with the password Base64Util.encrypt makes from secret1,
        // to check what was stored: the shop name fill() built from the phone, and the district
        // and province chosen on the wheels.
        JsonObject who = JsonParser.parseString(TestServer.post("/Secure/User.Login",
                "{\"Account\":\"" + phone + "\",\"Password\":\"" + Base64Util.encrypt("secret1") + "\"}")).getAsJsonObject();
        assertEquals("店" + phone, who.get("RetailName").getAsString());
        assertEquals("440305000003", who.getAsJsonObject("Address").getAsJsonObject("District").get("Code").getAsString());
        assertEquals("44", who.getAsJsonObject("Address").getAsJsonObject("Province").get("Code").getAsString());
    }

    @Test
    public void eachFieldIsCheckedInTurnBeforeAnythingIsSent() {
        String phone = newPhone();
        // Each check() gives a field one bad value, expects its error, then leaves a value that
        // lets validation move on to the next field.
        check(R.id.et_me_regist_phone, "", "请输入手机号", phone);
        String picture = SecurityCode.getInstance().getCode();
        set(R.id.et_me_regist_security_code, picture);
        // With a phone and the right picture code, the SMS button is enabled.
        assertTrue(button().isEnabled());
        // Tapping the picture makes a new code, clears what was typed and disables the button
        // again, so the old code is now wrong.
        regist.findViewById(R.id.rl_me_regist_security_code).performClick();
        assertEquals("", ((TextView) regist.findViewById(R.id.et_me_regist_security_code)).getText().toString());
        assertFalse(button().isEnabled());
        assertNotEquals(picture, SecurityCode.getInstance().getCode());
        // The old code is refused; the field is then left empty so that sendSmsCode can type the
        // new one.
        check(R.id.et_me_regist_security_code, picture, "验证码不正确", "");

        String sms = sendSmsCode(phone);
        // A code that differs from the real one: the code plus one, except that 9999 plus one
        // would be 10000, so 1000 is used instead; leading zeros drop, so "0412" gives "413",
        // which still differs.
        String wrong = sms.equals("9999") ? "1000" : String.valueOf(Integer.parseInt(sms) + 1);
        check(R.id.et_me_regist_sms_code, "", "短信验证码不正确", wrong);
        check(R.id.et_me_regist_sms_code, wrong, "短信验证码不正确", sms);
        // A five-character password is refused.
        check(R.id.et_me_regist_password, "12345", "请正确设置密码", "secret1");
        check(R.id.et_me_regist_password_again, "secret2", "确认密码不正确", "secret1");
        check(R.id.et_me_regist_username, "", "请输入姓名", "王店主");
        // No province is selected yet, which gives a toast instead of a field error.
        click();
        assertEquals("请选择省份", toast());
        // The province is chosen and the wheels are opened but not confirmed, so the area field is
        // still empty.
        openAreaWheels("北京市");
        click();
        assertEquals("请选择所在区域", toast());
        confirmArea();
        check(R.id.et_me_regist_area_detail, "", "请输入详细地址", "一号");
        check(R.id.et_me_regist_shopname, "", "请输入店铺名称", "王记");
        check(R.id.et_me_regist_business_license, "", "请输入营业执照号", "");
        // A 14-digit licence is refused.
        check(R.id.et_me_regist_business_license, "12345678901234", "输入的营业执照号错误，请重新输入", "");
        TestServer.waitUntil(() -> true);
        // None of the clicks above led to an MMQDialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MMQDialog));
    }

    @Test
    public void anExistingPhoneOrLicenceIsRefusedByTheServer() {
        String phone = newPhone();
        String licence = "E" + phone + "123";
        // Registers this phone and licence directly on the server first, so the screen's attempt
        // below collides with them.
        TestServer.post("/Secure/User.Register", "{\"PhoneNum\":\"" + phone + "\",\"Password\":\"" + Base64Util.encrypt("secret1")
                + "\",\"UserName\":\"甲\",\"RetailName\":\"甲店\",\"BusinessLicense\":\"" + licence + "\"}");
        // The screen's licence starts with "F" instead of "E", so only the phone clashes at first.
        fill(sendSmsCode(phone), "F" + phone + "123");
        openAreaWheels("北京市");
        confirmArea();
        click();
        TestServer.waitUntil(() -> message() != null);

        assertEquals("手机号已经存在，请联系客服！", message());
        assertEquals("联系客服", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.right)).getText().toString());
        // The left button only dismisses the dialog; the screen stays open for another try.
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        assertFalse(regist.isFinishing());
        set(R.id.et_me_regist_phone, newPhone());
        set(R.id.et_me_regist_business_license, licence);
        // Now the phone is new, but the licence is the one already registered.
        click();
        // The duplicate-phone dialog stays the latest one until the new answer arrives, so the
        // wait also needs a dialog that is showing.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && message() != null);
        assertEquals("营业执照号已经存在，请联系客服！", message());
    }

    @Test
    public void thePictureCodeTypedInCapitalsIsAccepted() {
        // Asks for new codes until one has a non-digit, so upper-casing it really changes it.
        while (SecurityCode.getInstance().getCode().matches("\\d+")) {
            regist.findViewById(R.id.rl_me_regist_security_code).performClick();
        }
        set(R.id.et_me_regist_phone, newPhone());
        set(R.id.et_me_regist_security_code, SecurityCode.getInstance().getCode().toUpperCase());
        assertTrue(button().isEnabled());
        click();
        // Reaching the SMS-code error shows that the upper-case picture code was accepted.
        assertEquals("短信验证码不正确", String.valueOf(((EditText) regist.findViewById(R.id.et_me_regist_sms_code)).getError()));
    }

    private static String newPhone() {
        // The fixed prefix 1370200 plus the counter padded to four digits; the first call gives
        // 13702000001.
        return String.format("1370200%04d", ++phones);
    }

    /** Fills every field but the phone, the picture code and the area. */
    private void fill(String sms, String licence) {
        set(R.id.et_me_regist_sms_code, sms);
        set(R.id.et_me_regist_password, "secret1");
        set(R.id.et_me_regist_password_again, "secret1");
        set(R.id.et_me_regist_username, "王店主");
        set(R.id.et_me_regist_area_detail, "一号");
        set(R.id.et_me_regist_shopname, "店" + ((TextView) regist.findViewById(R.id.et_me_regist_phone)).getText());
        set(R.id.et_me_regist_business_license, licence);
    }

    /** Types the phone and the picture code, taps the code button and reads the code from the SMS the server recorded. */
    private String sendSmsCode(String phone) {
        set(R.id.et_me_regist_phone, phone);
        set(R.id.et_me_regist_security_code, SecurityCode.getInstance().getCode());
        // The button is enabled only with a phone and the right picture code.
        assertTrue(button().isEnabled());
        button().performClick();
        // The success toast is the signal that the server has handled the request.
        TestServer.waitUntil(() -> "获取验证码成功，请注意查收".equals(toast()));
        // The texts are read from the server that TestServer.start() returns; the last entry is
        // taken as the newest.
        List<String> texts = TestServer.start().sentSms();
        // The code is the four digits after this phone in the text; m.find fails the test if the
        // last text was for another phone.
        Matcher m = Pattern.compile("手机号码为" + phone + "的验证码是(\\d{4})").matcher(texts.get(texts.size() - 1));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Chooses the province, taps the area field and waits until the three wheels are filled. */
    private CityPicker openAreaWheels(String province) {
        Spinner spinner = regist.findViewById(R.id.sp_me_regist_province);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched with equals, so the name must match exactly; if several items
            // match, the last one stays selected.
            if (province.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Idling the main looper lets the spinner's selection take effect before the area field is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        regist.findViewById(R.id.et_me_regist_area).performClick();
        // The wheels open in a popup window, found as the application's latest popup.
        CityPicker wheels = popup().findViewById(R.id.citypicker);
        ScrollerNumberPicker last = wheels.findViewById(R.id.couny);
        // The third wheel (couny) is filled last, so a non-empty selection there means all three
        // wheels are ready.
        TestServer.waitUntil(() -> !last.getSelectedText().isEmpty());
        return wheels;
    }

    private static void confirmArea() {
        popup().findViewById(R.id.btn_ok).performClick();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Puts a bad value in the field, taps register, checks the field's error, then puts a good value in. */
    private void check(int id, String bad, String error, String good) {
        set(id, bad);
        click();
        // String.valueOf turns a missing error into "null", so a field without an error fails the
        // comparison.
        assertEquals(error, String.valueOf(((EditText) regist.findViewById(id)).getError()));
        set(id, good);
    }

    private Button button() {
        return regist.findViewById(R.id.btn_regist_password_getcode);
    }

    private void click() {
        regist.findViewById(R.id.btn_regist_regist).performClick();
    }

    private void set(int id, String value) {
        ((EditText) regist.findViewById(id)).setText(value);
    }

    /**
     * Null when there is no dialog or it has no msg view, so it works as a wait condition.
     */
    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        View msg = d == null ? null : d.findViewById(R.id.msg);
        return msg == null ? null : ((TextView) msg).getText().toString();
    }

}
