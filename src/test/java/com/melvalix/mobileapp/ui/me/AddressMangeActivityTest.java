/*
 * Drives the delivery-address screen through Robolectric against TestServer, covering listing,
 * deleting, changing the default and the order-submit mode. Each test first saves addresses on the
 * server with address(), then opens the screen through openList() or its own intent and reads rows
 * back through rows() and row(). It checks the results three ways: on screen, on the server
 * through serverAddresses() and serverAddress(), and in the shared Const fields. The Listener is
 * registered on the default EventBus before each test and unregistered after, so its count only
 * covers that test's own DefaultAddressChanged posts.
 */
package com.melvalix.mobileapp.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.melvalix.mobileapp.ui.me.UserOrdersActivityTest.BEIJING;
import static com.melvalix.mobileapp.ui.me.UserOrdersActivityTest.secure;
import static com.melvalix.mobileapp.ui.me.UserOrdersActivityTest.text;
import static com.melvalix.mobileapp.TestServer.toast;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.AddressBean;
import com.melvalix.mobileapp.bean.LocationBean;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.LianDuanApplicatione;
import com.melvalix.mobileapp.ui.base.DefaultAddressChanged;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My delivery addresses: the list, deleting one, setting the default. */
@RunWith(RobolectricTestRunner.class)
public class AddressMangeActivityTest {

    /**
     * A full location for the address() helper: province, city, area and district, each with a
     * code and name, plus locationdetail. Its district code is what the default-address tests
     * expect to find in Const.mDefaultAddress.
     */
    static final String SHANGHAI = "{\"Province\":{\"Code\":\"31\",\"Name\":\"上海市\"},\"City\":{\"Code\":\"3101\",\"Name\":\"上海市\"},"
            + "\"Area\":{\"Code\":\"310101\",\"Name\":\"黄浦区\"},\"District\":{\"Code\":\"310101000001\",\"Name\":\"外滩街道\"},"
            + "\"locationdetail\":\"二号\"}";

    /** Counts the default-address changes the app posts, as the home and category tabs receive them. */
    public static class Listener {
        /**
         * JUnit builds a new test instance, and so a new Listener, for each test, so this count
         * starts at zero every time.
         */
        int changes;

        /**
         * EventBus finds this handler by its onEvent-style name and event type, and calls it on
         * the main thread.
         */
        public void onEventMainThread(DefaultAddressChanged event) {
            changes++;
        }
    }

    private LoginInfo user;
    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        TestServer.start();
        // Clears any login left in the shared static before the new user is logged in.
        Const.loginInfo = null;
        user = TestServer.logInNewUser();
        // Registered after login so that only the changes this test causes are counted.
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
    }

    /** Saves an address on the server as the app's add screen sends it (the first one becomes the default). */
    static void address(LoginInfo u, String name, String phone, String location, int isDefault) {
        // The user id and the secure block both come from the given login, so the address belongs
        // to that user and the server accepts it. The location is pasted in as raw JSON.
        TestServer.post("/UserInfo/User.Info.DeliveryAddress.Set", "{\"UserId\":" + u.get_id() + ",\"Contact_Name\":\"" + name
                + "\",\"Contacts\":[{\"ischecked\":0,\"keystring\":\"" + phone + "\",\"type\":1}],\"Address\":" + location
                + ",\"IsDefault\":" + isDefault + ",\"SecureBase\":" + secure(u) + "}");
    }

    static JsonArray serverAddresses(LoginInfo u) {
        // Fetches the user's saved addresses as a JSON array, in whatever order the server returns
        // them.
        return JsonParser.parseString(TestServer.post("/UserInfo/User.Info.DeliveryAddress.Get", "{\"ID\":" + u.get_id()
                + ",\"SecureBaseData\":" + secure(u) + "}")).getAsJsonArray();
    }

    /**
     * Looks up an address by its Contact_Name and returns the first match, or null when there is
     * none. The callers here call get on the result directly.
     */
    static JsonObject serverAddress(LoginInfo u, String name) {
        JsonArray all = serverAddresses(u);
        for (int i = 0; i < all.size(); i++) {
            JsonObject a = all.get(i).getAsJsonObject();
            if (a.get("Contact_Name").getAsString().equals(name)) {
                return a;
            }
        }
        return null;
    }

    static AddressMangeActivity openList() {
        AddressMangeActivity activity = Robolectric.buildActivity(AddressMangeActivity.class).setup().get();
        // Returns only once at least one row is shown, so callers must save an address first.
        TestServer.waitUntil(() -> rows(activity) > 0);
        return activity;
    }

    static int rows(AddressMangeActivity activity) {
        return UserOrdersActivityTest.rows(activity, R.id.lv_me_address_manage);
    }

    static View row(AddressMangeActivity activity, int position) {
        return UserOrdersActivityTest.row(activity, R.id.lv_me_address_manage, position);
    }

    /**
     * The default address was saved second but is expected in the first row, with the default
     * label visible and its box checked. The other row hides the label and leaves its box
     * unchecked.
     */
    @Test
    public void listsMyAddressesWithTheDefaultFirst() {
        address(user, "张三", "13912345678", BEIJING, 0);
        address(user, "李四", "13987654321", SHANGHAI, 1);

        AddressMangeActivity activity = openList();

        assertEquals("地址管理", text(activity, R.id.tv_title_name));
        assertEquals(2, rows(activity));
        View first = row(activity, 0);
        assertEquals("李四", text(first, R.id.tv_me_address_name));
        assertEquals("13987654321", text(first, R.id.tv_me_address_phone));
        // The expected text joins the location's names and locationdetail with no separators. The
        // municipality name appears once, although both Province and City carry it.
        assertEquals("上海市黄浦区外滩街道二号", text(first, R.id.tv_me_address));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_me_address_default).getVisibility());
        assertTrue(((CheckBox) first.findViewById(R.id.cb_me_address_default)).isChecked());
        View second = row(activity, 1);
        assertEquals("张三", text(second, R.id.tv_me_address_name));
        assertEquals(View.GONE, second.findViewById(R.id.tv_me_address_default).getVisibility());
        assertFalse(((CheckBox) second.findViewById(R.id.cb_me_address_default)).isChecked());
    }

    @Test
    public void deletingAnAddressAfterTheDialogRemovesIt() {
        // The first address is saved as the default, so row 0 is the default and row 1 is the one
        // that may be deleted.
        address(user, "张三", "13912345678", BEIJING, 1);
        address(user, "李四", "13987654321", SHANGHAI, 0);
        AddressMangeActivity activity = openList();

        row(activity, 1).findViewById(R.id.btn_me_address_delete).performClick();
        MMQDialog dialog = (MMQDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除该地址吗？", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        // The right button of the MMQDialog confirms the delete. The row only disappears once the
        // server has answered, hence the wait.
        dialog.findViewById(R.id.right).performClick();
        TestServer.waitUntil(() -> rows(activity) == 1);

        assertEquals("张三", text(row(activity, 0), R.id.tv_me_address_name));
        assertEquals(1, serverAddresses(user).size());
    }

    @Test
    public void settingTheDefaultTellsTheTabsAndIsKeptAcrossStarts() {
        address(user, "张三", "13912345678", BEIJING, 1);
        address(user, "李四", "13987654321", SHANGHAI, 0);
        AddressMangeActivity activity = openList();

        // Tapping the default area of the non-default row must do several things: post exactly one
        // DefaultAddressChanged, move that address to the top, swap the IsDefault flags on the
        // server, and set Const.mDefaultAddress to the new default's location.
        row(activity, 1).findViewById(R.id.ll_me_address_default).performClick();
        TestServer.waitUntil(() -> listener.changes == 1 && "李四".equals(text(row(activity, 0), R.id.tv_me_address_name)));

        assertEquals(1, serverAddress(user, "李四").get("IsDefault").getAsInt());
        assertEquals(0, serverAddress(user, "张三").get("IsDefault").getAsInt());
        assertEquals("310101000001", Const.mDefaultAddress.District.Code);

        // Clears the static and reruns the application's onCreate to simulate a fresh start. The
        // value is read before any wait, so onCreate must set it during the start itself.
        Const.mDefaultAddress = null;
        ((LianDuanApplicatione) RuntimeEnvironment.getApplication()).onCreate();
        LocationBean restored = Const.mDefaultAddress;
        assertEquals("310101000001", restored.District.Code);
        assertEquals("二号", restored.locationdetail);
        // the start also asks the server for the default address; it agrees
        TestServer.waitUntil(() -> Const.mDefaultAddress != restored);
        assertEquals("310101000001", Const.mDefaultAddress.District.Code);
    }

    // ---- rules ----

    @Test
    public void theDefaultAddressCannotBeDeleted() {
        address(user, "张三", "13912345678", BEIJING, 1);
        address(user, "李四", "13987654321", SHANGHAI, 0);
        AddressMangeActivity activity = openList();

        // Row 0 is the default here. The tap must only show a toast, with no confirm dialog and no
        // request that would remove an address on the server.
        row(activity, 0).findViewById(R.id.btn_me_address_delete).performClick();

        assertEquals("不允许删除默认地址", toast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MMQDialog);
        assertEquals(2, serverAddresses(user).size());
    }

    @Test
    public void choosingForAnOrderEmptiesTheListWhenItsLastAddressIsDeleted() {
        address(user, "李四", "13987654321", SHANGHAI, 1);
        address(user, "张三", "13912345678", BEIJING, 0);
        // The order-submit mode reads Const.mAddress, whose code is set here, and the intent's
        // code, name and abbreviation lists.
        Const.mAddress = new AddressBean();
        Const.mAddress.setCode("11");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressMangeActivity.class)
                .putExtra("isFromOrderSubmit", true)
                .putStringArrayListExtra("myAddressCodeList", new ArrayList<>(Arrays.asList("1101", "110103", "110103000008")))
                .putStringArrayListExtra("myAddressNameList", new ArrayList<>(Arrays.asList("北京市", "崇文区", "天坛街道")))
                .putStringArrayListExtra("myAddressAbbreviationList", new ArrayList<>(Arrays.asList("", "", "")));
        AddressMangeActivity activity = Robolectric.buildActivity(AddressMangeActivity.class, intent).setup().get();
        TestServer.waitUntil(() -> rows(activity) > 0);
        // Two addresses are saved but only one row is expected in this mode.
        assertEquals(1, rows(activity));

        row(activity, 0).findViewById(R.id.btn_me_address_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        // Deleting the only listed row leaves nothing to choose from. The toast is built from the
        // second and third entries of myAddressNameList.
        TestServer.waitUntil(() -> "请添加崇文区天坛街道范围内的地址".equals(toast()));

        // the deleted address's row is no longer shown
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_me_address_manage)).getChildCount());
        // Both the ListView's child views and the adapter's row count must be zero. The server
        // still keeps the address that was not listed.
        assertEquals(0, rows(activity));
        assertEquals(1, serverAddresses(user).size());
    }
}
