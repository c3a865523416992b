/*
 * Drives a shop's page, reached the way a person does: open a product page, then tap its shop row.
 * Each test starts the server and logs in a fresh user. Ads, coupons and products fill in from
 * separate requests, so each is awaited before it is read. Coupons sit in a HorizontalListView
 * that reacts to touch events rather than to performClick, so tap() sends a down and an up at a
 * child's centre. Claims are checked both on the screen and on the server through myCoupons and a
 * direct UserCoupon.Set post.
 */
package com.melvalix.mobileapp.ui.category;

import static com.melvalix.mobileapp.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.bean.ProductList;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.me.LoginActivity;
import com.melvalix.mobileapp.ui.view.HorizontalListView;
import com.melvalix.mobileapp.ui.view.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A shop's page, reached from a product of the shop: ads, coupons, products, search, claiming a coupon. */
@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest {

    /**
     * The user logged in by setUp; its id and token sign the direct coupon requests.
     */
    private LoginInfo user;

    @Before
    public void setUp() {
        TestServer.start();
        user = TestServer.logInNewUser();
    }

    @Test
    public void shopShowsItsAdsCouponsAndProducts() {
        ShopInfoActivity shop = shopOf("1002");
        assertEquals("京城酒行", ((TextView) shop.findViewById(R.id.tv_category_shop_name)).getText().toString());
        LoopViewPager ads = shop.findViewById(R.id.lvp_shopinfo_images);
        TestServer.waitUntil(() -> ads.getAdapter() != null);
        assertEquals(2, ads.getAdapter().getCount());
        assertEquals(View.VISIBLE, ads.getVisibility());

        // The first coupon is worth 20 and applies from an order of 200.
        View coupon = coupons(shop).getChildAt(0);
        assertEquals("20", ((TextView) coupon.findViewById(R.id.tv_category_coupon_money)).getText().toString());
        assertEquals("满200使用", ((TextView) coupon.findViewById(R.id.tv_category_coupon_distruction)).getText().toString());

        ListView products = shop.findViewById(R.id.zlv_shopinfo_listview);
        // The adapter count includes header and footer views, so these are subtracted to get the
        // three product rows.
        TestServer.waitUntil(() -> products.getAdapter().getCount() - products.getHeaderViewsCount() - products.getFooterViewsCount() == 3);
        // Selecting the first position after the headers makes child 0 the first product row; the
        // looper must run for the selection to lay out.
        products.setSelection(products.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
        View row = products.getChildAt(0);
        assertEquals("赤水坊 珍品 53度 500ml", ((TextView) row.findViewById(R.id.product_title)).getText().toString());
        // The row's inner ll_part is the part that opens the product.
        row.findViewById(R.id.ll_part).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1002", next.getStringExtra("product_id"));
    }

    @Test
    public void searchWithinTheShop() {
        ShopInfoActivity shop = shopOf("1002");
        // The shop's search box opens a product list limited to this shop's five products.
        shop.tv_pro_search_shop.performClick();
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        assertEquals(List.of(1002L, 1004L, 1008L, 1020L, 1009L), ids(list));

        list.edt_title_search.setText("赤水坊");
        // A keyword then narrows the shop list to the two matching products.
        list.tv_search.performClick();
        assertEquals(List.of(1002L, 1009L), ids(list));
    }

    @Test
    public void claimingACouponShowsItClaimed() {
        ShopInfoActivity shop = shopOf("1002");
        HorizontalListView coupons = coupons(shop);
        View coupon = coupons.getChildAt(0);
        // The claim asks for confirmation in a dialog first; its right button confirms.
        tap(coupons, coupon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认领取购物券吗？", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.right).performClick();
        // The wait also requires a new child view, because the coupon strip is rebuilt from fresh
        // data after a claim.
        TestServer.waitUntil(() -> "领取成功".equals(toast()) && coupons.getChildAt(0) != coupon);

        // A claimed coupon gets the gray background resource.
        assertEquals(R.drawable.category_shop_coupon_gray,
                shadowOf(coupons.getChildAt(0).getBackground()).getCreatedFromResId());
        assertTrue(myCoupons().contains("C1003"));
        // A second tap on the claimed coupon must open no new dialog, so the count of shown
        // dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        tap(coupons, coupons.getChildAt(0));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aCouponClaimedMeanwhileIsRefused() {
        ShopInfoActivity shop = shopOf("1002");
        HorizontalListView coupons = coupons(shop);
        // The same coupon is claimed directly on the server, so the claim from the screen must be
        // refused.
        TestServer.post("/UserCoupon/UserCoupon.Set", "{\"CouponNo\":\"C1003\",\"OwnerId\":" + user.get_id()
                + ",\"SecureData\":{\"Token\":\"" + user.getToken() + "\",\"ActionUserID\":" + user.get_id() + "}}");

        tap(coupons, coupons.getChildAt(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        TestServer.waitUntil(() -> "已抢光或已领取".equals(toast()));
    }

    @Test
    public void shopAsksForLoginWhenLoggedOut() {
        ProductInfoActivity page = productPage("1002");
        // Login is cleared after the page has loaded, so only the tap on the shop row sees a
        // logged-out state.
        Const.loginInfo = null;
        page.findViewById(R.id.rl_shop).performClick();
        assertEquals("请先登录", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    private static ProductInfoActivity productPage(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class);
        intent.putExtra("product_id", id);
        ProductInfoActivity page = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.tv_pro_name);
        // The page is ready once the product name is filled; a product that fails to load would
        // keep this wait going.
        TestServer.waitUntil(() -> name.getText().length() > 0);
        return page;
    }

    /** Opens the shop of a product from the product's page, as the person does. */
    private static ShopInfoActivity shopOf(String productId) {
        ProductInfoActivity page = productPage(productId);
        page.findViewById(R.id.rl_shop).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ShopInfoActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ShopInfoActivity.class, next).setup().get();
    }

    private static HorizontalListView coupons(ShopInfoActivity shop) {
        HorizontalListView coupons = shop.findViewById(R.id.hlv_category_shop_coupon);
        // A child with zero width has not been laid out yet, and tap would then aim at the strip's
        // edge.
        TestServer.waitUntil(() -> coupons.getChildCount() > 0 && coupons.getChildAt(0).getWidth() > 0);
        return coupons;
    }

    /** A finger tap in the middle of a child of the strip. */
    private static void tap(HorizontalListView strip, View child) {
        long t = SystemClock.uptimeMillis();
        // getLeft and getRight are in the strip's content coordinates, so the scroll offset is
        // subtracted to get a touch point inside the strip's view.
        float x = (child.getLeft() + child.getRight()) / 2f - strip.getScrollX();
        float y = (child.getTop() + child.getBottom()) / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, short enough to count as a tap rather than a long
        // press or drag.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Same as ids in ProductListTest: waits for rows, then reads their ids in display order.
     */
    private static List<Long> ids(ProductListActivity list) {
        RecyclerView rv = list.findViewById(R.id.category_product_recyclerview_show);
        TestServer.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        List<Long> l = new ArrayList<>();
        for (ProductList.ItemBean i : ((ProductAdapter) rv.getAdapter()).getmProductDataList()) {
            l.add(i.ID);
        }
        return l;
    }


    /**
     * Status 0, page 1, page size 20 from the user's coupon list; the claim test only searches it
     * for the coupon number.
     */
    private String myCoupons() {
        return TestServer.post("/Usercoupon/UserCouponList.Get", "{\"Status\":0,\"CurrentPage\":1,\"PageSize\":20,"
                + "\"SecureBaseData\":{\"Token\":\"" + user.getToken() + "\",\"ActionUserID\":" + user.get_id() + "}}");
    }
}
