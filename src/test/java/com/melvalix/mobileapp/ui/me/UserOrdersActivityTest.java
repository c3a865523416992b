/*
 * Tests UserOrdersActivity and UserOrderItemInfoActivity against TestServer. order() creates
 * orders directly on the server by filling the cart and submitting it, and serverOrder() reads
 * their state back. The screens open with the order_type and order_pay_type extras built by
 * ordersIntent(). setUp and tearDown reset the static pay switches of PayTask and WXAPIFactory,
 * which decide whether a payment comes back as done. The static helpers secure, order,
 * serverOrder, rows, row and text are also used by UserLDBActivityTest.
 */
package com.melvalix.mobileapp.ui.me;

import static com.melvalix.mobileapp.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.MainActivity;
import com.melvalix.mobileapp.ui.shoppingcart.ShoppingcartFragment;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import bingoogolapple.refreshlayout.widget.ZListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My orders: listed by state, paged, their detail, paying, cancelling and buying again. */
@RunWith(RobolectricTestRunner.class)
public class UserOrdersActivityTest {

    /**
     * The delivery address sent with every order; its names come back joined in the detail's
     * address line, from province to locationdetail.
     */
    static final String BEIJING = "{\"Province\":{\"Code\":\"11\",\"Name\":\"北京市\"},\"City\":{\"Code\":\"1101\",\"Name\":\"北京市\"},"
            + "\"Area\":{\"Code\":\"110103\",\"Name\":\"崇文区\"},\"District\":{\"Code\":\"110103000008\",\"Name\":\"天坛街道\"},"
            + "\"locationdetail\":\"一号\"}";

    private LoginInfo user;

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.newTabs();
        // Const.loginInfo is a shared static, cleared so the new login is the only one in effect.
        Const.loginInfo = null;
        user = TestServer.logInNewUser();
        // Both pay switches start off, so a payment counts as unfinished unless a test turns one
        // on.
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
    }

    @After
    public void tearDown() {
        // Reset again after each test, because the switches are static and would otherwise stay on
        // for whatever runs next.
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
    }

    static String secure(LoginInfo u) {
        // The SecureData object sent with server calls, made of the user's token and id.
        return "{\"Token\":\"" + u.getToken() + "\",\"ActionUserID\":" + u.get_id() + "}";
    }

    /** Puts a product in the cart on the server and submits it as an online-paid order; gives the order's id. */
    static int order(LoginInfo u, int productId, int skuId, int shopId, int payMathod) {
        // An order with no coupon id and no coins spent.
        return order(u, productId, skuId, shopId, payMathod, "", 0);
    }

    /** The same, with a claimed coupon of the shop and coins spent on it. */
    static int order(LoginInfo u, int productId, int skuId, int shopId, int payMathod, String userCouponId, int useLdb) {
        // The cart line has to exist on the server before Order.List.Set submits it.
        TestServer.post("/Cart/Cart.Items.List.Set", "{\"UserID\":" + u.get_id() + ",\"ProductID\":" + productId + ",\"SKUID\":" + skuId
                + ",\"Amount\":1,\"SecureBaseData\":" + secure(u) + "}");
        // One shop, one product, one unit, with PayMode 1 and the given pay method.
        String answer = TestServer.post("/Trade/Order.List.Set", "{\"UserID\":" + u.get_id() + ",\"PayMode\":1,\"PayMathod\":" + payMathod
                + ",\"UseLDB\":" + useLdb + ",\"ContactName\":\"张三\",\"ContactWay\":[{\"keystring\":\"13912345678\",\"type\":1}],"
                + "\"location\":" + BEIJING + ",\"OrderList\":[{\"shopInfo\":{\"shopId\":" + shopId + "},\"CouponInfo\":{\"usercouponId\":\""
                + userCouponId + "\"},\"listProductInfo\":[{\"productId\":" + productId + ",\"skuInfo\":{\"skuId\":" + skuId
                + "},\"buyAmount\":1}]}],\"SecureData\":" + secure(u) + "}");
        JsonObject result = JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("ResultList").get(0).getAsJsonObject();
        // The new order's id comes back as the ResultMessage string of the first result; a
        // non-numeric message makes parseInt throw.
        return Integer.parseInt(result.get("ResultMessage").getAsString());
    }

    /** An order as the server keeps it. */
    static JsonObject serverOrder(LoginInfo u, int orderId) {
        // Reads one page of up to 100 orders; an id that is not among them gives null.
        String answer = TestServer.post("/Trade/Orders.User.Get", "{\"BuyerId\":" + u.get_id() + ",\"CurrentPage\":1,\"PageSize\":100,"
                + "\"SecureData\":" + secure(u) + "}");
        for (JsonElement o : JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("OrderList")) {
            if (o.getAsJsonObject().get("OrderID").getAsInt() == orderId) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    private static UserOrdersActivity openOrders(Intent intent) {
        return Robolectric.buildActivity(UserOrdersActivity.class, intent).setup().get();
    }

    private static Intent ordersIntent(int orderType, int orderPayType) {
        // The tests open all orders with 0 and 0, the unpaid list with pay type 10 and the paid
        // list with 20.
        return new Intent(RuntimeEnvironment.getApplication(), UserOrdersActivity.class)
                .putExtra("order_type", orderType).putExtra("order_pay_type", orderPayType);
    }

    /** How many rows a list shows (its header and footer left out), once laid out. */
    static int rows(Activity activity, int listId) {
        ListView lv = laidOut(activity, listId);
        // A ListView's adapter also counts its headers and footers; for example 10 orders with one
        // header and one footer give 12 - 1 - 1 = 10. A list with no adapter yet counts as empty.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static View row(Activity activity, int listId, int position) {
        ListView lv = laidOut(activity, listId);
        // Child views are counted from the first visible position and start after the headers;
        // position 0 with one header and the list scrolled to the top is child 1.
        return lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    private static ListView laidOut(Activity activity, int listId) {
        ListView lv = activity.findViewById(listId);
        // An exact 1080 by 20000 measure and layout gives every row in these tests a child view,
        // and brings the children up to date with the adapter before they are read.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 20000);
        return lv;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches the whole window, the title bar included.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int rows(UserOrdersActivity activity) {
        return rows(activity, R.id.zlv_user_order);
    }

    private static View row(UserOrdersActivity activity, int position) {
        return row(activity, R.id.zlv_user_order, position);
    }

    private static void loadMore(UserOrdersActivity activity) {
        ViewGroup footer = ((ZListView) activity.findViewById(R.id.zlv_user_order)).getFooterView();
        // The first child of the ZListView footer is the control that loads the next page.
        footer.getChildAt(0).performClick();
    }

    @Test
    public void unpaidEntryOfTheMeTabListsTheUnpaidOrders() {
        order(user, 1010, 10101, 0, 3);
        // This order is then closed on the server with OrderEvent 90, so the unpaid list has to
        // leave it out.
        int cancelled = order(user, 1018, 10181, 0, 3);
        TestServer.post("/Trade/Order.Status.Delivery.Set", "{\"OrderEvent\":90,\"OrderID\":" + cancelled + ",\"SecureData\":" + secure(user) + "}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rbtn_me).performClick();
        main.findViewById(R.id.tv_me_order_notpay).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Once its intent is captured, the main screen is torn down, so only the orders screen is
        // running.
        controller.pause().stop().destroy();
        assertEquals(UserOrdersActivity.class.getName(), next.getComponent().getClassName());
        UserOrdersActivity activity = openOrders(next);
        TestServer.waitUntil(() -> rows(activity) > 0);

        assertEquals("待付款", text(activity, R.id.tv_title_name));
        // Only the open unpaid order shows, with its pay and cancel buttons.
        assertEquals(1, rows(activity));
        View row = row(activity, 0);
        assertEquals("岷江春 尖庄 50度 500ml", text(row, R.id.product_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_go_pay).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_cancle_order).getVisibility());
    }

    @Test
    public void tappingAnOrderShowsItsDetail() {
        order(user, 1010, 10101, 0, 3);
        UserOrdersActivity activity = openOrders(ordersIntent(0, 0));
        TestServer.waitUntil(() -> rows(activity) > 0);
        assertEquals("我的订单", text(activity, R.id.tv_title_name));

        // Tapping the product area starts the detail screen, which the test builds from that
        // intent.
        row(activity, 0).findViewById(R.id.layout_product).performClick();
        UserOrderItemInfoActivity detail = Robolectric.buildActivity(UserOrderItemInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup lines = detail.findViewById(R.id.ll_order_product_list);
        // The product lines are added once the detail has loaded.
        TestServer.waitUntil(() -> lines.getChildCount() > 0);

        assertEquals("订单详情", text(detail, R.id.tv_title_name));
        assertEquals("收货人: 张三", text(detail, R.id.tv_consignee));
        assertEquals("13912345678", text(detail, R.id.tv_telephone));
        assertEquals("收货地址: 北京市北京市崇文区天坛街道一号", text(detail, R.id.tv_address));
        assertEquals("500ml", text(lines.getChildAt(0), R.id.tv_pro_title));
        assertEquals("数量: 1", text(lines.getChildAt(0), R.id.tv_pro_by_num));
        assertEquals("支付状态 : 待付款", text(detail, R.id.tv_order_pay_status));
        assertEquals("实付金额 : ¥35.00", text(detail, R.id.tv_order_pay_actual));
        // An unpaid order's detail shows its pay and cancel buttons.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_btn).getVisibility());
    }

    @Test
    public void payingAnUnpaidOrderWithAlipayMarksItPaid() {
        int id = order(user, 1010, 10101, 0, 3);
        // With this switch on, PayTask reports the payment as done.
        PayTask.setPaidForTest(true);
        UserOrdersActivity activity = openOrders(ordersIntent(0, 10));
        TestServer.waitUntil(() -> rows(activity) > 0);

        row(activity, 0).findViewById(R.id.btn_go_pay).performClick();
        TestServer.waitUntil(() -> "支付成功".equals(toast()));

        // The server records cash status 20 and pay method 3, the method the order was placed
        // with.
        assertEquals(20, serverOrder(user, id).get("OrderCashStatus").getAsInt());
        assertEquals(3, serverOrder(user, id).get("PayMathod").getAsInt());
    }

    @Test
    public void cancellingAnUnpaidOrderClosesItsRow() {
        int id = order(user, 1010, 10101, 0, 3);
        UserOrdersActivity activity = openOrders(ordersIntent(0, 0));
        TestServer.waitUntil(() -> rows(activity) > 0);

        // The row's status text changes only after the server confirms the cancel, which is why
        // the wait watches it.
        row(activity, 0).findViewById(R.id.btn_cancle_order).performClick();
        TestServer.waitUntil(() -> "买家关闭订单".equals(text(row(activity, 0), R.id.tv_order_status)));

        assertEquals("取消订单成功", toast());
        View row = row(activity, 0);
        assertEquals(View.GONE, row.findViewById(R.id.btn_go_pay).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_cancle_order).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_by_again).getVisibility());
        // The closed row matches flow status 51 on the server.
        assertEquals(51, serverOrder(user, id).get("OrderFlowStatus").getAsInt());
    }

    @Test
    public void buyingAClosedOrderAgainPutsItsLineBackInTheCart() {
        int id = order(user, 1010, 10101, 0, 3);
        // Closed on the server first, so its row offers buy again.
        TestServer.post("/Trade/Order.Status.Delivery.Set", "{\"OrderEvent\":90,\"OrderID\":" + id + ",\"SecureData\":" + secure(user) + "}");
        // Cleared so that the final assertion proves buying again set the flag.
        ShoppingcartFragment.isFirstRefresh = false;
        UserOrdersActivity activity = openOrders(ordersIntent(0, 0));
        TestServer.waitUntil(() -> rows(activity) > 0);

        row(activity, 0).findViewById(R.id.btn_by_again).performClick();
        TestServer.waitUntil(() -> "请到购物车继续下单".equals(toast()));

        // Reads the cart back from the server; its first line holds the order's SKU with amount 1.
        String cart = TestServer.post("/Cart/Cart.Items.List.Get", "{\"UserID\":" + user.get_id() + ",\"SecureBaseData\":" + secure(user) + "}");
        JsonObject line = JsonParser.parseString(cart).getAsJsonObject().getAsJsonArray("OrderList").get(0).getAsJsonObject()
                .getAsJsonArray("listProductInfo").get(0).getAsJsonObject();
        assertEquals(10101, line.getAsJsonObject("skuInfo").get("skuId").getAsInt());
        assertEquals(1, line.get("buyAmount").getAsInt());
        assertTrue(ShoppingcartFragment.isFirstRefresh);
    }

    // ---- rules ----

    @Test
    public void weChatPayFromTheDetailMarksTheOrderPaidAndThePaidListOffersNoPayCancelOrBuyAgain() {
        // Placed with pay method 5, and WXAPIFactory set to report the payment as done.
        int id = order(user, 1005, 10051, 0, 5);
        WXAPIFactory.setPaidForTest(true);
        // The detail can also be opened straight from an order_show_id extra, here taken from the
        // server's copy of the order.
        UserOrderItemInfoActivity detail = Robolectric.buildActivity(UserOrderItemInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserOrderItemInfoActivity.class)
                        .putExtra("order_show_id", serverOrder(user, id).get("OrderShowID").getAsString())).setup().get();
        ViewGroup lines = detail.findViewById(R.id.ll_order_product_list);
        TestServer.waitUntil(() -> lines.getChildCount() > 0);

        detail.findViewById(R.id.btn_pay).performClick();
        // Delivers the WeChat answer; the success toast comes only after it.
        TestServer.weChatAnswer();
        TestServer.waitUntil(() -> "支付成功".equals(toast()));
        assertEquals(20, serverOrder(user, id).get("OrderCashStatus").getAsInt());
        assertEquals(5, serverOrder(user, id).get("PayMathod").getAsInt());

        // The paid list, pay type 20, shows the order as paid with no pay, cancel or buy-again
        // button.
        UserOrdersActivity paid = openOrders(ordersIntent(0, 20));
        TestServer.waitUntil(() -> rows(paid) > 0);
        View row = row(paid, 0);
        assertEquals("已付款", text(row, R.id.tv_order_cash_statu));
        assertEquals(View.GONE, row.findViewById(R.id.btn_go_pay).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_cancle_order).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_by_again).getVisibility());
    }

    @Test
    public void anUnfinishedPaymentLeavesTheOrderUnpaid() {
        int id = order(user, 1010, 10101, 0, 3);
        UserOrdersActivity activity = openOrders(ordersIntent(0, 10));
        TestServer.waitUntil(() -> rows(activity) > 0);

        row(activity, 0).findViewById(R.id.btn_go_pay).performClick();
        // With both switches off, the payment stays unfinished and the server keeps cash and flow
        // status 10.
        TestServer.waitUntil(() -> "支付未完成".equals(toast()));

        assertEquals(10, serverOrder(user, id).get("OrderCashStatus").getAsInt());
        assertEquals(10, serverOrder(user, id).get("OrderFlowStatus").getAsInt());
    }

    @Test
    public void cancellingInTheDetailHandsTheClosedOrderBackToTheListRow() {
        order(user, 1010, 10101, 0, 3);
        UserOrdersActivity activity = openOrders(ordersIntent(0, 0));
        TestServer.waitUntil(() -> rows(activity) > 0);
        row(activity, 0).findViewById(R.id.layout_product).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        UserOrderItemInfoActivity detail = Robolectric.buildActivity(UserOrderItemInfoActivity.class, started).setup().get();
        ViewGroup lines = detail.findViewById(R.id.ll_order_product_list);
        TestServer.waitUntil(() -> lines.getChildCount() > 0);

        detail.findViewById(R.id.btn_cancle).performClick();
        // The detail reports the cancel with result code 100 and hides its buttons.
        TestServer.waitUntil(() -> shadowOf(detail).getResultCode() == 100);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_btn).getVisibility());
        // Hands the detail's result intent back to the list screen, as the framework would when
        // the detail closes.
        shadowOf(activity).receiveResult(started, 100, shadowOf(detail).getResultIntent());

        assertEquals("买家关闭订单", text(row(activity, 0), R.id.tv_order_status));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.btn_by_again).getVisibility());
    }

    @Test
    public void noOrdersGivesAnEmptyList() {
        UserOrdersActivity activity = openOrders(ordersIntent(0, 0));
        // An empty first page is reported by a toast.
        TestServer.waitUntil(() -> "没有查到您的订单".equals(toast()));
        assertEquals(0, rows(activity));
    }

    @Test
    public void pagesLoadUpToTheLastOne() {
        // Eleven orders, one more than the 10 rows of the first page.
        for (int i = 0; i < 11; i++) {
            order(user, 1010, 10101, 0, 3);
        }
        UserOrdersActivity activity = openOrders(ordersIntent(0, 0));
        TestServer.waitUntil(() -> rows(activity) > 0);
        assertEquals(10, rows(activity));

        // Loading more fetches the second page with the eleventh order; the next load finds
        // nothing and shows a toast.
        loadMore(activity);
        TestServer.waitUntil(() -> rows(activity) > 10);
        assertEquals(11, rows(activity));

        loadMore(activity);
        TestServer.waitUntil(() -> "没有更多订单数据".equals(toast()));
        assertEquals(11, rows(activity));
    }

    @Test
    public void payAndCancelDoNothingWhileTheDetailIsNotLoaded() {
        int id = order(user, 1010, 10101, 0, 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserOrderItemInfoActivity.class)
                .putExtra("order_show_id", serverOrder(user, id).get("OrderShowID").getAsString());
        UserOrderItemInfoActivity detail = TestServer.offline(() -> {
            UserOrderItemInfoActivity activity = Robolectric.buildActivity(UserOrderItemInfoActivity.class, intent).setup().get();
            // Offline the load fails; the wait holds until the latest dialog is no longer showing.
            TestServer.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            return activity;
        });

        // Neither click reaches the server, so the order keeps flow status 10.
        detail.findViewById(R.id.btn_pay).performClick();
        detail.findViewById(R.id.btn_cancle).performClick();
        TestServer.waitUntil(() -> true);
        assertEquals(10, serverOrder(user, id).get("OrderFlowStatus").getAsInt());
    }

    @Test
    public void pullingDownAfterAnEmptyFirstLoadShowsTheNewOrders() {
        UserOrdersActivity activity = openOrders(ordersIntent(0, 0));
        TestServer.waitUntil(() -> "没有查到您的订单".equals(toast()));
        assertEquals(0, rows(activity));
        // The order is placed after the empty load, so only a refresh can show it.
        order(user, 1010, 10101, 0, 3);

        ZListView list = activity.findViewById(R.id.zlv_user_order);
        long t = SystemClock.uptimeMillis();
        // A press at y 100, moves in 50-pixel steps to y 500 with rising timestamps, then a
        // release: a 400-pixel pull-down, after which the list shows the new order.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 500; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
        TestServer.waitUntil(() -> rows(activity) > 0);

        assertEquals(1, rows(activity));
        assertEquals("岷江春 尖庄 50度 500ml", text(row(activity, 0), R.id.product_title));
    }
}
