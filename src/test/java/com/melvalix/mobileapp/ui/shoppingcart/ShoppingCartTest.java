/*
 * Drives the shopping-cart tab of MainActivity under Robolectric against TestServer, checking both
 * the screen and the cart the server keeps. Each test first seeds a delivery address and cart
 * lines by posting straight to the server as the user logged in by setUp. It then opens the cart
 * and acts on views: checkboxes, the quantity keypad popup, event spinners and popups, the
 * long-click remove dialog, the area wheels and the checkout button. Because work finishes
 * asynchronously, each action is followed by a TestServer.waitUntil on the expected total or state
 * before asserting. The group and row helpers search only the list's current child views, so they
 * see only laid-out rows.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import static com.melvalix.mobileapp.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.CartShopListData;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.LianDuanApplicatione;
import com.melvalix.mobileapp.ui.baseactivity.MainActivity;
import com.melvalix.mobileapp.ui.view.CartChildView;
import com.melvalix.mobileapp.ui.view.CartGroupView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The cart tab: lines by shop, checking, quantities, removing, events, the delivery area and checking out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ShoppingCartTest {

    /**
     * Set afresh in setUp; secure() reads its id and token, so every request the helpers post acts
     * as this user.
     */
    private LoginInfo user;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.newTabs();
        user = TestServer.logInNewUser();
    }

    @Test
    public void cartListsLinesByShopWithPricesAndTheTotal() {
        addAddress();
        putInCart(1001, 10011, 2);
        putInCart(1002, 10021, 1);
        MainActivity main = openCart();

        assertEquals("北京市崇文区天坛街道", text(main, R.id.tv_cart_address));
        assertEquals("平台自营", group(main, 0).tv_cart_shop_name.getText().toString());
        assertEquals("京城酒行", group(main, 1).tv_cart_shop_name.getText().toString());
        assertEquals("不使用店铺活动", group(main, 0).sp_cart_active.getSelectedItem());
        CartChildView line = row(main, "赤水坊 酱香型白酒");
        assertEquals("￥1099.00", line.tv_cart_list_price.getText().toString());
        assertTrue(line.tv_cart_list_num_store.getText().toString().matches("库存:\\d+箱"));
        assertEquals("2", line.et_cart_list_num_buy.getText().toString());
        // 1099.00 per unit times the 2 bought gives 2198.00.
        assertEquals("￥2198.00", line.tv_cart_list_totalprice.getText().toString());
        assertEquals("40个", line.tv_cart_lianduanbi.getText().toString());
        assertEquals("不使用商品活动", line.btn_cart_product_gift.getText().toString());
        // 2198.00 for two of SKU 10011 plus 599.00 for one of SKU 10021 gives 2797.00; the 599.00
        // unit price is confirmed by the 1698.00 total in the remove test.
        assertEquals("2797.00", text(main, R.id.tv_cart_price));
        // The count in the checkout button is units, 2 + 1 = 3, not the two lines.
        assertEquals("结算（3）", text(main, R.id.btn_cart_deal));
    }

    @Test
    public void onlyCheckedLinesCountInTheTotal() {
        addAddress();
        putInCart(1001, 10011, 1);
        putInCart(1005, 10051, 2);
        MainActivity main = openCart();

        // Unchecking SKU 10051 (two at 79.00) leaves only 1099.00 and a count of 1, and the server
        // stores that line with Checked 0.
        row(main, "汾河老窖").cb_cart_checkitem.performClick();
        TestServer.waitUntil(() -> text(main, R.id.tv_cart_price).equals("1099.00"));
        assertEquals("结算（1）", text(main, R.id.btn_cart_deal));
        assertEquals(0, line(serverCart(), 10051).get("Checked").getAsInt());

        // The first click on check-all checks every line back, 1099 + 2 × 79 = 1257.00; the second
        // clears them all to 0.00.
        main.findViewById(R.id.cb_cart_checkall_or_not).performClick();
        TestServer.waitUntil(() -> text(main, R.id.tv_cart_price).equals("1257.00"));
        main.findViewById(R.id.cb_cart_checkall_or_not).performClick();
        TestServer.waitUntil(() -> text(main, R.id.tv_cart_price).equals("0.00"));
        assertEquals("结算（0）", text(main, R.id.btn_cart_deal));
    }

    @Test
    public void keypadChangesTheQuantity() {
        addAddress();
        putInCart(1005, 10051, 2);
        MainActivity main = openCart();

        // Clicking the quantity field opens the keypad popup; add raises 2 to 3, and only ok
        // commits it, giving 3 × 79 = 237.00 and buyAmount 3 on the server.
        row(main, "汾河老窖").et_cart_list_num_buy.performClick();
        View pad = latestPopup().getContentView();
        pad.findViewById(R.id.digitkeypad_add).performClick();
        assertEquals("3", ((TextView) pad.findViewById(R.id.digitpadedit_edittext)).getText().toString());
        pad.findViewById(R.id.digitkeypad_ok).performClick();

        TestServer.waitUntil(() -> text(main, R.id.tv_cart_price).equals("237.00"));
        assertEquals(3, line(serverCart(), 10051).get("buyAmount").getAsInt());
    }

    @Test
    public void keypadRefusesAQuantityPastTheStockAndUnderOne() {
        addAddress();
        putInCart(1001, 10011, 1);
        MainActivity main = openCart();
        CartChildView line = row(main, "赤水坊 酱香型白酒");
        // Keeps only the digits of the stock label so the toast text can be built from it.
        String stock = line.tv_cart_list_num_store.getText().toString().replaceAll("\\D", "");

        line.et_cart_list_num_buy.performClick();
        View pad = latestPopup().getContentView();
        TextView number = pad.findViewById(R.id.digitpadedit_edittext);
        // Starting from 1, the first 9 makes 19; a second would make 199, so the test relies on a
        // stock of at least 19 and under 199 for the toast and the unchanged 19.
        pad.findViewById(R.id.digitkeypad_9).performClick();
        pad.findViewById(R.id.digitkeypad_9).performClick();
        assertEquals("超出库存数量" + stock + "箱", toast());
        assertEquals("19", number.getText().toString());
        // Clear, subtract, add, subtract ends at 1, so the last subtract cannot take the quantity
        // below one.
        pad.findViewById(R.id.digitkeypad_clear).performClick();
        pad.findViewById(R.id.digitkeypad_subtract).performClick();
        pad.findViewById(R.id.digitkeypad_add).performClick();
        pad.findViewById(R.id.digitkeypad_subtract).performClick();
        assertEquals("1", number.getText().toString());
    }

    @Test
    public void aShopsCheckboxAndRemovingALineMoveTheTotal() {
        addAddress();
        putInCart(1001, 10011, 1);
        putInCart(1005, 10051, 1);
        putInCart(1002, 10021, 1);
        MainActivity main = openCart();
        // The shop checkbox starts checked because every line put in starts checked.
        assertTrue(group(main, 0).cb_cart_check_group.isChecked());

        // A long click opens a dialog whose right button confirms removal: 1777.00 drops by one
        // 79.00 to 1698.00, and the server no longer has SKU 10051.
        row(main, "汾河老窖").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        TestServer.waitUntil(() -> text(main, R.id.tv_cart_price).equals("1698.00"));
        assertEquals("结算（2）", text(main, R.id.btn_cart_deal));
        assertNull(line(serverCart(), 10051));

        // Unchecking the first shop removes its remaining 1099.00 line, leaving 599.00 from the
        // second shop; the server marks SKU 10011 Checked 0.
        group(main, 0).cb_cart_check_group.performClick();
        TestServer.waitUntil(() -> text(main, R.id.tv_cart_price).equals("599.00"));
        assertEquals("结算（1）", text(main, R.id.btn_cart_deal));
        assertEquals(0, line(serverCart(), 10011).get("Checked").getAsInt());
        assertFalse(group(main, 0).cb_cart_check_group.isChecked());
    }

    @Test
    public void choosingAShopEventAndAProductEventShowsTheirGifts() {
        addAddress();
        putInCart(1001, 10011, 1);
        MainActivity main = openCart();

        // Selects the second spinner entry without animation; the first is the no-event default
        // asserted in the first test.
        group(main, 0).sp_cart_active.setSelection(1, false);
        TestServer.waitUntil(() -> group(main, 0).lv_cart_gift_list.getAdapter() != null);
        assertEquals("自营满赠：赠汾河老窖1瓶", group(main, 0).sp_cart_active.getSelectedItem());
        View shopGift = group(main, 0).lv_cart_gift_list.getAdapter().getView(0, null, null);
        assertEquals("x1", ((TextView) shopGift.findViewById(R.id.tv_cart_gift_amount)).getText().toString());

        row(main, "赤水坊").btn_cart_product_gift.performClick();
        ListView events = latestPopup().getContentView().findViewById(R.id.lv_cart_product_gift);
        assertEquals(2, events.getAdapter().getCount());
        // The view may be null here; position 1 with id 1 picks the second event of the two
        // listed.
        events.performItemClick(null, 1, 1);
        // The product gift list only turns visible once the chosen event has been applied to the
        // row.
        TestServer.waitUntil(() -> row(main, "赤水坊").lv_cart_product_gift_list.getVisibility() == View.VISIBLE);
        assertEquals("赤水坊买赠：赠苏打水1箱", row(main, "赤水坊").btn_cart_product_gift.getText().toString());
        View productGift = row(main, "赤水坊").lv_cart_product_gift_list.getAdapter().getView(0, null, null);
        assertTrue(((TextView) productGift.findViewById(R.id.tv_cart_product_gift_list_title)).getText().toString().startsWith("清泉 苏打水"));
    }

    /** Opens the cart's area wheels for a Beijing address, once they show its district. */
    private MainActivity openWheels() {
        addAddress();
        putInCart(1005, 10051, 1);
        // Const.mAddress is cleared before onCreate runs again, so the application's startup code
        // runs with no address held before the cart opens.
        Const.mAddress = null;
        ((LianDuanApplicatione) RuntimeEnvironment.getApplication()).onCreate();
        MainActivity main = openCart();

        main.findViewById(R.id.btn_cart_changeaddress).performClick();
        View picker = latestPopup().getContentView();
        ScrollerNumberPicker districts = picker.findViewById(R.id.couny);
        // The wheel must be laid out too: the tests drag by a fifth of its height, which would be
        // zero before layout.
        TestServer.waitUntil(() -> "天坛街道".equals(districts.getSelectedText()) && districts.getHeight() > 0);
        return main;
    }

    @Test
    public void theThreeWheelsChangeTheDeliveryArea() {
        MainActivity main = openWheels();
        View picker = latestPopup().getContentView();
        ScrollerNumberPicker areas = picker.findViewById(R.id.city);
        ScrollerNumberPicker districts = picker.findViewById(R.id.couny);
        // A negative dy moves the finger up; for a wheel 500 px tall this is a 100 px drag.
        drag(areas, -areas.getHeight() / 5f);
        assertEquals("朝阳区", areas.getSelectedText());
        TestServer.waitUntil(() -> "呼家楼街道".equals(districts.getSelectedText()));
        picker.findViewById(R.id.btn_ok).performClick();

        assertEquals("北京市>朝阳区>呼家楼街道", text(main, R.id.tv_cart_address));
        main.findViewById(R.id.btn_cart_deal).performClick();
        Intent confirm = shadowOf(main).getNextStartedActivity();
        // The codes start at the city level; assertEquals compares List.of with the extra's
        // ArrayList by elements, as the List contract makes equal lists with the same items in
        // order.
        assertEquals(List.of("1101", "110105", "110105000003"), confirm.getStringArrayListExtra("myAddressCodeList"));
    }

    @Test
    public void aCityWithNoAreasStopsTheWheelsProgress() {
        openWheels();
        ScrollerNumberPicker cities = latestPopup().getContentView().findViewById(R.id.province);
        // Dragging the province wheel picks an entry with no areas under it; a dialog shows and
        // must close by itself with no input.
        drag(cities, -cities.getHeight() / 5f);
        assertEquals("县", cities.getSelectedText());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestServer.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void checkingOutTakesTheCheckedShopsToTheOrderPage() {
        addAddress();
        putInCart(1001, 10011, 1);
        putInCart(1002, 10021, 1);
        MainActivity main = openCart();

        // The second shop holds only SKU 10021, so unchecking it leaves 1099.00 from the first
        // shop.
        group(main, 1).cb_cart_check_group.performClick();
        TestServer.waitUntil(() -> text(main, R.id.tv_cart_price).equals("1099.00"));
        assertFalse(row(main, "赤水坊 珍品").cb_cart_checkitem.isChecked());
        main.findViewById(R.id.btn_cart_deal).performClick();

        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(OrdersSubmitActivity.class.getName(), confirm.getComponent().getClassName());
        assertTrue(confirm.getBooleanExtra("isFromShopCart", false));
        // Starting the order page with the very intent the cart sent shows that only the shop left
        // checked is carried over.
        OrdersSubmitActivity order = Robolectric.buildActivity(OrdersSubmitActivity.class, confirm).setup().get();
        ExpandableListView shops = order.findViewById(R.id.elv_orders_list);
        assertEquals(1, shops.getExpandableListAdapter().getGroupCount());
        assertEquals("平台自营", ((CartShopListData.CartShopData) shops.getExpandableListAdapter().getGroup(0)).shopInfo.shopName);
    }

    @Test
    public void selectAllOnAnEmptyCartChangesNothing() {
        // With no address or lines, openCart cannot be used: it waits for the address text to
        // change, so this waits for the empty-cart toast instead.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbtn_shoppingcart).performClick();
        TestServer.waitUntil(() -> "购物车暂无商品".equals(toast()));
        main.findViewById(R.id.cb_cart_checkall_or_not).performClick();
        assertEquals("0.00", text(main, R.id.tv_cart_price));
    }

    @Test
    public void aLineAddedElsewhereCanBeCheckedAfterTheCartRefreshes() {
        addAddress();
        putInCart(1001, 10011, 1);
        MainActivity main = openCart();
        // Added on the server after the cart is already shown.
        putInCart(1005, 10051, 1);

        // Unchecking SKU 10011 leaves 79.00 only if the cart has been refreshed and holds SKU
        // 10051 as a checked line.
        row(main, "赤水坊 酱香型白酒").cb_cart_checkitem.performClick();
        TestServer.waitUntil(() -> text(main, R.id.tv_cart_price).equals("79.00"));
        row(main, "汾河老窖").cb_cart_checkitem.performClick();
        TestServer.waitUntil(() -> text(main, R.id.tv_cart_price).equals("0.00"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aShopEventPickedAfterScrollingRefreshesTheCart() {
        addAddress();
        putInCart(1002, 10021, 1);
        putInCart(1001, 10011, 1);
        putInCart(1019, 10191, 1);
        MainActivity main = openCart();

        ((ExpandableListView) main.findViewById(R.id.elv_cart_list)).scrollListBy(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("平台自营", group(main, 0).tv_cart_shop_name.getText().toString());
        assertEquals("百味零食铺", group(main, 1).tv_cart_shop_name.getText().toString());
        group(main, 0).sp_cart_active.setSelection(1, false);
        // The event id 501 is looked for on the second shop of the server's list, so the test
        // relies on the view that group(main, 0) returns after the scroll standing for the cart's
        // second shop.
        TestServer.waitUntil(() -> serverCart().getAsJsonArray("OrderList").get(1).getAsJsonObject()
                .getAsJsonObject("shopInfo").get("eventId").getAsInt() == 501);
    }

    @Test
    public void theKeypadTakesAQuantityOverTheMinimumDigitByDigit() {
        addAddress();
        putInCart(1029, 10291, 2);
        MainActivity main = openCart();

        row(main, "金橡木").et_cart_list_num_buy.performClick();
        View pad = latestPopup().getContentView();
        // Clearing and typing 1 is below the minimum of 2, so ok is refused with a toast; the
        // field keeps 1 and the next 2 is appended, giving 12, and 12 × 368.00 = 4416.00.
        pad.findViewById(R.id.digitkeypad_clear).performClick();
        pad.findViewById(R.id.digitkeypad_1).performClick();
        pad.findViewById(R.id.digitkeypad_ok).performClick();
        assertEquals("超出最低限购数量2箱", toast());
        pad.findViewById(R.id.digitkeypad_2).performClick();
        assertEquals("12", ((TextView) pad.findViewById(R.id.digitpadedit_edittext)).getText().toString());
        pad.findViewById(R.id.digitkeypad_ok).performClick();
        TestServer.waitUntil(() -> text(main, R.id.tv_cart_price).equals("4416.00"));
    }

    // ---- helpers ----

    private String secure() {
        // JSON fragment spliced into every request body, carrying the user's id and token.
        return "\"SecureBaseData\":{\"ActionUserID\":" + user.get_id() + ",\"Token\":\"" + user.getToken() + "\"}";
    }

    /**
     * Puts a line in the cart by posting to the server directly, not through the UI, so it can run
     * before the cart opens or while it is open.
     */
    private void putInCart(int product, int sku, int amount) {
        TestServer.post("/Cart/Cart.Items.List.Set", "{\"UserID\":" + user.get_id() + ",\"ProductID\":" + product
                + ",\"SKUID\":" + sku + ",\"Amount\":" + amount + "," + secure() + "}");
    }

    /**
     * Saves a default Beijing address whose district code 110103000008 is the one serverCart sends
     * and whose district name the wheels wait for.
     */
    private void addAddress() {
        TestServer.post("/UserInfo/User.Info.DeliveryAddress.Set", "{\"UserId\":" + user.get_id()
                + ",\"Contact_Name\":\"张三\",\"Contacts\":[{\"type\":2,\"keystring\":\"13912345678\"}],\"IsDefault\":1,"
                + "\"Address\":{\"Province\":{\"Code\":\"11\",\"Name\":\"北京市\",\"Abbreviation\":\"京\"},"
                + "\"City\":{\"Code\":\"1101\",\"Name\":\"北京市\",\"Abbreviation\":\"北京\"},"
                + "\"Area\":{\"Code\":\"110103\",\"Name\":\"崇文区\",\"Abbreviation\":\"崇文\"},"
                + "\"District\":{\"Code\":\"110103000008\",\"Name\":\"天坛街道\",\"Abbreviation\":\"天坛\"},"
                + "\"locationdetail\":\"一号\"}," + secure() + "}");
    }

    /** The server's cart lines of the user, by SKU. */
    private JsonObject serverCart() {
        // AddressCode is the district code saved by addAddress.
        return JsonParser.parseString(TestServer.post("/Cart/Cart.Items.List.Get",
                "{\"UserID\":" + user.get_id() + ",\"AddressCode\":\"110103000008\"," + secure() + "}")).getAsJsonObject();
    }

    private static JsonObject line(JsonObject cart, int sku) {
        // An OrderList that is not an array, as when the cart holds nothing, counts as having no
        // such line.
        if (!cart.get("OrderList").isJsonArray()) {
            return null;
        }
        for (var shop : cart.getAsJsonArray("OrderList")) {
            for (var p : shop.getAsJsonObject().getAsJsonArray("listProductInfo")) {
                // The first line with that SKU in any shop is returned.
                if (p.getAsJsonObject().getAsJsonObject("skuInfo").get("skuId").getAsInt() == sku) {
                    return p.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private MainActivity openCart() {
        // A new activity on each call, so nothing shown carries over from an earlier open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbtn_shoppingcart).performClick();
        ExpandableListView list = main.findViewById(R.id.elv_cart_list);
        // Needs an address on the server; without one the address text keeps its prompt and the
        // wait never succeeds.
        TestServer.waitUntil(() -> list.getExpandableListAdapter() != null
                && !text(main, R.id.tv_cart_address).equals("请选择收货地址"));
        return main;
    }

    private static String text(MainActivity main, int id) {
        // Cast to TextView, which also covers buttons such as the checkout button.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static CartGroupView group(MainActivity main, int index) {
        ExpandableListView list = main.findViewById(R.id.elv_cart_list);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Counts only shop headers; n++ compares before incrementing, so for index 1 the first
            // header fails at n = 0 and the second matches at n = 1.
            if (list.getChildAt(i) instanceof CartGroupView && n++ == index) {
                return (CartGroupView) list.getChildAt(i);
            }
        }
        // A shop scrolled out of the laid-out children is not found.
        throw new AssertionError("no shop " + index);
    }

    private static CartChildView row(MainActivity main, String product) {
        ExpandableListView list = main.findViewById(R.id.elv_cart_list);
        // Runs pending main-thread work first, so rows rebuilt by a refresh are among the
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Matches on the start of the title, so the first row whose title begins with the
            // given text wins; a longer prefix is needed where two titles share a start.
            if (v instanceof CartChildView && ((CartChildView) v).tv_cart_list_title.getText().toString().startsWith(product)) {
                return (CartChildView) v;
            }
        }
        throw new AssertionError("no line " + product);
    }

    /** Drags a wheel by dy pixels and lets go, as a finger does. */
    private static void drag(View wheel, float dy) {
        // All three events share one down time; the move and the lift come 50 ms apart, at the
        // same x and the dragged y.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    private static PopupWindow latestPopup() {
        // The popup most recently shown in the app, whichever view opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

}
