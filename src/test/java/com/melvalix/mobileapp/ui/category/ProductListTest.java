/*
 * Drives the category tab of MainActivity and ProductListActivity under Robolectric against
 * TestServer. It covers brand lists, search, paging by pulling, sorting, and the switch between
 * list and grid. Lists are opened from intents that MainActivity starts, or built directly with
 * come_from and category_id extras. ids() waits until the RecyclerView adapter holds rows and
 * returns their product ids in display order, so the order assertions compare what the adapter
 * shows. drag() produces real touch sequences, since pull-to-load and pull-to-refresh react only
 * to gestures. openMain keeps the MainActivity controller so that tearDown can destroy it.
 */
package com.melvalix.mobileapp.ui.category;

import static com.melvalix.mobileapp.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.ChannelInfoBean;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.bean.ProductList;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.baseactivity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The category tab and the product list: brands, search, paging, sorting, list and grid. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    /**
     * Set only by openMain; tests that never open MainActivity leave it null, which tearDown
     * checks.
     */
    private ActivityController<MainActivity> main;
    private LoginInfo user;

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.newTabs();
        user = TestServer.logInNewUser();
    }

    /** The tabs' fragments are kept in statics: the main screen must go, as in the app, before the next one uses them. */
    @After
    public void tearDown() {
        // Only tests that opened the main screen have something to tear down.
        if (main != null) {
            // Pausing, stopping and destroying in order runs the activity's full shutdown, as the
            // statics rule in the comment above requires.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void pickingABrandOnTheCategoryTabListsThatBrand() {
        MainActivity home = openMain();
        ((RadioButton) home.findViewById(R.id.rbtn_category)).performClick();
        GridView grid = home.findViewById(R.id.gv_category_name);
        // Brands come from a request, so the grid is empty until it answers.
        TestServer.waitUntil(() -> grid.getChildCount() > 0);
        TextView brand = grid.getChildAt(0).findViewById(R.id.tv_category_name);
        assertEquals("赤水坊", brand.getText().toString());
        brand.performClick();

        // The brand list for the first brand holds four products in server order.
        ProductListActivity list = open(shadowOf(home).getNextStartedActivity());
        assertEquals(List.of(1001L, 1013L, 1002L, 1009L), ids(list));
        RecyclerView rv = list.findViewById(R.id.category_product_recyclerview_show);
        // The second row is product 1013, which has no stock, so its stock label reads as
        // restocking.
        assertEquals("补货中", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_pro_inventory)).getText().toString());
    }

    @Test
    public void cartButtonOnARowAddsOneOrSaysOutOfStock() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class);
        intent.putExtra("come_from", "product");
        intent.putExtra("category_id", "3");
        intent.putExtra(Key.KEY_PROPERTY_VALUE, "赤水坊");
        ProductListActivity list = open(intent);
        assertEquals(List.of(1001L, 1013L, 1002L, 1009L), ids(list));
        RecyclerView rv = list.findViewById(R.id.category_product_recyclerview_show);

        // Row 1 is 1013 with no stock: the toast comes at once, and nothing is sent to the server.
        rv.getChildAt(1).findViewById(R.id.ibtn_product_shopcart).performClick();
        assertEquals("库存不足", toast());
        rv.getChildAt(0).findViewById(R.id.ibtn_product_shopcart).performClick();
        // Row 0 is 1001; its success toast comes only after the server answers, hence the wait.
        TestServer.waitUntil(() -> "商品成功添加到购物车!".equals(toast()));
        String cart = TestServer.post("/Cart/Cart.Items.List.Get", "{\"UserID\":" + user.get_id() + ",\"SecureBaseData\":{\"Token\":\""
                + user.getToken() + "\",\"ActionUserID\":" + user.get_id() + "}}");
        // The server cart must hold 1001 with amount 1 and must not hold 1013.
        assertTrue(cart.contains("\"productId\":1001") && cart.contains("\"buyAmount\":1") && !cart.contains("\"productId\":1013"));
    }

    @Test
    public void searchFromHomeByKeywordAfterScrolling() {
        MainActivity home = openMain();
        // The search box on the home screen opens an unfiltered list, 10 rows to a page.
        home.tv_pro_search.performClick();
        ProductListActivity list = open(shadowOf(home).getNextStartedActivity());
        RecyclerView rv = list.findViewById(R.id.category_product_recyclerview_show);
        assertEquals(10, ids(list).size());
        // Dragging up past the end loads page 2, taking the adapter from 10 to 20 rows.
        drag(rv, 400, -3000);
        TestServer.waitUntil(() -> rv.getAdapter().getItemCount() == 20);

        // Two spaces count as empty: the search is refused with a prompt and no request.
        list.edt_title_search.setText("  ");
        list.tv_search.performClick();
        assertEquals("请输入查询商品的名称", toast());

        list.edt_title_search.setText("岷江春");
        list.tv_search.performClick();
        assertEquals(List.of(1010L, 1003L, 1004L, 1014L), ids(list));
    }

    /**
     * Category 3 has 12 products: page 1 shows 10, a pull up adds the last 2, and a pull down
     * replaces all with page 1 again.
     */
    @Test
    public void categoryListPagesOnPullUpAndRefreshesOnPullDown() {
        ProductListActivity list = categoryList();
        RecyclerView rv = list.findViewById(R.id.category_product_recyclerview_show);
        assertEquals(10, ids(list).size());

        drag(rv, 400, -3000);
        TestServer.waitUntil(() -> rv.getAdapter().getItemCount() == 12);

        rv.scrollToPosition(0);
        // The scroll to the top is applied when the main looper runs; without it the pull down
        // would not start at the top and would not refresh.
        shadowOf(Looper.getMainLooper()).idle();
        // The drag goes to the refresh layout, not to the list, since that layout handles the
        // pull-down gesture.
        drag(list.findViewById(R.id.rl_recyclerview_refresh), 50, 600);
        TestServer.waitUntil(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void channelListSortsByPriceAndSwitchesToGrid() {
        MainActivity home = openMain();
        home.findViewById(R.id.txt_hot_sell).performClick();
        ProductListActivity list = open(shadowOf(home).getNextStartedActivity());
        RecyclerView rv = list.findViewById(R.id.category_product_recyclerview_show);
        TestServer.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);

        list.findViewById(R.id.btn_price).performClick();
        // Sorting issues a new request, so the test waits for the rows again before reading
        // prices.
        TestServer.waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        List<Double> prices = new ArrayList<>();
        for (ChannelInfoBean.ChannelInfoItem i : ((ProductAdapter) rv.getAdapter()).getmChannelDataList()) {
            // The first SKU's APPPrice is the price the row shows; after one tap the ten prices
            // are in ascending order.
            prices.add(i.SKU.get(0).APPPrice);
        }
        assertEquals(List.of(35.0, 36.0, 66.0, 72.0, 79.0, 89.0, 128.0, 168.0, 899.0, 1099.0), prices);

        list.findViewById(R.id.btn_more_stock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap on this button switches to a two-column grid, so a cell is at most half
        // the list width, plus one pixel for rounding.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertTrue(rv.getChildAt(0).getWidth() < rv.getWidth() / 2 + 1);

        list.findViewById(R.id.btn_more_stock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rv.getLayoutManager() instanceof LinearLayoutManager && !(rv.getLayoutManager() instanceof GridLayoutManager));
        // A second tap returns to a plain linear layout whose rows fill the full width.
        assertEquals(rv.getWidth(), rv.getChildAt(0).getWidth());
    }

    @Test
    public void salesAndPriceEachToggleUpThenDown() {
        ProductListActivity list = categoryList();
        // Default order for category 3, page 1.
        assertEquals(List.of(1010L, 1005L, 1007L, 1001L, 1013L, 1003L, 1002L, 1004L, 1008L, 1014L), ids(list));

        list.findViewById(R.id.btn_sales).performClick();
        assertEquals(List.of(1009L, 1006L, 1014L, 1008L, 1004L, 1002L, 1003L, 1013L, 1001L, 1007L), ids(list));
        list.findViewById(R.id.btn_sales).performClick();
        // A second tap on sales reverses the order, putting 1010 first again as in the default
        // order.
        assertEquals(1010L, (long) ids(list).get(0));

        list.findViewById(R.id.btn_price).performClick();
        // The first price tap sorts ascending; the second, on the next line, sorts descending,
        // with 1001 at ¥1099.00 first.
        assertEquals(List.of(1010L, 1005L, 1013L, 1008L, 1014L, 1009L, 1007L, 1006L, 1004L, 1002L), ids(list));
        list.findViewById(R.id.btn_price).performClick();
        assertEquals(List.of(1001L, 1003L, 1002L, 1004L, 1006L, 1007L, 1009L, 1014L, 1008L, 1013L), ids(list));

        list.findViewById(R.id.btn_popularity).performClick();
        // Popularity sorting is not offered; the button only shows a toast.
        assertEquals("程序小哥努力排序中", toast());
    }

    @Test
    public void pullingUpOnTheLastPageLoadsNothingMore() {
        ProductListActivity list = categoryList();
        RecyclerView rv = list.findViewById(R.id.category_product_recyclerview_show);
        assertEquals(10, ids(list).size());
        drag(rv, 400, -3000);
        TestServer.waitUntil(() -> rv.getAdapter().getItemCount() == 12);

        // A second pull up finds no page 3: a toast shows and the list keeps 12 rows.
        drag(rv, 400, -3000);
        assertEquals("已经没有更多数据", toast());
        // Passes once through waitUntil with a condition already true, so the count is checked
        // after that pass.
        TestServer.waitUntil(() -> true);
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void aRowOfTheFirstListStillOpensItsOwnProductAfterASecondListOpened() {
        ProductListActivity first = categoryList();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class);
        intent.putExtra("come_from", "product");
        intent.putExtra("category_id", "5");
        // A second list, for category 5, is opened while the first is still alive.
        assertEquals(1015L, (long) ids(open(intent)).get(0));

        ((RecyclerView) first.findViewById(R.id.category_product_recyclerview_show)).getChildAt(0).performClick();
        // Row 0 of the first list must still open 1010, its own product, not one from the list
        // opened later.
        assertEquals("1010", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("product_id"));
    }

    private MainActivity openMain() {
        // The controller is kept in the field so that tearDown can destroy this main screen.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private static ProductListActivity open(Intent intent) {
        // Makes sure the intent really targets the product list before building it.
        assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
    }

    /**
     * Category 3 with no brand filter: 12 products over two pages.
     */
    private static ProductListActivity categoryList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class);
        intent.putExtra("come_from", "product");
        intent.putExtra("category_id", "3");
        return open(intent);
    }

    /** The ids the list shows, once its request has answered. */
    private static List<Long> ids(ProductListActivity list) {
        RecyclerView rv = list.findViewById(R.id.category_product_recyclerview_show);
        // An adapter with rows means the list request has answered; before that the adapter may be
        // missing or empty.
        TestServer.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        List<Long> l = new ArrayList<>();
        for (ProductList.ItemBean i : ((ProductAdapter) rv.getAdapter()).getmProductDataList()) {
            l.add(i.ID);
        }
        return l;
    }


    /** A finger drag from one height to another, held still at the end so that it does not fling. */
    private static void drag(View v, float fromY, float toY) {
        // The gesture uses the current uptime so that the list's velocity tracking sees times that
        // are plausible.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart cover the distance in equal tenths; from 400 to -3000 each
            // step is 340 pixels up.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        // The finger then stays at toY until 1000 ms, so the velocity at release is near zero and
        // the list does not fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1001, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
