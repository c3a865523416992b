/*
 * Drives the main screen's home tab under Robolectric against TestServer, checking the carousel,
 * the big offers, the hot shops, product list paging and refresh, the Guangdong notice, scanning
 * and dialling. setUp starts the server, clears the static login, prepares the tabs and logs in a
 * fresh user. openHome then builds MainActivity through the controller field and blocks until the
 * list and all three pagers have data. Launched screens are read back with nextStarted, and some
 * are then built from that intent to check what they do next. tearDown winds the controller down,
 * and restart chains tearDown and setUp so one test can open home for several addresses.
 */
package com.melvalix.mobileapp.ui.home;

import static com.melvalix.mobileapp.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import bingoogolapple.refreshlayout.widget.ZListView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LocationBean;
import com.melvalix.mobileapp.bean.ZoneAddressBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.MainActivity;
import com.melvalix.mobileapp.ui.category.ProductInfoActivity;
import com.melvalix.mobileapp.ui.category.ProductListActivity;
import com.melvalix.mobileapp.ui.category.ShopInfoActivity;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Home tab: a logged-in person opens the app's main screen, whose first tab is HomeFragment. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Holds the activity under test so tearDown can pause, stop and destroy it; it is null until
     * openHome runs and is cleared again by restart.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The static login is cleared before a fresh user logs in, so no session from an earlier
        // test carries into this one.
        Const.loginInfo = null;
        TestServer.newTabs();
        TestServer.logInNewUser();
    }

    @After
    public void tearDown() {
        // Guards tests that fail before openHome, where no activity was built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void homeShowsItsPartsAndLoadsMoreUntilTheLastPage() {
        // Passing null keeps whatever default address Const already holds.
        MainActivity main = openHome(null);

        // These are the expected adapter sizes for the default address: four carousel pages, four
        // hot shops, two offers and a first product page of ten.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.home_view_pager)).getAdapter().getCount());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.rv_hot_shop)).getAdapter().getCount());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_hugeBenifit)).getAdapter().getCount());
        assertEquals(10, products(main).getCount());
        assertEquals("赤水坊 酱香型白酒 53度 500ml", productTitle(main, 0));
        // Tapping the row's part opens the product, and its id travels as the product_id extra.
        productRow(main, 0).findViewById(R.id.ll_part).performClick();
        assertEquals("1001", nextStarted().getStringExtra("product_id"));

        // the recommended channel has 16 products here: page 2 of 2 is the last
        footer(main).performClick();
        // Paging is asynchronous, so the test waits for the second page's six rows to be appended
        // (10 + 6 = 16).
        TestServer.waitUntil(() -> products(main).getCount() == 16);
        assertEquals("山野坚果 碧根果 500g", productTitle(main, 13));
        // With every page loaded the footer is hidden, so the list's own pull-up is the only way
        // left to ask for more.
        assertEquals(View.GONE, footer(main).getVisibility());
        // scrolled to its end, the list says there is no more
        ZListView list = main.findViewById(R.id.pro_listview);
        // The finger goes down at y 400 and moves upward in 50 px steps to below -10000, so the
        // drag overshoots the list's end whatever its height. Every event shares the down time t,
        // and each move's event time (t + 400 - y) grows as y falls.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 350; y > -10000; y -= 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // A pull-up on the last page shows this toast instead of loading.
        assertEquals("没有更多数据", toast());
    }

    @Test
    public void pullingDownReloadsTheListFromTheFirstPage() {
        MainActivity main = openHome(null);
        // Both pages are loaded first, so the refresh can be seen shrinking the list from 16 back
        // to 10.
        footer(main).performClick();
        TestServer.waitUntil(() -> products(main).getCount() == 16);

        ZListView list = main.findViewById(R.id.pro_listview);
        long t = SystemClock.uptimeMillis();
        // Down at y 100, moves to 500 in 50 px steps and up there: a 400 px downward drag, the
        // pull-to-refresh gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 500; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));

        // Refresh restarts from page one: ten rows, the first product on top again, and the footer
        // shown since a second page exists.
        TestServer.waitUntil(() -> products(main).getCount() == 10);
        assertEquals("赤水坊 酱香型白酒 53度 500ml", productTitle(main, 0));
        assertEquals(View.VISIBLE, footer(main).getVisibility());
    }

    @Test
    public void promotionNoticeShowsForAGuangdongDefaultAddress() {
        // With a Guangdong default address, home shows a dialog titled with the prompt text and
        // this message.
        openHome(guangzhou());

        Dialog notice = dialogTitled("提示");
        assertEquals("广东地区活动：自营商品下单即送积分币，10积分币可抵1元。",
                ((TextView) notice.findViewById(R.id.msg)).getText().toString());
        // The left button dismisses the notice.
        notice.findViewById(R.id.left).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void carouselLinksOpenAProductAProductListTheBrandsOrAWebPage() {
        MainActivity main = openHome(null);
        ViewPager pager = main.findViewById(R.id.home_view_pager);

        // Each carousel page links to a different kind of target, and page 0 is a product.
        tapPage(pager, 0);
        Intent product = nextStarted();
        assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1001", product.getStringExtra("product_id"));

        tapPage(pager, 1);
        Intent list = nextStarted();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("product", list.getStringExtra("come_from"));
        assertEquals("3", list.getStringExtra("category_id"));
        assertEquals("岷江春", list.getStringExtra("key_property_value"));

        // Page 2 starts no activity; it switches the main screen to the category tab, so the test
        // taps back to home before trying the next page.
        tapPage(pager, 2);
        assertTrue(((RadioButton) main.findViewById(R.id.rbtn_category)).isChecked());
        main.findViewById(R.id.rbtn_home).performClick();

        tapPage(pager, 3);
        Intent web = nextStarted();
        assertEquals(ShopHugeBenefitActionActivity.class.getName(), web.getComponent().getClassName());
        // The web screen is built from the captured intent to see which URL its WebView loaded.
        Activity page = Robolectric.buildActivity(ShopHugeBenefitActionActivity.class, web).setup().get();
        assertEquals("http://m.shop.example/activity/newyear",
                shadowOf((WebView) page.findViewById(R.id.wv_two_action)).getLastLoadedUrl());
    }

    @Test
    public void bigOfferOpensItsLinkThroughTheWebPageScreen() {
        MainActivity main = openHome(null);
        ViewPager offers = main.findViewById(R.id.vp_hugeBenifit);

        // the second offer links to the drinks list of one brand
        offers.getChildAt(1).findViewById(R.id.iv_home_huge_benefit).performClick();
        Intent web = nextStarted();
        assertEquals(ShopHugeBenefitActionActivity.class.getName(), web.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ShopHugeBenefitActionActivity.class, web).setup().get();
        Intent list = nextStarted();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("7", list.getStringExtra("category_id"));
        assertEquals("清泉", list.getStringExtra("key_property_value"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void carouselIsAFallbackImageOneImageOrAPagerByTheNumberOfAds() throws Exception {
        // Shanghai has no carousel ad: the fallback image, which says it is still loading
        MainActivity main = openHome(shanghai());
        // Without carousel ads the pager is hidden and a fallback image stands in, and tapping it
        // only toasts.
        View image = main.findViewById(R.id.img_home_view_pager);
        assertEquals(View.GONE, main.findViewById(R.id.home_view_pager).getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        assertEquals("努力加载中", toast());
        // nextStarted returns null when nothing was launched.
        assertNull(nextStarted());
        // restart destroys this activity and repeats setUp, so the next openHome starts from a
        // fresh login with the new address.
        restart();

        // Guangzhou has one: a single image that opens its link
        main = openHome(guangzhou());
        image = main.findViewById(R.id.img_home_view_pager);
        assertEquals(View.GONE, main.findViewById(R.id.home_view_pager).getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        assertEquals("1012", nextStarted().getStringExtra("product_id"));
        restart();

        // Beijing has four: the pager, one dot each, the first one focused
        main = openHome(beijing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_view_pager).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.img_home_view_pager).getVisibility());
        // One indicator dot per ad: the first is built with the focus drawable and the rest with
        // the normal one.
        ViewGroup dots = main.findViewById(R.id.ll_group_indicator);
        assertEquals(4, dots.getChildCount());
        // getCreatedFromResId tells which drawable resource each dot's background was made from.
        assertEquals(R.drawable.dot_focus, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void quickEntryOpensTheHotSellersChannel() {
        MainActivity main = openHome(null);

        // The hot-seller entry opens the product list in channel mode with a fixed channel id.
        main.findViewById(R.id.txt_hot_sell).performClick();
        Intent intent = nextStarted();
        assertEquals("channel", intent.getStringExtra("come_from"));
        assertEquals("561e1014f58eb619ac1bc0ab", intent.getStringExtra("channel_id"));
        // Building the list from that intent checks it loads that channel's first page of ten into
        // its RecyclerView.
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        RecyclerView products = list.findViewById(R.id.category_product_recyclerview_show);
        TestServer.waitUntil(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 10);
    }

    @Test
    public void hotShopAndTheMoreShopsListOpenAShop() {
        MainActivity main = openHome(null);
        ViewPager hot = main.findViewById(R.id.rv_hot_shop);
        View first = hot.getChildAt(0);
        // The name is read from the first page's view rather than hard-coded, so the check holds
        // for whichever shop comes first.
        String name = ((TextView) first.findViewById(R.id.tv_shop_info)).getText().toString();
        first.findViewById(R.id.rl_shop).performClick();
        Intent shop = nextStarted();
        assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(name, shop.getStringExtra("SHOPNAME"));

        main.findViewById(R.id.more_shop).performClick();
        Intent more = nextStarted();
        // The more-shops screen fills its list asynchronously, so the wait checks the unwrapped
        // adapter for four shops.
        ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class, more).setup().get();
        TestServer.waitUntil(() -> shops.pro_listview.getAdapter() != null && rows(shops.pro_listview).getCount() == 4);
        // getView without a convert view inflates a fresh row for position 1, whose click handler
        // is then driven directly.
        View row = rows(shops.pro_listview).getView(1, null, shops.pro_listview);
        assertEquals("京城酒行", ((TextView) row.findViewById(R.id.tv_shop_info)).getText().toString());
        row.findViewById(R.id.rl_shop).performClick();
        Intent picked = shadowOf(shops).getNextStartedActivity();
        assertEquals(ShopInfoActivity.class.getName(), picked.getComponent().getClassName());
        // SHOPID is sent as an int extra; -1 is only the fallback if it were missing.
        assertEquals(101, picked.getIntExtra("SHOPID", -1));
        assertEquals("京城酒行", picked.getStringExtra("SHOPNAME"));

        // all four shops are on one page
        shops.pro_listview.getFooterView().getChildAt(0).performClick();
        assertEquals("没有更多数据", toast());
    }

    @Test
    public void moreShopsSaysSoWhenTheServerCannotBeReached() {
        MainActivity main = openHome(null);
        main.findViewById(R.id.more_shop).performClick();
        ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class, nextStarted()).setup().get();
        TestServer.waitUntil(() -> shops.pro_listview.getAdapter() != null && rows(shops.pro_listview).getCount() == 4);

        // pulled down while the network is gone: the person is told, and the four shops stay
        TestServer.offline(() -> {
            long t = SystemClock.uptimeMillis();
            shops.pro_listview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            for (int y = 150; y <= 500; y += 50) {
                shops.pro_listview.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            shops.pro_listview.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
            // The wait stays inside the block so the failure arrives while the network is still
            // gone.
            TestServer.waitUntil(() -> "请求失败，请稍后重试".equals(toast()));
        });
        // A failed refresh keeps the rows already shown.
        assertEquals(4, rows(shops.pro_listview).getCount());
    }

    @Test
    public void homeTabComesBackWhenItsViewIsMadeAgain() {
        MainActivity main = openHome(null);
        // Detaching and attaching the same fragment tears down and remakes its view, so the wait
        // shows the new view fills its list again.
        android.support.v4.app.Fragment home = main.getSupportFragmentManager().findFragmentByTag(MainActivity.HOME_TAG);
        main.getSupportFragmentManager().beginTransaction().detach(home).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().beginTransaction().attach(home).commit();
        main.getSupportFragmentManager().executePendingTransactions();

        TestServer.waitUntil(() -> products(main) != null && products(main).getCount() == 10);
    }

    @Test
    public void webPageScreenOpensASearchLinkWithoutItsTwoValuesAsAPage() {
        // "searchs" as the last segment: the page itself is shown
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopHugeBenefitActionActivity.class);
        // The URL ends in searchs with no values after it, so the screen loads it itself and stays
        // open.
        intent.putExtra("URL", "http://m.shop.example/searchs");
        Activity page = Robolectric.buildActivity(ShopHugeBenefitActionActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.wv_two_action);
        assertEquals("http://m.shop.example/searchs", shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        // a link in the page with "searchs" second to last is left to the page too
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/searchs/7"));
        assertNull(nextStarted());
    }

    @Test
    public void scanningAProductCodeOpensThatProductAndOtherCodesAreRefused() {
        MainActivity main = openHome(null);

        // A code in the app's product-detail scheme opens that product, and its last segment
        // becomes product_id.
        scan(main, "mmq://mmq/products/detail/1003");
        assertEquals("1003", nextStarted().getStringExtra("product_id"));

        // A shop web link is refused with a toast and nothing is launched.
        scan(main, "http://m.shop.example/shops/101");
        assertNull(nextStarted());
        assertEquals("无效二维码", toast());
    }

    @Test
    public void customerServiceCallsTheNumber() {
        MainActivity main = openHome(null);

        // The dial button asks first in a dialog titled with the number, and its right button
        // places the call.
        main.findViewById(R.id.btn_dial).performClick();
        Dialog dialog = dialogTitled("123-4567-8900");
        dialog.findViewById(R.id.right).performClick();

        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dashes in the shown number are dropped from the tel URI.
        assertEquals("tel:12345678900", call.getDataString());
    }

    // ---- helpers ----

    /** Starts the main screen with the given default address (null: the app's own, Beijing) and waits for home's data. */
    private MainActivity openHome(LocationBean address) {
        // Const.mDefaultAddress is static and setUp does not reset it, so a null here after an
        // earlier call in the same test keeps that earlier address.
        if (address != null) {
            Const.mDefaultAddress = address;
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Ready means the list has rows, the carousel has either its adapter or its fallback image
        // showing (no ad or one ad), and both the offers and the hot-shop pagers have adapters.
        TestServer.waitUntil(() -> products(main) != null && products(main).getCount() > 0
                && (((ViewPager) main.findViewById(R.id.home_view_pager)).getAdapter() != null
                        || main.findViewById(R.id.img_home_view_pager).getVisibility() == View.VISIBLE)
                && ((ViewPager) main.findViewById(R.id.vp_hugeBenifit)).getAdapter() != null
                && ((ViewPager) main.findViewById(R.id.rv_hot_shop)).getAdapter() != null);
        return main;
    }

    private void restart() throws Exception {
        tearDown();
        // Cleared so a later tearDown cannot destroy the same activity twice.
        controller = null;
        setUp();
    }

    private static ListAdapter products(MainActivity main) {
        return rows(main.findViewById(R.id.pro_listview));
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The list carries a footer, so its adapter may come wrapped in a HeaderViewListAdapter;
        // unwrapping keeps counts and positions to the data rows alone.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View productRow(MainActivity main, int position) {
        // Inflates a fresh row for the position without a convert view, so rows off screen can
        // still be read and clicked.
        return products(main).getView(position, null, main.findViewById(R.id.pro_listview));
    }

    private static String productTitle(MainActivity main, int position) {
        return ((TextView) productRow(main, position).findViewById(R.id.product_title)).getText().toString();
    }

    /** The list's "加载更多" footer. */
    private static View footer(MainActivity main) {
        // The ZListView footer holds its load-more view as the first child.
        return ((ZListView) main.findViewById(R.id.pro_listview)).getFooterView().getChildAt(0);
    }

    /** A tap on the carousel's page. */
    private static void tapPage(ViewPager pager, int page) {
        // The pager jumps to the page without animation, then gets a down and an up at one point
        // 50 ms apart, which it takes as a tap rather than a drag. Idling the main looper then
        // runs any work the click posted.
        pager.setCurrentItem(page, false);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the scan button, types the code into the scanner and hands its answer back. */
    private static void scan(MainActivity main, String code) {
        // The scan button starts CaptureActivity, which the test builds from that request.
        main.findViewById(R.id.tv_qr).performClick();
        Intent request = nextStarted();
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // The scanner's content holds an EditText then a Button; typing the code and pressing the
        // button sets the result that main then receives for the same request.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        ((Button) form.getChildAt(1)).performClick();
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Searches every dialog shown so far for one still showing whose title view reads the given
     * text, and fails the test if none matches.
     */
    private static Dialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.title);
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) {
                return d;
            }
        }
        throw new AssertionError("no dialog " + title);
    }


    private static LocationBean beijing() {
        // Each code extends its parent's, from two digits for the province to twelve for the
        // district (11, 1101, 110103, 110103000008).
        return address("11", "北京市", "1101", "北京市", "110103", "崇文区", "110103000008", "天坛街道");
    }

    private static LocationBean guangzhou() {
        return address("44", "广东省", "4401", "广州市", "440106", "天河区", "440106000001", "五山街道");
    }

    private static LocationBean shanghai() {
        return address("31", "上海市", "3101", "上海市", "310101", "黄浦区", "310101000001", "外滩街道");
    }

    /**
     * Takes eight values, a code then a name for province, city, area and district in turn; fewer
     * throws ArrayIndexOutOfBoundsException.
     */
    private static LocationBean address(String... codeAndName) {
        LocationBean l = new LocationBean();
        l.Province = zone(codeAndName[0], codeAndName[1]);
        l.City = zone(codeAndName[2], codeAndName[3]);
        l.Area = zone(codeAndName[4], codeAndName[5]);
        l.District = zone(codeAndName[6], codeAndName[7]);
        return l;
    }

    private static ZoneAddressBean zone(String code, String name) {
        ZoneAddressBean z = new ZoneAddressBean();
        z.Code = code;
        z.Name = name;
        return z;
    }
}
