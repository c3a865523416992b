/*
 * Tests the address form opened from the address list: adding one with the province spinner and
 * region wheels, editing the default, and the checks that stop a save. Each test clears the static
 * login and the static province choice Const.mAddress, then logs in a fresh user. Helpers for the
 * list and the server-side address readers come from AddressMangeActivityTest, while text and
 * BEIJING come from UserOrdersActivityTest. A form is built from the intent the list started and
 * is filled by typing, choosing a province, picking an area in the popup wheels and tapping save.
 * Results are checked against the toast, the record the server stored and Const.mDefaultAddress.
 */
package com.melvalix.mobileapp.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.melvalix.mobileapp.ui.me.AddressMangeActivityTest.address;
import static com.melvalix.mobileapp.ui.me.AddressMangeActivityTest.openList;
import static com.melvalix.mobileapp.ui.me.AddressMangeActivityTest.row;
import static com.melvalix.mobileapp.ui.me.AddressMangeActivityTest.serverAddress;
import static com.melvalix.mobileapp.ui.me.AddressMangeActivityTest.serverAddresses;
import static com.melvalix.mobileapp.ui.me.UserOrdersActivityTest.BEIJING;
import static com.melvalix.mobileapp.ui.me.UserOrdersActivityTest.text;
import static com.melvalix.mobileapp.TestServer.toast;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.shoppingcart.ScrollerNumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding and editing a delivery address, with the checks the form makes. */
@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {

    /**
     * The fresh user, needed to read back what the server stored for them.
     */
    private LoginInfo user;

    @Before
    public void setUp() {
        TestServer.start();
        Const.loginInfo = null;
        // Cleared so a province chosen in an earlier test cannot meet chooseProvince's wait or the
        // form's province check.
        Const.mAddress = null;
        user = TestServer.logInNewUser();
    }

    /** Opens the form from the address list, as its add or edit button does, once the provinces are in. */
    private static AddAddressActivity openForm(AddressMangeActivity list) {
        // The form is built from the intent the list just started, so add or edit mode follows
        // from which button opened it.
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Spinner provinces = form.findViewById(R.id.sp_me_address_add);
        // The province spinner gets its adapter only once the provinces load, so callers can
        // search it straight away.
        TestServer.waitUntil(() -> provinces.getAdapter() != null);
        return form;
    }

    private static void type(AddAddressActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void save(AddAddressActivity form) {
        form.findViewById(R.id.btn_title_setting).performClick();
    }

    private static void chooseProvince(AddAddressActivity form, String name) {
        Spinner provinces = form.findViewById(R.id.sp_me_address_add);
        // Selects by the item's text; if no item matches, the selection stays as it was and the
        // wait below is never met.
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            if (name.equals(provinces.getAdapter().getItem(i))) {
                provinces.setSelection(i);
            }
        }
        // The choice takes effect asynchronously, and Const.mAddress holding the chosen name marks
        // it done.
        TestServer.waitUntil(() -> Const.mAddress != null && name.equals(Const.mAddress.getName()));
    }

    /** Drags a region wheel up by one row, as a finger does. */
    private static void dragUpOneRow(ScrollerNumberPicker wheel) {
        // One wheel row is taken as 30 dp in pixels: 30 px at density 1.0, 45 px at 1.5.
        float row = 30 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // A down, a single move one row up and an up at the same x, so the wheel advances by
        // exactly one item.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100 - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100 - row, 0));
    }

    @Test
    public void addingAnAddressWithTheRegionWheelsSavesItAsTheDefault() {
        AddressMangeActivity list = Robolectric.buildActivity(AddressMangeActivity.class).setup().get();
        list.findViewById(R.id.btn_title_add_address).performClick();
        AddAddressActivity form = openForm(list);
        assertEquals("新增地址", text(form, R.id.tv_title_name));

        type(form, R.id.et_me_address_name, "王五");
        type(form, R.id.et_me_address_phone, "13700001111");
        chooseProvince(form, "北京市");
        form.findViewById(R.id.et_me_address).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View wheels = picker.getContentView();
        // The area wheel is R.id.city and the district wheel is R.id.couny; the popup opens on the
        // default address's area, and the district wheel fills after it.
        ScrollerNumberPicker areas = wheels.findViewById(R.id.city);
        ScrollerNumberPicker districts = wheels.findViewById(R.id.couny);
        TestServer.waitUntil(() -> "天坛街道".equals(districts.getSelectedText()));
        assertEquals("崇文区", areas.getSelectedText());
        // Moving the area wheel one row changes its districts, so the test waits for the new
        // district selection.
        dragUpOneRow(areas);
        TestServer.waitUntil(() -> "呼家楼街道".equals(districts.getSelectedText()));
        wheels.findViewById(R.id.btn_ok).performClick();
        // Confirming writes the province, area and district joined by '>' into the field.
        assertEquals("北京市>朝阳区>呼家楼街道", text(form, R.id.et_me_address));
        type(form, R.id.et_me_address_detail, "三号");
        ((RadioButton) form.findViewById(R.id.rbtn_yes)).setChecked(true);
        save(form);
        // Saving is asynchronous, and the form finishes once the save has gone through.
        TestServer.waitUntil(form::isFinishing);

        assertEquals("添加地址成功，请耐心等待审核", toast());
        JsonObject saved = serverAddress(user, "王五");
        // The phone is stored as the first contact's keystring, and the district code shows the
        // wheel choice reached the server.
        assertEquals("13700001111", saved.getAsJsonArray("Contacts").get(0).getAsJsonObject().get("keystring").getAsString());
        JsonObject where = saved.getAsJsonObject("Address");
        assertEquals("11", where.getAsJsonObject("Province").get("Code").getAsString());
        assertEquals("110105000003", where.getAsJsonObject("District").get("Code").getAsString());
        assertEquals("三号", where.get("locationdetail").getAsString());
        assertEquals(1, saved.get("IsDefault").getAsInt());
        // A default saved here also replaces the static Const.mDefaultAddress.
        assertEquals("110105000003", Const.mDefaultAddress.District.Code);
    }

    @Test
    public void editingTheDefaultAddressSavesTheChangeAndKeepsItDefault() {
        address(user, "张三", "13912345678", BEIJING, 1);
        AddressMangeActivity list = openList();
        row(list, 0).findViewById(R.id.btn_me_address_edit).performClick();
        AddAddressActivity form = openForm(list);

        assertEquals("编辑地址", text(form, R.id.tv_title_name));
        assertEquals("张三", text(form, R.id.et_me_address_name));
        assertEquals("北京市>崇文区>天坛街道", text(form, R.id.et_me_address));
        assertEquals("北京市", ((Spinner) form.findViewById(R.id.sp_me_address_add)).getSelectedItem());
        ((RadioButton) form.findViewById(R.id.rbtn_no)).setChecked(true);
        assertEquals("不可更改默认地址状态", toast());
        assertTrue(((RadioButton) form.findViewById(R.id.rbtn_yes)).isChecked());
        type(form, R.id.et_me_address_detail, "五号");
        save(form);
        TestServer.waitUntil(form::isFinishing);

        assertEquals("修改地址成功", toast());
        JsonObject saved = serverAddress(user, "张三");
        assertEquals("五号", saved.getAsJsonObject("Address").get("locationdetail").getAsString());
        assertEquals(1, saved.get("IsDefault").getAsInt());
        // Still one record: editing updates it in place rather than adding another.
        assertEquals(1, serverAddresses(user).size());
        assertEquals("五号", Const.mDefaultAddress.locationdetail);
    }

    // ---- rules ----

    @Test
    public void aRequiredFieldLeftEmptyStopsTheSave() {
        AddressMangeActivity list = Robolectric.buildActivity(AddressMangeActivity.class).setup().get();
        list.findViewById(R.id.btn_title_add_address).performClick();
        AddAddressActivity form = openForm(list);

        // Each save stops at the first empty field in order (receiver, phone, province, area,
        // detail), so filling one moves the toast on to the next.
        save(form);
        assertEquals("请输入收货人", toast());
        type(form, R.id.et_me_address_name, "王五");
        save(form);
        assertEquals("请输入手机号", toast());
        type(form, R.id.et_me_address_phone, "13700001111");
        save(form);
        assertEquals("请选择省份", toast());
        chooseProvince(form, "北京市");
        save(form);
        assertEquals("请选择所在地区", toast());
        // A save without an area also opens the region popup.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ScrollerNumberPicker districts = picker.getContentView().findViewById(R.id.couny);
        TestServer.waitUntil(() -> "天坛街道".equals(districts.getSelectedText()));
        picker.getContentView().findViewById(R.id.btn_ok).performClick();
        save(form);
        assertEquals("请填写详细地址", toast());

        // The looper is idled so any posted finish would have run before checking that the form
        // stays open and that nothing reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        assertEquals(0, serverAddresses(user).size());
    }

    @Test
    public void withoutTheProvinceListSavingAndTheAreaFieldAskForAProvince() {
        // Built offline, the form never gets its province list. The wait holds until the failure
        // toast shows, and TestServer.offline hands back the block's value.
        AddAddressActivity form = TestServer.offline(() -> {
            AddAddressActivity activity = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
            TestServer.waitUntil(() -> "请求失败，请稍后重试".equals(toast()));
            return activity;
        });
        type(form, R.id.et_me_address_name, "王五");
        type(form, R.id.et_me_address_phone, "13700001111");
        save(form);
        assertEquals("请选择省份", toast());
        // Without a province, the area field refuses to open its picker.
        form.findViewById(R.id.et_me_address).performClick();
        assertEquals("请先选择省份", toast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void anotherProvinceClearsTheAreaOfTheOldOne() {
        address(user, "张三", "13912345678", BEIJING, 1);
        AddressMangeActivity list = openList();
        row(list, 0).findViewById(R.id.btn_me_address_edit).performClick();
        AddAddressActivity form = openForm(list);
        assertEquals("北京市>崇文区>天坛街道", text(form, R.id.et_me_address));

        // Choosing another province empties the area text, so a save asks for an area again, and
        // the server still holds Beijing's province code.
        chooseProvince(form, "上海市");
        assertEquals("", text(form, R.id.et_me_address));
        save(form);
        assertEquals("请选择所在地区", toast());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        assertEquals("11", serverAddress(user, "张三").getAsJsonObject("Address").getAsJsonObject("Province").get("Code").getAsString());
    }
}
