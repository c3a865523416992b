/*
 * Drives the order-confirmation screen end to end under Robolectric against TestServer. Each test
 * seeds the server through TestServer.post with addresses, coupons, cart lines or earned coins,
 * then opens MainActivity's cart tab and checks out into OrdersSubmitActivity. After acting on the
 * page, it reads the placed orders back from the server to check what was sent. Robolectric only
 * records started activities, so the address and pay-method choosers are built from the recorded
 * intent and their result is handed back by hand. Async work is awaited with TestServer.waitUntil
 * or waitForToast, and main is replaced on every openCart, so steps run in order: seed,
 * confirmOrder, then act.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import static com.melvalix.mobileapp.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.ui.baseactivity.MainActivity;
import com.melvalix.mobileapp.ui.me.AddressMangeActivity;
import com.melvalix.mobileapp.ui.me.UserOrdersActivity;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The order page after checkout: address, pay method, coupon, coins, memo, and submitting with payment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class OrdersSubmitTest {

    /**
     * Area and district fragment spliced into an address body by addAddress.
     */
    private static final String TIANTAN = "\"Area\":{\"Code\":\"110103\",\"Name\":\"崇文区\",\"Abbreviation\":\"崇文\"},"
            + "\"District\":{\"Code\":\"110103000008\",\"Name\":\"天坛街道\",\"Abbreviation\":\"天坛\"}";
    /**
     * Same shape as TIANTAN but in another area, so an address built from it is not offered when
     * the cart's district is the TIANTAN one.
     */
    private static final String JIANWAI = "\"Area\":{\"Code\":\"110105\",\"Name\":\"朝阳区\",\"Abbreviation\":\"朝阳\"},"
            + "\"District\":{\"Code\":\"110105000001\",\"Name\":\"建外街道\",\"Abbreviation\":\"建外\"}";

    /**
     * A fresh account per test from setUp; its id and token go into every seeded request through
     * secure().
     */
    private LoginInfo user;
    /**
     * Replaced by each openCart, so a page from an earlier checkout keeps its own activity while
     * main moves on.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestServer.start();
        // A new user per test keeps carts, coupons, coins and orders from carrying over between
        // tests.
        user = TestServer.logInNewUser();
    }

    @After
    public void tearDown() {
        // Clears the paid flags so a test that forced a paid answer does not turn later online
        // payments paid; submit waits for the unpaid toast.
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
    }

    @Test
    public void theAddressRowChoosesAnAddressOfTheArea() {
        // Only the first address is default, so the page opens on it; the third lies in another
        // area and must not be offered.
        addAddress("张三", "13900000001", TIANTAN, 1);
        addAddress("李四", "13900000002", TIANTAN, 0);
        addAddress("王五", "13900000003", JIANWAI, 0);
        putInCart(1005, 10051, 1);
        OrdersSubmitActivity order = confirmOrder();
        assertEquals("张三", text(order, R.id.tv_cart_order_username));

        order.findViewById(R.id.rl_cart_order_userinfo).performClick();
        // The chooser is only recorded as an intent; it is built from that intent here and its
        // result is passed to the page by receiveResult below.
        Intent choose = shadowOf(order).getNextStartedActivity();
        assertEquals(AddressMangeActivity.class.getName(), choose.getComponent().getClassName());
        AddressMangeActivity chooser = Robolectric.buildActivity(AddressMangeActivity.class, choose).setup().get();
        ListView list = chooser.findViewById(R.id.lv_me_address_manage);
        TestServer.waitUntil(() -> list.getAdapter() != null);
        // Two rows, because the JIANWAI address is left out.
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 picks the second same-area address, the non-default one.
        list.performItemClick(null, 1, 1);
        shadowOf(order).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        assertEquals("李四", text(order, R.id.tv_cart_order_username));
        assertEquals("13900000002", text(order, R.id.tv_cart_order_userphone));
        assertEquals("北京市崇文区天坛街道一号", text(order, R.id.tv_cart_order_address));
    }

    @Test
    public void cashOnDeliveryEndsInTheOrdersList() {
        addAddress("张三", "13900000001", TIANTAN, 1);
        putInCart(1005, 10051, 1);
        OrdersSubmitActivity order = confirmOrder();

        choosePayMethod(order, R.id.paymethod_cash_on_delivery);
        assertEquals("货到付款", text(order, R.id.tv_cart_order_paymethod));
        order.findViewById(R.id.tv_cart_submit).performClick();
        // Cash on delivery skips payment, so success shows as a dialog rather than a toast; its
        // right button opens the orders list.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MMQDialog);
        assertEquals("购买成功!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();

        assertEquals(UserOrdersActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        JsonObject placed = lastOrder();
        // Cash on delivery is expected as PayMode 2 with PayMathod 1, and the full 79.00 for one
        // unit of 1005 as StrikePrice.
        assertEquals(2, placed.get("PayMode").getAsInt());
        assertEquals(1, placed.get("PayMathod").getAsInt());
        assertEquals(79.0, placed.get("StrikePrice").getAsDouble(), 0.001);

        // Leaving the tab and coming back makes the cart reload; the ordered line must be gone and
        // the totals zero.
        main.findViewById(R.id.rbtn_home).performClick();
        main.findViewById(R.id.rbtn_shoppingcart).performClick();
        ExpandableListView cart = main.findViewById(R.id.elv_cart_list);
        TestServer.waitUntil(() -> cart.getExpandableListAdapter().getGroupCount() == 0);
        assertEquals("0.00", text(main, R.id.tv_cart_price));
        assertEquals("结算（0）", text(main, R.id.btn_cart_deal));
        // Adding 1001 afterwards shows the emptied cart still loads new lines: 1099.00 for one
        // unit.
        putInCart(1001, 10011, 1);
        main.findViewById(R.id.rbtn_home).performClick();
        main.findViewById(R.id.rbtn_shoppingcart).performClick();
        TestServer.waitUntil(() -> text(main, R.id.tv_cart_price).equals("1099.00"));
    }

    @Test
    public void aCouponPerShopComesOffThePayment() {
        addAddress("张三", "13900000001", TIANTAN, 1);
        claimCoupon("C1001");
        // Two units of 1005 at 79 make 158, above the coupon's minimum of 100, so it is applied at
        // once: 158 - 10 = 148.
        putInCart(1005, 10051, 2);
        OrdersSubmitActivity order = confirmOrder();
        ExpandableListView lines = order.findViewById(R.id.elv_orders_list);
        TextView coupon = lines.findViewById(R.id.tv_cart_order_shop_coupon);
        assertEquals("满100元减10元", coupon.getText().toString());
        assertEquals("实付款：148.00", text(order, R.id.tv_cart_order_pay_money));

        lines.findViewById(R.id.ll_cart_oders_coupon).performClick();
        // Cancelling in the coupon popup drops the discount, so the total goes back to 158.00 and
        // the label reports that a coupon is available.
        latestPopup().getContentView().findViewById(R.id.cart_order_coupon_cancel).performClick();
        assertEquals("有可用", coupon.getText().toString());
        assertEquals("实付款：158.00", text(order, R.id.tv_cart_order_pay_money));
        lines.findViewById(R.id.ll_cart_oders_coupon).performClick();
        // Picking the first listed coupon and pressing OK brings the 10 off back.
        View pop = latestPopup().getContentView();
        ((ListView) pop.findViewById(R.id.lv_cart_order_coupon)).performItemClick(null, 0, 0);
        pop.findViewById(R.id.cart_order_coupon_ok).performClick();
        assertEquals("实付款：148.00", text(order, R.id.tv_cart_order_pay_money));

        submit(order);
        // The server keeps the discount as AdjustFee and the net total as StrikePrice.
        assertEquals(10.0, lastOrder().get("AdjustFee").getAsDouble(), 0.001);
        assertEquals(148.0, lastOrder().get("StrikePrice").getAsDouble(), 0.001);
    }

    @Test
    public void aCouponUnderItsMinimumIsNotOffered() {
        addAddress("张三", "13900000001", TIANTAN, 1);
        claimCoupon("C1001");
        // One unit is 79, under the 100 minimum, so the coupon row is hidden and the total stays
        // full.
        putInCart(1005, 10051, 1);
        OrdersSubmitActivity order = confirmOrder();

        ExpandableListView lines = order.findViewById(R.id.elv_orders_list);
        assertEquals(View.GONE, lines.findViewById(R.id.ll_cart_oders_coupon).getVisibility());
        assertEquals("实付款：79.00", text(order, R.id.tv_cart_order_pay_money));
    }

    @Test
    public void coinsComeOffThePayment() {
        addAddress("张三", "13900000001", TIANTAN, 1);
        // The user now holds 20 coins, while the shop allows up to 50 on this order.
        earnCoins();
        putInCart(1001, 10011, 1);
        OrdersSubmitActivity order = confirmOrder();
        TextView shopCoins = order.findViewById(R.id.tv_cart_order_shop_ldb);
        assertEquals(View.VISIBLE, shopCoins.getVisibility());
        assertEquals("可用50个", shopCoins.getText().toString());
        assertEquals("我的链端币20个:", text(order, R.id.tv_cart_order_surplus_ldb));

        ((EditText) order.findViewById(R.id.et_cart_order_use_ldb)).setText("15");
        // Fifteen coins take 1.50 off: 1099.00 - 15 × 0.10 = 1097.50, so one coin counts for 0.10.
        assertEquals("实付款：1097.50", text(order, R.id.tv_cart_order_pay_money));
        submit(order);
        // The number of coins used is sent as OrderUseLDB and read back as a string.
        assertEquals("15", lastOrder().get("OrderUseLDB").getAsString());
        assertEquals(1097.5, lastOrder().get("StrikePrice").getAsDouble(), 0.001);
    }

    @Test
    public void moreCoinsThanThePersonHasAreRefused() {
        addAddress("张三", "13900000001", TIANTAN, 1);
        putInCart(1001, 10011, 1);
        OrdersSubmitActivity order = confirmOrder();
        EditText coins = order.findViewById(R.id.et_cart_order_use_ldb);
        // With no coins the field is disabled, and its hint says none are available.
        assertFalse(coins.isEnabled());
        assertEquals("无可用链端币", coins.getHint().toString());

        // Coins were earned after the first page was built, so a new checkout is needed before the
        // hint reports 20.
        earnCoins();
        order = confirmOrder();
        coins = order.findViewById(R.id.et_cart_order_use_ldb);
        assertEquals("可用链端币20个", coins.getHint().toString());
        // Thirty is more than the 20 held, so the page toasts, clears the field and keeps the
        // total at full price.
        coins.setText("30");
        assertEquals("超出可用链端币数量", toast());
        assertEquals("", coins.getText().toString());
        assertEquals("实付款：1099.00", text(order, R.id.tv_cart_order_pay_money));
    }

    @Test
    public void aMemoGoesWithTheShopsOrder() {
        addAddress("张三", "13900000001", TIANTAN, 1);
        putInCart(1005, 10051, 1);
        OrdersSubmitActivity order = confirmOrder();

        ((EditText) order.findViewById(R.id.et_cart_oders_memo)).setText("请下午送货");
        // The memo is sent per shop inside the order's Memo array.
        submit(order);
        assertEquals("请下午送货", lastOrder().getAsJsonArray("Memo").get(0).getAsJsonObject().get("Memo").getAsString());
    }

    @Test
    public void submittingWithAlipayUnpaidLeavesTheOrderUnpaid() {
        addAddress("张三", "13900000001", TIANTAN, 1);
        putInCart(1005, 10051, 1);
        OrdersSubmitActivity order = confirmOrder();

        // Online payment is the method used without a chooser, so submitting places the order and
        // starts payment; the first toast sets a time limit for paying.
        order.findViewById(R.id.tv_cart_submit).performClick();
        assertEquals("在线支付订单,请24小时内支付,否则订单自动失效", toast());
        waitForToast("支付未完成");
        JsonObject placed = lastOrder();
        // The default method goes out as PayMathod 3, and with PayTask left unpaid the order stays
        // at OrderCashStatus 10.
        assertEquals(3, placed.get("PayMathod").getAsInt());
        assertEquals(10051, placed.getAsJsonArray("SKU").get(0).getAsJsonObject().get("SkuID").getAsInt());
        assertEquals(79.0, placed.get("StrikePrice").getAsDouble(), 0.001);
        assertEquals(10, placed.get("OrderCashStatus").getAsInt());
    }

    @Test
    public void aPaidAnswerFromWeChatMarksTheOrderPaid() {
        OrdersSubmitActivity order = weChatOrder();
        assertEquals("微信支付", text(order, R.id.tv_cart_order_paymethod));

        // Makes the WeChat answer report paid; the answering activity is expected to finish itself
        // once it has delivered the answer.
        WXAPIFactory.setPaidForTest(true);
        order.findViewById(R.id.tv_cart_submit).performClick();
        assertTrue(TestServer.weChatAnswer().isFinishing());
        waitForToast("支付成功");
        // A paid WeChat order is expected as PayMathod 5 with OrderCashStatus 20.
        assertEquals(5, lastOrder().get("PayMathod").getAsInt());
        assertEquals(20, lastOrder().get("OrderCashStatus").getAsInt());
    }

    @Test
    public void aCancelledAnswerFromWeChatLeavesTheOrderUnpaid() {
        OrdersSubmitActivity order = weChatOrder();

        order.findViewById(R.id.tv_cart_submit).performClick();
        // Without the paid flag the answer is not a payment, so the order stays at status 10.
        TestServer.weChatAnswer();
        waitForToast("支付未完成");
        assertEquals(10, lastOrder().get("OrderCashStatus").getAsInt());
    }

    @Test
    public void aPaymentTheServerRefusesIsNotShownPaid() {
        OrdersSubmitActivity order = weChatOrder();

        WXAPIFactory.setPaidForTest(true);
        order.findViewById(R.id.tv_cart_submit).performClick();
        // Waits until the payment request has started an activity, so the order is already placed
        // before the session changes.
        TestServer.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Another login happens before the answer arrives, and the test expects the toast saying
        // the payment result could not be submitted instead of a success.
        TestServer.logInNewUser();
        TestServer.weChatAnswer();
        waitForToast("支付结果提交失败，请联系客服");
    }

    @Test
    public void noAddressChosenStopsCheckoutAndSubmit() {
        // No address is saved, so the cart has none and checkout is refused with a toast.
        putInCart(1005, 10051, 1);
        openCart();
        main.findViewById(R.id.btn_cart_deal).performClick();
        assertEquals("请选择收货地址", toast());

        // Picking a district by hand lets checkout go on with no saved address; the picker fills
        // its districts asynchronously, hence the wait for the expected one.
        main.findViewById(R.id.btn_cart_changeaddress).performClick();
        View picker = latestPopup().getContentView();
        ScrollerNumberPicker districts = picker.findViewById(R.id.couny);
        TestServer.waitUntil(() -> "天坛街道".equals(districts.getSelectedText()));
        picker.findViewById(R.id.btn_ok).performClick();
        OrdersSubmitActivity order = checkOut();
        // The page shows the address prompt in the name field, and submit is refused with no order
        // placed.
        assertEquals("请选择收货地址", text(order, R.id.tv_cart_order_username));
        order.findViewById(R.id.tv_cart_submit).performClick();
        assertEquals("请选择收货地址", toast());
        assertEquals(0, orders().size());
    }

    @Test
    public void aCouponPickedAndLeftByTouchingOutsideIsNotCounted() {
        // Two shops, 1005 ×2 with C1001 and 1002 with C1003, get both coupons for a total of
        // 727.00.
        addAddress("张三", "13900000001", TIANTAN, 1);
        claimCoupon("C1001");
        claimCoupon("C1003");
        putInCart(1005, 10051, 2);
        putInCart(1002, 10021, 1);
        OrdersSubmitActivity order = confirmOrder();
        assertEquals("实付款：727.00", text(order, R.id.tv_cart_order_pay_money));

        // The first shop's coupon is cancelled (+10), then a coupon is tapped in a reopened popup
        // that is dismissed without pressing OK.
        couponRow(order, 0).performClick();
        latestPopup().getContentView().findViewById(R.id.cart_order_coupon_cancel).performClick();
        couponRow(order, 0).performClick();
        ((ListView) latestPopup().getContentView().findViewById(R.id.lv_cart_order_coupon)).performItemClick(null, 0, 0);
        latestPopup().dismiss();
        // OK in the second shop's popup must not apply that abandoned pick: 727 + 10 = 737, and
        // the first shop stays without a coupon.
        couponRow(order, 1).performClick();
        latestPopup().getContentView().findViewById(R.id.cart_order_coupon_ok).performClick();
        assertEquals("实付款：737.00", text(order, R.id.tv_cart_order_pay_money));
    }

    @Test
    public void weChatIsAskedForThePaymentToTheFen() {
        addAddress("张三", "13900000001", TIANTAN, 1);
        // Coins are earned so that one can be spent.
        earnCoins();
        putInCart(1001, 10011, 1);
        OrdersSubmitActivity order = confirmOrder();
        choosePayMethod(order, R.id.paymethod_wxpay);
        ((EditText) order.findViewById(R.id.et_cart_order_use_ldb)).setText("1");
        // One coin takes 0.10 off: 1099.00 - 0.10 = 1098.90. The WeChat request then carries this
        // total, and the test expects the answer to come back with the order unpaid.
        assertEquals("实付款：1098.90", text(order, R.id.tv_cart_order_pay_money));

        order.findViewById(R.id.tv_cart_submit).performClick();
        TestServer.weChatAnswer();
        waitForToast("支付未完成");
    }

    @Test
    public void aMemoStaysWithItsShopWhenItsRowIsReused() {
        addAddress("张三", "13900000001", TIANTAN, 1);
        putInCart(1005, 10051, 1);
        putInCart(1002, 10021, 1);
        OrdersSubmitActivity order = confirmOrder();
        EditText memo = order.findViewById(R.id.et_cart_oders_memo);
        // Only the first shop's memo is typed; the second shop's stays empty.
        memo.setText("请下午送货");

        // The list hands the first shop's row to the second shop's line, as it does when rows scroll.
        ExpandableListView lines = order.findViewById(R.id.elv_orders_list);
        // Walks up from the memo field to the list's direct child, the whole row the adapter
        // built.
        View row = memo;
        while (row.getParent() != lines) {
            row = (View) row.getParent();
        }
        // Passing that row as convertView for group 1 rebinds it to the second shop; the first
        // shop's memo must still be sent for the first shop.
        lines.getExpandableListAdapter().getChildView(1, 0, true, row, lines);
        submit(order);
        String memos = "";
        // Orders come back one per shop, so the one holding SKU 10051 is found by its first line.
        for (var placed : orders()) {
            JsonObject o = placed.getAsJsonObject();
            if (o.getAsJsonArray("SKU").get(0).getAsJsonObject().get("SkuID").getAsInt() == 10051) {
                memos = o.getAsJsonArray("Memo").toString();
            }
        }
        // On failure the message shows the memos that were actually sent.
        assertTrue(memos, memos.contains("\"Memo\":\"请下午送货\""));
    }

    // ---- helpers ----

    private String secure() {
        // Authentication fragment appended to every seeded request, built from the current user's
        // id and token.
        return "\"SecureData\":{\"ActionUserID\":" + user.get_id() + ",\"Token\":\"" + user.getToken() + "\"}";
    }

    private void putInCart(int product, int sku, int amount) {
        // The body is built by concatenation, so the arguments go in as they are, unescaped.
        TestServer.post("/Cart/Cart.Items.List.Set", "{\"UserID\":" + user.get_id() + ",\"ProductID\":" + product
                + ",\"SKUID\":" + sku + ",\"Amount\":" + amount + "," + secure() + "}");
    }

    private void addAddress(String name, String phone, String areaAndDistrict, int isDefault) {
        // Name and phone go in unescaped; Province and City are fixed, area and district come from
        // TIANTAN or JIANWAI, and isDefault 1 marks the default address.
        TestServer.post("/UserInfo/User.Info.DeliveryAddress.Set", "{\"UserId\":" + user.get_id() + ",\"Contact_Name\":\"" + name
                + "\",\"Contacts\":[{\"type\":2,\"keystring\":\"" + phone + "\"}],\"IsDefault\":" + isDefault
                + ",\"Address\":{\"Province\":{\"Code\":\"11\",\"Name\":\"北京市\",\"Abbreviation\":\"京\"},"
                + "\"City\":{\"Code\":\"1101\",\"Name\":\"北京市\",\"Abbreviation\":\"北京\"}," + areaAndDistrict
                + ",\"locationdetail\":\"一号\"}," + secure() + "}");
    }

    private void claimCoupon(String couponNo) {
        // Gives the user the coupon with this number.
        TestServer.post("/UserCoupon/UserCoupon.Set", "{\"OwnerId\":" + user.get_id() + ",\"CouponNo\":\"" + couponNo + "\"," + secure() + "}");
    }

    /** Earns 20 coins: an order of four 1007 (5 coins a unit), paid, as the server books it. */
    private void earnCoins() {
        // Places an order straight on the server, for one shop with PayMathod 3, delivered to the
        // TIANTAN district code.
        JsonObject placed = JsonParser.parseString(TestServer.post("/Trade/Order.List.Set", "{\"UserID\":" + user.get_id()
                + ",\"PayMode\":1,\"PayMathod\":3,\"UseLDB\":0,\"location\":{\"District\":{\"Code\":\"110103000008\"}},"
                + "\"OrderList\":[{\"shopInfo\":{\"shopId\":0},\"listProductInfo\":[{\"productId\":1007,\"buyAmount\":4,"
                + "\"skuInfo\":{\"skuId\":10071}}]}]," + secure() + "}")).getAsJsonObject();
        // The new order's id comes back as ResultMessage of the first result.
        String id = placed.getAsJsonArray("ResultList").get(0).getAsJsonObject().get("ResultMessage").getAsString();
        // A pay id is made for that order, and setting it to status 20 (the paid status) is what
        // books the coins.
        String pay = JsonParser.parseString(TestServer.post("/Trade/Order.Payed.Valid", "{\"OrderId\":[" + id + "]," + secure() + "}"))
                .getAsJsonObject().get("OrderPayIdValid").getAsString();
        TestServer.post("/Trade/Order.Payed.Status.Set", "{\"OrderPayId\":\"" + pay + "\",\"PayStatus\":20," + secure() + "}");
    }

    private JsonArray orders() {
        // Reads only the first page of ten; no test places more orders than that.
        return JsonParser.parseString(TestServer.post("/Trade/Orders.User.Get", "{\"BuyerId\":" + user.get_id()
                + ",\"CurrentPage\":1,\"PageSize\":10," + secure() + "}")).getAsJsonObject().getAsJsonArray("OrderList");
    }

    private JsonObject lastOrder() {
        // Relies on the newest order coming first: tests that called earnCoins still find their
        // submitted order at index 0.
        return orders().get(0).getAsJsonObject();
    }

    /** Opens the cart tab and checks out, as the person does, to the order page with its address loaded. */
    private OrdersSubmitActivity confirmOrder() {
        openCart();
        // The cart loads the default address asynchronously; checking out before it arrives would
        // be refused with the address prompt.
        TestServer.waitUntil(() -> !text(main, R.id.tv_cart_address).equals("请选择收货地址"));
        return checkOut();
    }

    /** Starts the main screen afresh (with a new cart fragment) and opens the cart tab. */
    private void openCart() {
        // Called before the activity is built, so the tabs it creates start fresh.
        TestServer.newTabs();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbtn_shoppingcart).performClick();
        ExpandableListView list = main.findViewById(R.id.elv_cart_list);
        // A set adapter means the first cart load has finished.
        TestServer.waitUntil(() -> list.getExpandableListAdapter() != null);
    }

    /** An order page of one line, to the default address, paid with 微信支付. */
    private OrdersSubmitActivity weChatOrder() {
        addAddress("张三", "13900000001", TIANTAN, 1);
        putInCart(1005, 10051, 1);
        OrdersSubmitActivity order = confirmOrder();
        choosePayMethod(order, R.id.paymethod_wxpay);
        return order;
    }

    private OrdersSubmitActivity checkOut() {
        // The deal button only records the intent, and the page is built from that intent here.
        main.findViewById(R.id.btn_cart_deal).performClick();
        Intent confirm = shadowOf(main).getNextStartedActivity();
        OrdersSubmitActivity order = Robolectric.buildActivity(OrdersSubmitActivity.class, confirm).setup().get();
        // The page is ready when the phone is filled in or, when there is no address, the address
        // line is hidden.
        TestServer.waitUntil(() -> text(order, R.id.tv_cart_order_userphone).length() > 0
                || order.findViewById(R.id.tv_cart_order_address).getVisibility() == View.GONE);
        return order;
    }

    private void choosePayMethod(OrdersSubmitActivity order, int method) {
        // Same pattern as the address chooser: build the chooser from the recorded intent, click
        // the option, and feed its result back to the page.
        order.findViewById(R.id.rl_cart_order_paymethod).performClick();
        Intent choose = shadowOf(order).getNextStartedActivity();
        SelectedPayMethodActivity chooser = Robolectric.buildActivity(SelectedPayMethodActivity.class, choose).setup().get();
        chooser.findViewById(method).performClick();
        shadowOf(order).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Submits, paying online through the stand-in (which answers unpaid), and waits for the answer. */
    private void submit(OrdersSubmitActivity order) {
        order.findViewById(R.id.tv_cart_submit).performClick();
        // The unpaid toast comes only after the order is placed, so waiting for it lets lastOrder
        // see the order.
        waitForToast("支付未完成");
    }

    /** Runs the app's queued work a task at a time until a toast says the text (the cart's refresh may toast next). */
    private static void waitForToast(String text) {
        // Ten-second limit, after which the assertion fails and names the expected text.
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The latest toast is checked between single tasks, so a later toast from the cart refresh
        // cannot replace it unseen.
        while (ShadowToast.getLatestToast() == null || !toast().equals(text)) {
            assertTrue("no toast " + text, System.currentTimeMillis() < end);
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                try {
                    // When the looper is idle, a short sleep lets background threads post their
                    // replies.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The coupon row under the last line of the shop-th shop on the order page. */
    private static View couponRow(OrdersSubmitActivity order, int shop) {
        ExpandableListView lines = order.findViewById(R.id.elv_orders_list);
        // Scans only the rows currently laid out as children of the list.
        for (int i = 0; i < lines.getChildCount(); i++) {
            View row = lines.getChildAt(i).findViewById(R.id.ll_cart_oders_coupon);
            // Because of short-circuit evaluation, shop-- runs only for visible coupon rows, so
            // shop counts down over them: shop 1 returns the second one.
            if (row != null && row.getVisibility() == View.VISIBLE && shop-- == 0) {
                return row;
            }
        }
        throw new AssertionError("no coupon row");
    }

    private static PopupWindow latestPopup() {
        // The latest popup anywhere in the app, so the popup wanted must be the one opened just
        // before.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

}
