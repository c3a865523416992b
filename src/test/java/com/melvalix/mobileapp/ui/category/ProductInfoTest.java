/*
 * Drives the product detail screen under Robolectric against TestServer. setUp starts the server,
 * resets the tabs and logs in a fresh user before each test. Each test builds a
 * ProductInfoActivity from an Intent carrying product_id, then waits in open until either the name
 * or a toast appears. It then clicks views and reads texts, popups, dialogs and started intents.
 * Cart and stock are checked on the server through cart() and item(), which post JSON signed with
 * the user's token from secure(). This way a click is confirmed by what the server recorded, not
 * only by what the screen shows.
 */
package com.melvalix.mobileapp.ui.category;

import static com.melvalix.mobileapp.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.CartShopListData;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.bean.ProductDetail;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.shoppingcart.OrdersSubmitActivity;
import com.melvalix.mobileapp.ui.view.ZoomImageView;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product page: what it shows, its picture description, adding to the cart and buying now. */
@RunWith(RobolectricTestRunner.class)
public class ProductInfoTest {

    /**
     * The user logged in by setUp; secure() and cart() read its id and token, so every test talks
     * to the server as this one person.
     */
    private LoginInfo user;

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.newTabs();
        // Logging in last means the tabs and the server are fresh before the user exists, so the
        // cart of this user starts empty.
        user = TestServer.logInNewUser();
    }

    @Test
    public void tappingAListRowShowsThatProduct() {
        // The extras match those categoryList in ProductListTest uses, plus a brand filter, so row
        // 0 is the first product of that brand.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class);
        intent.putExtra("come_from", "product");
        intent.putExtra("category_id", "3");
        intent.putExtra(Key.KEY_PROPERTY_VALUE, "赤水坊");
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.category_product_recyclerview_show);
        // Rows only appear once the list request answers, so clicking before this would find no
        // child.
        TestServer.waitUntil(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();

        // The row starts the detail page from the application context, so the intent is taken from
        // the application's shadow rather than the list's.
        ProductInfoActivity page = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("赤水坊 酱香型白酒 53度 500ml", text(page, R.id.tv_pro_name));
        assertEquals("¥1099.00", text(page, R.id.tv_pro_price));
        assertEquals("赠送20个商城币", text(page, R.id.tv_pro_coin));
        assertEquals("平台自营", text(page, R.id.tv_shop_info));
        // Two pictures give two pager pages and, below, two indicator dots, one per picture.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewpage_product_img)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.ll_group_indicator)).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_immediately_buy).getVisibility());

        // Product 1014 carries an order limit and an event; the event row in the shop list gets a
        // label prefix that the buy-now popup text in a later test does not.
        ProductInfoActivity limited = open(detail("1014"));
        assertEquals("每人每单限购1~5箱", text(limited, R.id.tv_pro_event));
        TextView event = (TextView) ((LinearLayout) limited.findViewById(R.id.ll_shop_pro_show)).getChildAt(0);
        assertEquals("活动: 岷江春头曲买赠：赠越州黄酒1箱", event.getText().toString());
    }

    @Test
    public void pictureDescriptionOpensWithItsPictures() {
        ProductInfoActivity page = open(detail("1001"));
        page.findViewById(R.id.tv_pro_info).performClick();
        // The description page is started only after a request answers, so the test polls with
        // peek, which leaves the intent queued for the get on the next line.
        TestServer.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDescriptionActivity.class.getName(), next.getComponent().getClassName());
        ProductDescriptionActivity desc = Robolectric.buildActivity(ProductDescriptionActivity.class, next).setup().get();
        ViewPager pager = desc.findViewById(R.id.vp_description);
        assertEquals(2, pager.getAdapter().getCount());
        // Each pager page holds a zoomable image view, not a plain ImageView.
        assertTrue(pager.getChildAt(0).findViewById(R.id.miv_desc) instanceof ZoomImageView);
        assertEquals(2, ((ListView) desc.findViewById(R.id.mylv_pro_desc)).getAdapter().getCount());
    }

    @Test
    public void addToCartFromTheProductPageThenGoToTheCart() {
        ProductInfoActivity page = open(detail("1001"));
        page.findViewById(R.id.btn_add_to_shopping_cart).performClick();
        // The dialog is shown only after the server accepts the item; waiting for its right button
        // as well avoids reading a dialog whose layout is not yet attached.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.right) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("亲,你的宝贝已经添加到购物车\n接下来你要：", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.right).performClick();
        // The dialog's right button sets the static Const.changeTab to the cart tab; this is what
        // MainActivity would switch to.
        assertEquals("shoppingcart", Const.changeTab);
        // The cart is read back from the server, so the check holds only if the add really reached
        // it with amount 1.
        assertTrue(cart().contains("\"productId\":1001") && cart().contains("\"buyAmount\":1"));
    }

    @Test
    public void buyNowReachesOrderConfirmationWithThatProductAlone() {
        // The user's cart gets two of product 1003 first, so the order built below proves buy-now
        // ignores what is already in the cart.
        TestServer.post("/Cart/Cart.Items.List.Set", "{\"Amount\":2,\"ProductID\":1003,\"SKUID\":10031,\"UserID\":" + user.get_id()
                + ",\"SecureBaseData\":" + secure() + "}");
        ProductInfoActivity page = open(detail("1001"));
        View pop = buyNowPopup(page);
        // Two taps raise the amount from 1 to 3.
        pop.findViewById(R.id.num_add).performClick();
        pop.findViewById(R.id.num_add).performClick();
        pop.findViewById(R.id.btn_yes).performClick();
        TestServer.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(OrdersSubmitActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isFromShopCart", true));
        CartShopListData data = (CartShopListData) next.getSerializableExtra("cartShopListData");
        assertEquals(1, data.OrderList.size());
        assertEquals(1, data.OrderList.get(0).listProductInfo.size());
        CartShopListData.ProductInfo line = data.OrderList.get(0).listProductInfo.get(0);
        assertEquals(1001, line.productId);
        assertEquals(10011, line.skuInfo.skuId);
        // Three units of product 1001 at ¥1099.00 each give 3 × 1099.00 = 3297.00, the totalPrice
        // checked next.
        assertEquals(3, line.buyAmount);
        assertEquals("3297.00", next.getStringExtra("totalPrice"));
        // The detail page closes itself once it hands the order to the confirmation screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void buyNowPopupUndimsThePageWhenTappedOutsideAndSendsTheEventItShows() {
        ProductInfoActivity page = open(detail("1014"));
        View pop = buyNowPopup(page);
        // The page is dimmed to alpha 0.4 while the popup shows.
        assertEquals(0.4f, page.getWindow().getAttributes().alpha, 0);
        // An ACTION_OUTSIDE touch on the popup's root stands for a tap beside it; the popup must
        // dismiss and give the page back full alpha 1.0.
        pop.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(1.0f, page.getWindow().getAttributes().alpha, 0);

        pop = buyNowPopup(page);
        TextView event = pop.findViewById(R.id.tv_pro_event_info);
        assertEquals("岷江春头曲买赠：赠越州黄酒1箱", event.getText().toString());
        // Tapping the event selects it, so the order sent on confirm carries event 503.
        event.performClick();
        pop.findViewById(R.id.btn_yes).performClick();
        TestServer.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        CartShopListData data = (CartShopListData) shadowOf(page).getNextStartedActivity().getSerializableExtra("cartShopListData");
        assertEquals(503, data.OrderList.get(0).listProductInfo.get(0).productEventInfo.eventId);
    }

    @Test
    public void quantityStaysBetweenOneAndTheStockOrTheOrderLimit() {
        View pop = buyNowPopup(open(detail("1001")));
        TextView number = pop.findViewById(R.id.num_text);
        assertEquals("1", number.getText().toString());
        // At 1 the minus button does nothing; the amount never drops below 1.
        pop.findViewById(R.id.num_reduce).performClick();
        assertEquals("1", number.getText().toString());
        // Sixty taps are more than the stock, so the amount must stop at the stock figure the
        // server reports now rather than at a number fixed in the test.
        for (int i = 0; i < 60; i++) {
            pop.findViewById(R.id.num_add).performClick();
        }
        ProductDetail now = JSONUtils.jsonToBean(TestServer.post("/Product/Product.Item.Get", "{\"ID\":\"1001\",\"AddressCode\":\"110103000008\"}"), ProductDetail.class);
        assertEquals(String.valueOf((int) now.Sku.get(0).Amount), number.getText().toString());

        View limited = buyNowPopup(open(detail("1014")));
        // Product 1014's limit is 1 to 5 per order, so ten taps stop at 5 even with more stock.
        for (int i = 0; i < 10; i++) {
            limited.findViewById(R.id.num_add).performClick();
        }
        assertEquals("5", ((TextView) limited.findViewById(R.id.num_text)).getText().toString());
    }

    @Test
    public void outOfStockOrOffSaleProductsCannotBeBought() {
        // Product 1013 has no stock: both buy buttons stay visible but only show a toast.
        ProductInfoActivity empty = open(detail("1013"));
        empty.findViewById(R.id.btn_immediately_buy).performClick();
        assertEquals("库存不足，无法购买", toast());
        empty.findViewById(R.id.btn_add_to_shopping_cart).performClick();
        assertEquals("库存不足，无法购买", toast());

        // Product 1011 is off sale, so both buttons are hidden, the notice view is shown, and the
        // remaining add-to-cart text answers with a toast.
        ProductInfoActivity off = open(detail("1011"));
        assertEquals(View.GONE, off.findViewById(R.id.btn_immediately_buy).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.btn_add_to_shopping_cart).getVisibility());
        assertEquals(View.VISIBLE, off.findViewById(R.id.tv_by_none).getVisibility());
        off.findViewById(R.id.tv_pro_add_shopcart).performClick();
        assertEquals("商品已下架，无法购买", toast());
        // Nothing was added, so the cart JSON holds no productId key at all.
        assertFalse(cart().contains("productId"));
    }

    @Test
    public void aProductTheServerDoesNotKnowIsReportedNotFound() {
        // Id 9999 is unknown to the server; open returns on the toast since no name ever appears.
        ProductInfoActivity page = open(detail("9999"));
        assertEquals("未查到相关商品", toast());
        assertEquals("未查到相关商品", text(page, R.id.tv_by_none));
        assertEquals(View.GONE, page.findViewById(R.id.btn_immediately_buy).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_add_to_shopping_cart).getVisibility());
    }

    @Test
    public void aProductWithoutItsPropertyListOrWithNoSkusStillShows() {
        ProductInfoActivity page = open(detail("1001"));
        // processProData is fed the server's own JSON for 1001 with one part removed, so the page
        // runs its parser on exactly what the server would send, less that part.
        JsonObject noProperty = item("1001");
        noProperty.remove("Property");
        page.processProData(noProperty.toString());
        // Without the property list only the brand line remains in the base info.
        assertEquals("品牌 : 赤水坊\n", text(page, R.id.tv_pro_base_info));

        JsonObject noSku = item("1001");
        noSku.add("Sku", new JsonArray());
        // An empty Sku array is treated like an unknown product: toast, and the add button hidden.
        page.processProData(noSku.toString());
        assertEquals("未查到相关商品", toast());
        assertEquals(View.GONE, page.findViewById(R.id.btn_add_to_shopping_cart).getVisibility());
        page.findViewById(R.id.tv_pro_add_shopcart).performClick();
        // With the product unloaded, the add text only says it is still loading; the base info
        // regains the origin line afterwards, once the page's data is loaded again from the
        // server.
        assertEquals("正在努力加载中", toast());
        TestServer.waitUntil(() -> text(page, R.id.tv_pro_base_info).contains("产地"));
    }

    private static JsonObject item(String id) {
        // AddressCode is the same fixed code used by cart() and the quantity test, so prices and
        // stock match what the page requested.
        return JsonParser.parseString(TestServer.post("/Product/Product.Item.Get", "{\"ID\":\"" + id
                + "\",\"AddressCode\":\"110103000008\"}")).getAsJsonObject();
    }

    /**
     * Builds the intent that opens a product page directly, the way a list row would.
     */
    private static Intent detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class);
        intent.putExtra("product_id", id);
        return intent;
    }

    /** Opens the product page and waits for the product to be shown. */
    private static ProductInfoActivity open(Intent intent) {
        assertEquals(ProductInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Toasts are reset first so that a toast left by an earlier page cannot end the wait below
        // at once.
        ShadowToast.reset();
        ProductInfoActivity page = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        // The wait ends on either outcome: a filled name for a known product, or a toast for an
        // error such as an unknown id.
        TestServer.waitUntil(() -> !text(page, R.id.tv_pro_name).isEmpty() || ShadowToast.getLatestToast() != null);
        return page;
    }

    private static View buyNowPopup(ProductInfoActivity page) {
        page.findViewById(R.id.btn_immediately_buy).performClick();
        // The popup is looked up on the application shadow, which keeps the latest PopupWindow
        // shown; the assert makes sure the click opened one.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }


    /**
     * SecureBaseData as the cart endpoints expect it: the user's token and id as ActionUserID.
     */
    private String secure() {
        return "{\"Token\":\"" + user.getToken() + "\",\"ActionUserID\":" + user.get_id() + "}";
    }

    /**
     * Returns the raw cart JSON; tests only search it for substrings such as "productId":1001 and
     * "buyAmount":1.
     */
    private String cart() {
        return TestServer.post("/Cart/Cart.Items.List.Get", "{\"UserID\":" + user.get_id()
                + ",\"AddressCode\":\"110103000008\",\"SecureBaseData\":" + secure() + "}");
    }
}
